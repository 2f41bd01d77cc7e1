/*
 * Binds a list of MessageLike records to item_message_like rows for an AdapterView. getView
 * inflates a row only when no recycled view is passed in. It caches the row's child views in a
 * ViewHolder stored as the row's tag, then fills in the avatar, nickname, formatted time, an
 * optional first-attachment thumbnail and the content text. refresh swaps the list reference and
 * notifies observers so that visible rows are bound again.
 */
package com.zalvolio.wyh.adapter.message;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.model.message.MessageLike;

import java.util.List;

/**
 * 点赞
 */
public class MessageLikeAdapter extends BaseAdapter {

    private Activity activity;
    private WYHApplication app;
    private LayoutInflater layoutInflater;

    /**
     * getCount, getItem and getView all read this list, and it must not be null because getCount
     * calls size() on it directly.
     */
    private List<MessageLike> messageLikeList;

    public MessageLikeAdapter(Activity activity, List<MessageLike> messageLikeList) {
        this.activity = activity;
        this.app = (WYHApplication)activity.getApplication();
        this.layoutInflater = LayoutInflater.from(activity);
        this.messageLikeList = messageLikeList;
    }

    /**
     * The reference is replaced, not copied into, and then notifyDataSetChanged makes the
     * AdapterView ask getView again for the visible positions.
     */
    public void refresh(List<MessageLike> messageLikeList){
        this.messageLikeList = messageLikeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageLikeList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageLikeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes if a refresh moves it to another
        // index.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so the row is inflated and its
        // children are looked up once; the tag lets later binds skip findViewById.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_message_like, null);

            viewHolder.userIconImageView = convertView.findViewById(R.id.i_message_like_user_icon_img);
            viewHolder.nicknameTextView = convertView.findViewById(R.id.i_message_like_nickname_txt);
            viewHolder.timeTextView = convertView.findViewById(R.id.i_message_like_time_txt);
            viewHolder.urlLayout = convertView.findViewById(R.id.i_message_like_url_rl);
            viewHolder.urlImageView = convertView.findViewById(R.id.i_message_like_url_img);
            viewHolder.imgCountTextView = convertView.findViewById(R.id.i_message_like_img_count_txt);
            viewHolder.videoPlayImageView = convertView.findViewById(R.id.i_message_like_video_play_img);
            viewHolder.contentTextView = convertView.findViewById(R.id.i_message_like_content_txt);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        MessageLike messageLike = messageLikeList.get(i);

        app.loaderUserIconThumbnail(messageLike.getAvatar_url(), viewHolder.userIconImageView);
        // ValueHandler.unEmpty gets the empty_value string as the fallback for the nickname.
        viewHolder.nicknameTextView.setText(ValueHandler.unEmpty(messageLike.getNickname(), activity.getString(R.string.empty_value)));
        viewHolder.timeTextView.setText(TimeHandler.formatAddTime(messageLike.getAddtime()));

        String[] urlArray = messageLike.getUrl();
        // Rows without URLs hide the whole attachment block, and the other branch sets it VISIBLE
        // again, because a recycled row keeps its last visibility.
        if(urlArray==null || urlArray.length==0){
            viewHolder.urlLayout.setVisibility(View.GONE);
        }else{
            viewHolder.urlLayout.setVisibility(View.VISIBLE);

            String url = urlArray[0];
            app.loaderThumbnail(url, viewHolder.urlImageView);

            // Both overlays are reset to GONE before one is chosen, so a reused row never shows
            // the play icon and the count together.
            viewHolder.imgCountTextView.setVisibility(View.GONE);
            viewHolder.videoPlayImageView.setVisibility(View.GONE);
            // Only the first URL decides: a name ending in DefConfig.VIDEO_FORMAT or ".MP4" gets
            // the play icon, and anything else shows the count.
            if(url.endsWith(DefConfig.VIDEO_FORMAT) || url.endsWith(".MP4")){
                viewHolder.videoPlayImageView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.imgCountTextView.setVisibility(View.VISIBLE);
                // The count covers every URL including the first, so three URLs show "+3" and one
                // image shows "+1".
                viewHolder.imgCountTextView.setText("+"+urlArray.length);
            }
        }
        String content = messageLike.getContent();
        if(!TextUtils.isEmpty(content)){
            viewHolder.contentTextView.setText(content);
        }else{
            // A recycled row may still show the content of an earlier item.
            viewHolder.contentTextView.setText("");
        }

        return convertView;
    }

    /**
     * Keeps a row's child views; it is attached with setTag when the row is inflated and read back
     * with getTag on reuse.
     */
    private class ViewHolder{
        public ImageView userIconImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public RelativeLayout urlLayout;
        public ImageView urlImageView;
        public TextView imgCountTextView;
        public ImageView videoPlayImageView;
        public TextView contentTextView;
    }
}
