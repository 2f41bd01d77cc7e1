/*
 * Binds MessageReview records to item_message_review rows for an AdapterView. Each row shows the
 * author's avatar, nickname and formatted time, an optional reply text taken from the record's
 * comment, an optional thumbnail of the first attached URL with a play icon or image count, and
 * the content text. Rows are reused through a ViewHolder kept in the view tag. refresh swaps the
 * backing list and notifies observers.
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
import com.zalvolio.wyh.model.message.MessageReview;

import java.util.List;

/**
 * 评论
 */
public class MessageReviewAdapter extends BaseAdapter {

    private Activity activity;
    private WYHApplication app;
    private LayoutInflater layoutInflater;

    /**
     * This list backs getCount, getItem and getView; it must be non-null, since getCount calls
     * size() on it without a check.
     */
    private List<MessageReview> messageReviewList;

    public MessageReviewAdapter(Activity activity, List<MessageReview> messageReviewList) {
        this.activity = activity;
        this.app = (WYHApplication)activity.getApplication();
        this.layoutInflater = LayoutInflater.from(activity);
        this.messageReviewList = messageReviewList;
    }

    /**
     * The caller's list becomes the backing list as is, and notifyDataSetChanged then triggers a
     * rebind of the visible rows.
     */
    public void refresh(List<MessageReview> messageReviewList){
        this.messageReviewList = messageReviewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageReviewList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageReviewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids follow index and not record identity.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // New rows are inflated and their nine child views are resolved once; recycled rows
        // recover them through getTag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_message_review, null);

            viewHolder.userIconImageView = convertView.findViewById(R.id.i_message_review_user_icon_img);
            viewHolder.nicknameTextView = convertView.findViewById(R.id.i_message_review_nickname_txt);
            viewHolder.timeTextView = convertView.findViewById(R.id.i_message_review_time_txt);
            viewHolder.replayTextView = convertView.findViewById(R.id.i_message_review_replay_txt);
            viewHolder.urlLayout = convertView.findViewById(R.id.i_message_review_url_rl);
            viewHolder.urlImageView = convertView.findViewById(R.id.i_message_review_url_img);
            viewHolder.imgCountTextView = convertView.findViewById(R.id.i_message_review_img_count_txt);
            viewHolder.videoPlayImageView = convertView.findViewById(R.id.i_message_review_video_play_img);
            viewHolder.contentTextView = convertView.findViewById(R.id.i_message_review_content_txt);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        MessageReview messageReview = messageReviewList.get(i);

        app.loaderUserIconThumbnail(messageReview.getAvatar_url(), viewHolder.userIconImageView);
        // When the nickname is empty, ValueHandler.unEmpty is given the empty_value resource
        // string as its fallback.
        viewHolder.nicknameTextView.setText(ValueHandler.unEmpty(messageReview.getNickname(), activity.getString(R.string.empty_value)));
        viewHolder.timeTextView.setText(TimeHandler.formatAddTime(messageReview.getAddtime()));

        String comment = messageReview.getComment();
        // An empty comment hides the reply line, and a non-empty one makes it VISIBLE before its
        // text is set, so a recycled row does not keep an earlier visibility.
        if(TextUtils.isEmpty(comment)){
            viewHolder.replayTextView.setVisibility(View.GONE);
        }else{
            viewHolder.replayTextView.setVisibility(View.VISIBLE);
            viewHolder.replayTextView.setText(comment);
        }

        String[] urlArray = messageReview.getUrl();
        // A null or empty URL array removes the attachment block, and any other array shows it
        // again.
        if(urlArray==null || urlArray.length==0){
            viewHolder.urlLayout.setVisibility(View.GONE);
        }else{
            viewHolder.urlLayout.setVisibility(View.VISIBLE);

            String url = urlArray[0];
            app.loaderThumbnail(url, viewHolder.urlImageView);

            // The play icon and the count are both hidden first, so exactly one of them ends up
            // visible for an attachment.
            viewHolder.imgCountTextView.setVisibility(View.GONE);
            viewHolder.videoPlayImageView.setVisibility(View.GONE);
            // The type is judged by the first URL's suffix alone: DefConfig.VIDEO_FORMAT or ".MP4"
            // means video, and everything else gets the image count.
            if(url.endsWith(DefConfig.VIDEO_FORMAT) || url.endsWith(".MP4")){
                viewHolder.videoPlayImageView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.imgCountTextView.setVisibility(View.VISIBLE);
                // The count is the full array length, first URL included; for example, two URLs
                // give "+2".
                viewHolder.imgCountTextView.setText("+"+urlArray.length);
            }
        }
        String content = messageReview.getContent();
        if(!TextUtils.isEmpty(content)){
            viewHolder.contentTextView.setText(content);
        }else{
            // A recycled row may still show the content of an earlier item.
            viewHolder.contentTextView.setText("");
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that getView can rebind a recycled row without looking them up
     * again.
     */
    private class ViewHolder{
        public ImageView userIconImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView replayTextView;
        public RelativeLayout urlLayout;
        public ImageView urlImageView;
        public TextView imgCountTextView;
        public ImageView videoPlayImageView;
        public TextView contentTextView;
    }
}
