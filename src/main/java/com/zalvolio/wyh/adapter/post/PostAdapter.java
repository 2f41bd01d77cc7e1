/*
 * Binds Post records to item_post rows for a feed whose behaviour depends on one of four mode
 * constants fixed at construction. getView fills the author header, a distance shown only in
 * nearby mode, a follow button, content led by a highlighted topic, an address, a media block
 * chosen by post type and URL count, and like and comment counters. Each clickable view gets a
 * small listener that holds the row position. At click time that listener either reads postList to
 * open an image pager, a video player or PostDetailActivity, or passes the position to the
 * PostListener for follow and like. refresh swaps the list reference and notifies observers.
 */
package com.zalvolio.wyh.adapter.post;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.amap.AMapUtil;
import com.zalvolio.wyh.listener.PostListener;
import com.zalvolio.wyh.model.post.Post;
import com.zalvolio.wyh.model.post.PostType;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.widget.CustomGridView;

import java.util.List;

public class PostAdapter extends BaseAdapter {

    /**
     * These mode values are compared against the mode field in getView: MODE_NEARBY turns on the
     * distance line and MODE_SELF hides the follow button; the other two values change nothing in
     * this file.
     */
    public final static int MODE_FOLLOW = 0;//关注
    public final static int MODE_RECOMMEND = 1;//推荐
    public final static int MODE_NEARBY = 2;//附近（在这个模式下使用经纬度定位，计算距离）
    public final static int MODE_SELF = 3;//自己的动态(取消关注)

    private Activity activity;
    private WYHApplication app;
    private LayoutInflater layoutInflater;
    private int mode;//模式
    /**
     * The coordinates stay at 0.0 until setLatitudeLongitude is called, so in nearby mode it
     * should be called before rows are bound; otherwise distances are measured from 0,0.
     */
    private double currentLatitude;//当前纬度
    private double currentLongitude;//当前经度
    /**
     * May be null, in which case follow and like clicks do nothing; the other click handlers work
     * without it.
     */
    private PostListener postListener;

    /**
     * The list must be non-null because getCount calls size() on it. Listeners read it again at
     * click time, so after refresh a stored position refers to the new list.
     */
    private List<Post> postList;

    public PostAdapter(Activity activity, int mode, List<Post> postList, PostListener postListener) {
        this.activity = activity;
        this.mode = mode;
        this.app = (WYHApplication)activity.getApplication();
        this.layoutInflater = LayoutInflater.from(activity);
        this.postList = postList;
        this.postListener = postListener;
    }

    public void refresh(List<Post> postList){
        // The list is taken by reference, and notifyDataSetChanged makes the visible rows rebind,
        // which builds fresh listeners for them.
        this.postList = postList;
        notifyDataSetChanged();
    }

    /**
     * 设置定位
     */
    public void setLatitudeLongitude(double latitude, double longitude){
        // Setting the coordinates does not notify observers, so rows already on screen keep their
        // old distance until they are rebound.
        currentLatitude = latitude;
        currentLongitude = longitude;
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int i) {
        return postList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // New rows are inflated and all child views are looked up once; a reused row gets them
        // from the tag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_post, null);

            viewHolder.userIconImageView = convertView.findViewById(R.id.i_post_user_icon_img);
            viewHolder.nicknameTextView = convertView.findViewById(R.id.i_post_nickname_txt);
            viewHolder.timeTextView = convertView.findViewById(R.id.i_post_time_txt);
            viewHolder.distanceTextView = convertView.findViewById(R.id.i_post_distance_txt);
            viewHolder.followTextView = convertView.findViewById(R.id.i_post_follow_txt);
            viewHolder.followCountTextView = convertView.findViewById(R.id.i_post_follow_count_txt);
            viewHolder.contentTextView = convertView.findViewById(R.id.i_post_txt);
            viewHolder.urlLayout = convertView.findViewById(R.id.i_post_url_rl);
            viewHolder.image1ImageView = convertView.findViewById(R.id.i_post_image_1_img);
            viewHolder.image23Layout = convertView.findViewById(R.id.i_post_image_23_ll);
            viewHolder.image231ImageView = convertView.findViewById(R.id.i_post_image_23_1_img);
            viewHolder.image232ImageView = convertView.findViewById(R.id.i_post_image_23_2_img);
            viewHolder.image233ImageView = convertView.findViewById(R.id.i_post_image_23_3_img);
            viewHolder.imageGridView = convertView.findViewById(R.id.i_post_image_gridView);
            viewHolder.videoLayout = convertView.findViewById(R.id.i_post_video_rl);
            viewHolder.videoImageView = convertView.findViewById(R.id.i_post_video_img);
            viewHolder.addressTextView = convertView.findViewById(R.id.i_post_address_txt);
            viewHolder.likeTextView = convertView.findViewById(R.id.i_post_like_txt);
            viewHolder.commentTextView = convertView.findViewById(R.id.i_post_comment_txt);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Post post = postList.get(i);

        app.loaderUserIconThumbnail(post.getAvatar_url(), viewHolder.userIconImageView);
        viewHolder.nicknameTextView.setText(ValueHandler.unEmpty(post.getNickname(), activity.getString(R.string.empty_value)));
        viewHolder.timeTextView.setText(TimeHandler.formatAddTime(post.getAddtime()));

        //附近模式，计算距离
        viewHolder.distanceTextView.setVisibility(View.GONE);
        // The distance line is hidden first and then reopened only in nearby mode, so a recycled
        // row never keeps a stale distance.
        if(mode==MODE_NEARBY){
            double latitude = StringUtil.strToDouble(post.getLatitude());
            double longitude = StringUtil.strToDouble(post.getLongitude());
            // Only posts whose parsed latitude and longitude are both above zero get a distance; a
            // post at latitude 0 or in the southern or western hemisphere shows none.
            if(latitude>0 && longitude>0){
                viewHolder.distanceTextView.setVisibility(View.VISIBLE);
                // The straight-line distance between the current position and the post is kept in
                // metres and formatted by ValueHandler.formatDistance.
                double metre = AMapUtil.calculateLineDistance(currentLatitude, currentLongitude, latitude, longitude);
                viewHolder.distanceTextView.setText(ValueHandler.formatDistance(activity, metre));
            }
        }
        // The button is hidden when is_follow equals "2" or in MODE_SELF; otherwise setFollowView
        // styles it from is_follow and a click reports the row position.
        if("2".equals(post.getIs_follow()) || mode==MODE_SELF){//自己发的动态不用显示"关注"，"已关注"按钮
            viewHolder.followTextView.setVisibility(View.GONE);
        }else{
            viewHolder.followTextView.setVisibility(View.VISIBLE);
            String isFollow = post.getIs_follow();
            app.setFollowView(viewHolder.followTextView, isFollow);
            viewHolder.followTextView.setOnClickListener(new FollowClickListener(i));
        }
        // The count text comes from my_fans converted through StringUtil.strToInt.
        app.setFollowCount(viewHolder.followCountTextView, StringUtil.strToInt(post.getMy_fans()));

        String content = post.getContent();
        if(TextUtils.isEmpty(content)){
            viewHolder.contentTextView.setVisibility(View.GONE);
        }else{
            viewHolder.contentTextView.setVisibility(View.VISIBLE);
            viewHolder.contentTextView.setText(content);

            //设置话题为另外一种颜色
            String topic = post.getCat_name();
            // The topic is formatted and placed ahead of the content with two tabs between them.
            // The range 0 to topic.length() covers only the topic, so a 6-character formatted
            // topic gives the span from 0 to 6 in the main colour.
            if(!TextUtils.isEmpty(topic)){
                topic = ValueHandler.formatPostTopic(topic);
                content = topic+"\t\t"+content;

                // The plain content set just above stays as the text when there is no topic.
                ValueHandler.setTextViewLight(viewHolder.contentTextView, content, topic, 0, topic.length(), ActivityCompat.getColor(activity, R.color.main), null);
            }
        }
        String address = post.getAddress();
        if(TextUtils.isEmpty(address)){
            viewHolder.addressTextView.setVisibility(View.GONE);
        }else{
            viewHolder.addressTextView.setVisibility(View.VISIBLE);
            viewHolder.addressTextView.setText(address);
            // The address view gets a listener whose click does nothing.
            viewHolder.addressTextView.setOnClickListener(new AddressClickListener(i));
        }
        String[] urlArray = post.getUrl();
        // A post without URLs hides the whole media area; in the other branch all four layouts are
        // hidden before exactly one is reopened.
        if(urlArray==null || urlArray.length==0){
            viewHolder.urlLayout.setVisibility(View.GONE);
        }else{
            viewHolder.urlLayout.setVisibility(View.VISIBLE);

            viewHolder.image1ImageView.setVisibility(View.GONE);
            viewHolder.image23Layout.setVisibility(View.GONE);
            viewHolder.imageGridView.setVisibility(View.GONE);
            viewHolder.videoLayout.setVisibility(View.GONE);

            // Video is decided by is_type matching the text form of PostType.VIDEO's code, not by
            // the URL. Only the first URL is used as the preview and the one played.
            if(String.valueOf(PostType.VIDEO.getCode()).equals(post.getIs_type())){//视频
                viewHolder.videoLayout.setVisibility(View.VISIBLE);

                viewHolder.videoImageView.setOnClickListener(new VideoClickListener(i));

                app.loaderThumbnail(urlArray[0], viewHolder.videoImageView);
            }else{//图文
                // Image posts choose a layout by count: one large image, a row of two or three, or
                // a grid for four or more.
                if(urlArray.length==1){//一图
                    viewHolder.image1ImageView.setVisibility(View.VISIBLE);

                    app.loaderThumbnail(urlArray[0], viewHolder.image1ImageView);
                    viewHolder.image1ImageView.setOnClickListener(new ImageClickListener(i, 0));
                }else if(urlArray.length==2){//两图
                    viewHolder.image23Layout.setVisibility(View.VISIBLE);

                    app.loaderThumbnail(urlArray[0], viewHolder.image231ImageView);
                    viewHolder.image231ImageView.setOnClickListener(new ImageClickListener(i, 0));

                    app.loaderThumbnail(urlArray[1], viewHolder.image232ImageView);
                    viewHolder.image232ImageView.setOnClickListener(new ImageClickListener(i, 1));

                    // With two images the third slot is INVISIBLE rather than GONE, so it keeps
                    // its space and the two images keep the same width as in a row of three.
                    viewHolder.image233ImageView.setVisibility(View.INVISIBLE);
                }else if(urlArray.length==3){//三图
                    viewHolder.image23Layout.setVisibility(View.VISIBLE);

                    app.loaderThumbnail(urlArray[0], viewHolder.image231ImageView);
                    viewHolder.image231ImageView.setOnClickListener(new ImageClickListener(i, 0));

                    app.loaderThumbnail(urlArray[1], viewHolder.image232ImageView);
                    viewHolder.image232ImageView.setOnClickListener(new ImageClickListener(i, 1));

                    viewHolder.image233ImageView.setVisibility(View.VISIBLE);
                    app.loaderThumbnail(urlArray[2], viewHolder.image233ImageView);
                    viewHolder.image233ImageView.setOnClickListener(new ImageClickListener(i, 2));
                }else{//四图或四图以上
                    viewHolder.imageGridView.setVisibility(View.VISIBLE);

                    // Each bind builds a new grid adapter over this post's URLs, and a tapped grid
                    // cell's position becomes the image index in the pager.
                    viewHolder.imageGridView.setAdapter(new PostImageGridAdapter(activity, urlArray));
                    viewHolder.imageGridView.setOnItemClickListener(new ImageItemClickListener(i));

                    // Touches on the empty area of the grid open the post detail, like a tap
                    // elsewhere on the post.
                    viewHolder.imageGridView.setOnTouchBlankPositionListener(new GridViewTouchBlankPositionListener(i));
                }
            }
        }

        // The like view is styled from is_thumbsUp and the thump_up count parsed to an int; a
        // click passes the row position to the listener.
        app.setLikeView(viewHolder.likeTextView, post.getIs_thumbsUp(), StringUtil.strToInt(post.getThump_up()));
        viewHolder.likeTextView.setOnClickListener(new LikeClickListener(i));

        // An empty comment count is shown as "0".
        viewHolder.commentTextView.setText(ValueHandler.unEmpty(post.getComment_num(), "0"));
        viewHolder.commentTextView.setOnClickListener(new CommentClickListener(i));
        return convertView;
    }

    private void showImage(int i, int index){
        // The image pager opens only when the post has at least one URL; index is the tapped
        // image's place in that array.
        Post post = postList.get(i);
        if(post!=null && post.getUrl()!=null && post.getUrl().length>0){
            app.gotoImagePager(activity, post.getUrl(), index);
        }
    }

    /**
     * 关注按钮
     */
    private class FollowClickListener implements View.OnClickListener{
        /**
         * The row position is fixed when getView runs; the PostListener resolves it against its
         * own data.
         */
        private int position;

        public FollowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(postListener!=null){
                postListener.onPostFollow(position);
            }
        }
    }

    /**
     * 执行图片ImageView点击事件
     * 点击跳转到图片列表
     */
    private class ImageClickListener implements View.OnClickListener{
        private int position;
        private int index;
        public ImageClickListener(int position, int index) {
            this.position = position;
            this.index = index;
        }
        @Override
        public void onClick(View view) {
            showImage(position, index);
        }
    }

    /**
     * 处理点击GridView中的图片事件
     */
    private class ImageItemClickListener implements AdapterView.OnItemClickListener{
        private int position;

        public ImageItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            showImage(position, index);
        }
    }

    /**
     * 只有在点击GridView空余位置时才会触发此事件
     */
    private class GridViewTouchBlankPositionListener implements CustomGridView.OnTouchBlankPositionListener{

        private int position;

        public GridViewTouchBlankPositionListener(int position) {
            this.position = position;
        }

        @Override
        public void onTouchBlank(MotionEvent event) {
            // Only ACTION_UP starts the detail screen, so one tap does not also fire on the down
            // and move events.
            if(event.getActionMasked()==MotionEvent.ACTION_UP){
                Post post = postList.get(position);
                if(post!=null){
                    Intent intent = new Intent(activity, PostDetailActivity.class);
                    intent.putExtra(Constants.EXTRA_POST_ITEM, post);
                    // TYPE_ITEM is the detail mode used for the grid's blank area, while the
                    // comment button passes TYPE_REVIEW.
                    intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_ITEM);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * 播放视频
     */
    private class VideoClickListener implements View.OnClickListener{
        private int position;

        public VideoClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Post post = postList.get(position);
            // The first URL is played, the same one used as the video preview.
            if(post!=null && post.getUrl()!=null && post.getUrl().length>0){
                app.gotoVideoPlayer(activity, post.getUrl()[0]);
            }
        }
    }

    /**
     * 点击评论后显示新页面
     */
    private class CommentClickListener implements View.OnClickListener{
        private int position;

        public CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Post post = postList.get(position);
            if(post!=null){
                Intent intent = new Intent(activity, PostDetailActivity.class);
                intent.putExtra(Constants.EXTRA_POST_ITEM, post);
                // The comment button opens the same detail screen with TYPE_REVIEW instead of
                // TYPE_ITEM.
                intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_REVIEW);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 点击喜欢
     */
    private class LikeClickListener implements View.OnClickListener{
        private int position;

        public LikeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(postListener!=null){
                postListener.onPostLike(position);
            }
        }
    }

    /**
     * 点击地址
     */
    private class AddressClickListener implements View.OnClickListener{
        private int position;

        public AddressClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Caches every child view of a post row, so reuse needs only getTag and no view lookups.
     */
    private class ViewHolder{
        public ImageView userIconImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView distanceTextView;
        public TextView followTextView;
        public TextView followCountTextView;
        public TextView contentTextView;
        public RelativeLayout urlLayout;//图片、视频在此viewgroup中显示 以下是各组件
        public ImageView image1ImageView;
        public LinearLayout image23Layout;
        public ImageView image231ImageView;
        public ImageView image232ImageView;
        public ImageView image233ImageView;
        public CustomGridView imageGridView;
        public RelativeLayout videoLayout;
        public ImageView videoImageView;
        public TextView addressTextView;
        public TextView likeTextView;
        public TextView commentTextView;
    }
}
