/*
 * Screen for composing and publishing a community post: text, either images or a single video, a
 * topic, an optional location and a visibility choice. Media paths come back from SystemIvActivity
 * through onActivityResult into ivPathList, which the grid adapter, the video preview and
 * getImgArray all share. That list can also hold the adapter's ADD_KEY placeholder, so getImgArray
 * strips it. Publishing needs a topic. With no media, the post goes straight to submit. Otherwise
 * the files go through OSSHandler first, and onOSSDone hands the returned URLs to submit, which
 * finishes the screen on success.
 */
package com.zalvolio.wyh.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.common.PositionSelectActivity;
import com.zalvolio.wyh.activity.common.SystemIvActivity;
import com.zalvolio.wyh.adapter.common.ImageSelectGridAdapter;
import com.zalvolio.wyh.dialog.OSSLoadingDialog;
import com.zalvolio.wyh.dialog.Pick21Dialog;
import com.zalvolio.wyh.dialog.PostTopicListDialog;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.handler.VideoHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.lib.oss.OSSCallback;
import com.zalvolio.wyh.lib.oss.OSSHandler;
import com.zalvolio.wyh.listener.ImageGridListener;
import com.zalvolio.wyh.model.common.SearchPoi;
import com.zalvolio.wyh.model.post.PostShow;
import com.zalvolio.wyh.model.post.PostTopic;
import com.zalvolio.wyh.model.post.PostType;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态页
 */
public class PostActivity extends BaseActivity implements View.OnClickListener, ImageGridListener,OSSLoadingDialog.OnOSSCancelListener{

    /**
     * Request codes for the three pickers; onActivityResult tells their results apart by these
     * values.
     */
    private static final int REQUEST_CODE_SYSTEM_IMAGE = 1000;
    private static final int REQUEST_CODE_SYSTEM_VIDEO = 1001;
    private static final int REQUEST_CODE_POSITION_SELECT = 1002;

    private TextView publishTextView;

    private EditText contentEditText;
    private TextView wordNumberTextView;
    private NoScrollGridView imageGridView;

    /**
     * Filled only at publish time from searchPoi, and read by submit; with no chosen place they
     * are 0, 0 and an empty string.
     */
    private String currentLocation;
    private double currentLatitude;
    private double currentLongitude;

    /**
     * Stays null until a topic is picked in the topic dialog, and publishing is refused while it
     * is empty.
     */
    private String selectPostTopicId;//圈子id
    private TextView selectTopicTextView;//选择圈子
    private TextView locationTextView;//当前定位
    private TextView whoShowTextView;//谁可以看

    //视频部分
    private RelativeLayout videoLayout;
    private ImageView videoImageView;
    private TextView videoDurationTextView;

    /**
     * The who-can-see dialog selects this by ordinal: dialog item 0 maps to the first PostShow
     * constant, item 1 to the second.
     */
    private PostShow postShow = PostShow.ALL;
    /**
     * Becomes VIDEO only when a video result arrives, and goes back to IMAGE when the video is
     * deleted or images are picked; submit sends its code.
     */
    private PostType postType = PostType.IMAGE;

    /**
     * Captured from the edit box when publish is tapped, because submit may run later from the
     * upload callback.
     */
    private String content;

    /**
     * Kept so onOSSCancel can stop the upload that is running; it is replaced on every upload.
     */
    private OSSHandler ossHandler;
    private OSSLoadingDialog ossLoadingDialog;

    /**
     * Image paths, or exactly one video path in video mode, plus possibly the ADD_KEY placeholder
     * tile.
     */
    private List<String> ivPathList;
    private ImageSelectGridAdapter picSelectGridAdapter;

    private SearchPoi searchPoi;

    /**
     * Cached after the first successful fetch so the topic dialog opens without another request.
     */
    private List<PostTopic> postTopicList;

    protected void onCreate(Bundle savedInstanceState) {
        // The entry animation is set before super.onCreate; finish plays the matching exit
        // animation.
        overridePendingTransition(R.anim.page_down_up, R.anim.page_normal);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.activity_bg);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.activity_post);

        findViewById(R.id.post_cancel_txt).setOnClickListener(this);

        publishTextView = findViewById(R.id.post_publish_txt);
        publishTextView.setOnClickListener(this);
        // Starts disabled because the text is empty; the TextWatcher below enables it once any
        // character exists.
        setPublishTextViewEnabled(false);

        contentEditText = findViewById(R.id.post_content_edt);
        selectTopicTextView = findViewById(R.id.post_select_topic_txt);
        selectTopicTextView.setOnClickListener(this);

        wordNumberTextView = findViewById(R.id.post_word_number_txt);
        imageGridView = findViewById(R.id.post_content_img_gridView);

        videoLayout = findViewById(R.id.post_content_video_rl);
        videoImageView = findViewById(R.id.post_content_video_img);
        videoImageView.setOnClickListener(this);
        videoDurationTextView = findViewById(R.id.post_content_video_duration_txt);
        findViewById(R.id.post_content_video_del_imgBtn).setOnClickListener(this);


        findViewById(R.id.post_location_ll).setOnClickListener(this);
        locationTextView = findViewById(R.id.post_location_txt);

        findViewById(R.id.post_who_show_ll).setOnClickListener(this);
        whoShowTextView = findViewById(R.id.post_who_show_txt);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole text length, so with 12 characters the counter shows "12/"
                // followed by the configured maximum, and publish is enabled only while the length
                // is above 0.
                int len = contentEditText.getText().length();
                String text = len + "/" + getResources().getInteger(R.integer.input_content_max_length);
                wordNumberTextView.setText(text);
                setPublishTextViewEnabled(len > 0);
            }
        });

        ivPathList = new ArrayList<>();
        picSelectGridAdapter = new ImageSelectGridAdapter(this, ivPathList, PostActivity.this);
        imageGridView.setAdapter(picSelectGridAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
                // Ignores taps beyond the list, which can happen while the adapter and list are
                // out of step.
                if(position < ivPathList.size() && picSelectGridAdapter!=null){

                    // The placeholder tile opens a picker. If images are already chosen, only more
                    // images can be added. With nothing chosen, a dialog asks for image or video
                    // first.
                    if(ImageSelectGridAdapter.ADD_KEY.equals(ivPathList.get(position))){
                        // getImgArray never returns null but can return an empty array, so the
                        // length test is what separates the two branches.
                        if(getImgArray()!=null&&getImgArray().length>0){
                            Intent systemIvIntent = new Intent(PostActivity.this, SystemIvActivity.class);
                            systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_TYPE, SystemIvActivity.TYPE_IMAGE);
                            systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_MODE, SystemIvActivity.MODE_MULTIPLE);
                            systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY,getImgArray());
                            startActivityForResult(systemIvIntent,REQUEST_CODE_SYSTEM_IMAGE);
                        }else{
                            final Pick21Dialog.Pick21ItemClickListener pick21ItemClickListener = new Pick21Dialog.Pick21ItemClickListener() {
                                @Override
                                public void onPickItemClick(int item) {
                                    if (item == 0) {
                                        Intent systemIvIntent = new Intent(PostActivity.this, SystemIvActivity.class);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_TYPE, SystemIvActivity.TYPE_IMAGE);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_MODE, SystemIvActivity.MODE_MULTIPLE);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY,getImgArray());
                                        startActivityForResult(systemIvIntent,REQUEST_CODE_SYSTEM_IMAGE);
                                    } else if (item == 1) {
                                        Intent systemIvIntent = new Intent(PostActivity.this, SystemIvActivity.class);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_TYPE, SystemIvActivity.TYPE_VIDEO);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_MODE, SystemIvActivity.MODE_SINGLE);
                                        systemIvIntent.putExtra(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY,getImgArray());
                                        startActivityForResult(systemIvIntent,REQUEST_CODE_SYSTEM_VIDEO);
                                    }
                                }
                            };
                            final Pick21Dialog pick21Dialog = new Pick21Dialog(PostActivity.this, R.string.image, R.string.video, pick21ItemClickListener);
                            pick21Dialog.show();
                        }
                    }else{
                        // A real image tile opens the image pager on the media list without the
                        // placeholder, starting at the tapped position.
                        app.gotoImagePager(PostActivity.this,getImgArray(),position);
                    }
                }
            }
        });

        //初始化
        selectTopicTextView.setText(ValueHandler.formatPostTopic(getString(R.string.select_topic)));
        whoShowTextView.setText(postShow.getNameRes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.post_cancel_txt:
                finish();
                break;
            case R.id.post_publish_txt:
                // A topic is mandatory; without one, the post is not sent and only a hint is
                // shown.
                if(TextUtils.isEmpty(selectPostTopicId)){
                    showToast(R.string.select_topic_hint);
                    return;
                }

                content = contentEditText.getText().toString();

               // Location fields are refreshed from searchPoi on every publish, so a cleared
               // selection sends zeros and an empty address.
               if(searchPoi==null){
                   currentLatitude = 0;
                   currentLongitude= 0;
                   currentLocation= "";
               }else{
                   currentLatitude = searchPoi.getLatitude();
                   currentLongitude = searchPoi.getLongitude();
                   currentLocation = searchPoi.getAddress();
               }

                String[] picArray = getImgArray();
                // No media: send the post at once with an empty path array.
                if(picArray==null||picArray.length==0){
                    submit(picArray);
                }else{
                    if(postType==PostType.VIDEO){
                        //获得视频时长
                        int duration = VideoHandler.getLocalVideoDuration(ivPathList.get(0));
                        // The duration is in milliseconds and is cut to whole seconds, so a 300900
                        // ms clip counts as 300 s; only clips over VIDEO_MAX_DURATION seconds are
                        // rejected.
                        if((duration/1000)>DefConfig.VIDEO_MAX_DURATION){//大于300 s
                            showToast(R.string.video_duration_hint);
                            return;
                        }
                    }
                    // Upload runs asynchronously; submit is called later from onOSSDone with the
                    // remote URLs instead of local paths.
                    uploadImg(picArray);//上传图片
                }
                break;
            case R.id.post_select_topic_txt:
                showPostTopic();
                break;
            case R.id.post_location_ll:
                Intent intent = new Intent(PostActivity.this, PositionSelectActivity.class);
                if(null == searchPoi){
                    // "0" is passed as the place id when nothing has been chosen yet, so the
                    // picker can open with no preselection.
                    intent.putExtra(Constants.EXTRA_SELECT_PIO_ID, "0");
                } else {
                    intent.putExtra(Constants.EXTRA_SELECT_PIO_ID, searchPoi.getId());
                }
                startActivityForResult(intent, REQUEST_CODE_POSITION_SELECT);
                break;
            case R.id.post_who_show_ll:
                final Pick21Dialog.Pick21ItemClickListener pick21ItemClickListener = new Pick21Dialog.Pick21ItemClickListener() {
                    @Override
                    public void onPickItemClick(int item) {
                        // The item index goes straight into PostShow.values(), so the dialog's
                        // option order must match the enum order.
                        postShow = PostShow.values()[item];
                        whoShowTextView.setText(postShow.getNameRes());
                    }
                };
                final Pick21Dialog pick21Dialog = new Pick21Dialog(PostActivity.this, R.string.post_show_all, R.string.post_show_self, pick21ItemClickListener);
                pick21Dialog.show();
                break;
            case R.id.post_content_video_img:
                if(ivPathList!=null&&ivPathList.size()>0){
                    // Plays the local video file at index 0 when the preview is tapped.
                    app.gotoVideoPlayer(this,ivPathList.get(0));
                }
                break;
            case R.id.post_content_video_del_imgBtn:
                // Removing the video empties the whole list and switches back to image mode,
                // showing the grid again with no media.
                ivPathList.clear();
                postType = PostType.IMAGE;
                imageGridView.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                if(picSelectGridAdapter!=null){
                    picSelectGridAdapter.refresh(ivPathList);
                }
                break;
            default:break;
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is used only when it is RESULT_OK with data and a non-empty path array;
        // cancelled pickers leave the state unchanged.
        if(requestCode== REQUEST_CODE_SYSTEM_IMAGE){//照片
            if(resultCode == RESULT_OK && data != null){
                //返回图片的路径集合
                Bundle extras = data.getExtras();
                String[] pathArray = extras.getStringArray(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY);
                if(pathArray!=null&&pathArray.length>0){
                    postType = PostType.IMAGE;
                    // Drops the placeholder before appending, so the new paths follow the existing
                    // ones instead of the add tile.
                    ivPathList.remove(ImageSelectGridAdapter.ADD_KEY);
                    for(String path:pathArray){
                        ivPathList.add(path);
                    }
                    imageGridView.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                    if(picSelectGridAdapter!=null){
                        picSelectGridAdapter.refresh(ivPathList);
                    }
                }
            }
        }else if(requestCode== REQUEST_CODE_SYSTEM_VIDEO){//视频
            if(resultCode == RESULT_OK && data != null){
                //本地视频路径
                Bundle extras = data.getExtras();
                String[] pathArray = extras.getStringArray(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY);
                if(pathArray!=null&&pathArray.length>0){
                    postType = PostType.VIDEO;
                    // As with images, the placeholder is dropped before the returned path is
                    // added.
                    ivPathList.remove(ImageSelectGridAdapter.ADD_KEY);
                    for(String path:pathArray){
                        ivPathList.add(path);
                    }
                    imageGridView.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    // The preview shows a thumbnail of the first path, and the duration converted
                    // from milliseconds to whole seconds for TimeHandler.
                    app.loaderThumbnail(pathArray[0],videoImageView);
                    int duration = VideoHandler.getLocalVideoDuration(pathArray[0]);
                    videoDurationTextView.setText(TimeHandler.formatVideoDuration(duration/1000));
                }
            }
        } else if (REQUEST_CODE_POSITION_SELECT==requestCode) {
            if(resultCode == RESULT_OK && data != null) {
                // The returned place replaces the old one; its snippet, not its address, is what
                // the label shows, while the address is what gets submitted.
                searchPoi = (SearchPoi) data.getSerializableExtra(Constants.EXTRA_SEARCH_PIO_ITEM);
                if(null != searchPoi){
                    locationTextView.setText(searchPoi.getSnippet());
                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing slide plays on every exit path, including a
        // successful submit.
        overridePendingTransition(R.anim.page_normal, R.anim.page_up_down);
    }

    /**
     * Called back by the grid adapter through ImageGridListener. An index past the end is ignored,
     * and the adapter is refreshed with the shortened list.
     */
    public void deleteImage(int position) {
        if(ivPathList==null||position>=ivPathList.size()){
            return;
        }
        ivPathList.remove(position);
        if(picSelectGridAdapter!=null){
            picSelectGridAdapter.refresh(ivPathList);
        }
    }

    @Override
    public void onOSSCancel() {
        // Called when the upload dialog is cancelled; it stops the upload in progress, if there is
        // one.
        if(ossHandler!=null){
            ossHandler.stopUpload();
        }
    }

    /**
     * Enabled state and colour change together: main colour when enabled, subtext colour when
     * disabled.
     */
    private void setPublishTextViewEnabled(boolean enabled){
        if(publishTextView!=null){
            publishTextView.setEnabled(enabled);
            if(enabled){
                publishTextView.setTextColor(ActivityCompat.getColor(this,R.color.main));
            }else{
                publishTextView.setTextColor(ActivityCompat.getColor(this,R.color.subtext));
            }
        }
    }

    private void showPostTopic(){//展示帖子话题
        // Uses the cached topics if any exist; otherwise it fetches them behind a loading dialog
        // and opens the dialog only when the response parses to a non-empty list.
        if(postTopicList!=null&&postTopicList.size()!=0){
            showPostTopicDialog();
        }else{
           showLoadingDialog();
           API.getInstance().getPostTopic(new HttpCallBack() {
               @Override
               public void onHttpSuccess(String s) {
                   dismissLoadingDialog();
                   postTopicList = JSON.parseArray(s,PostTopic.class);
                   // An empty or unparsable-to-items response shows a failure toast, and the list
                   // stays empty, so the next tap fetches again.
                   if(postTopicList==null||postTopicList.size()==0){
                       showToast(R.string.get_failed);
                   }else{
                      showPostTopicDialog();
                   }

               }

               @Override
               public void onHttpFailure(HttpError e) {
                   dismissLoadingDialog();
                   showHttpFailureView(e);
               }
           });
        }
    }

    private void showPostTopicDialog(){
        // The current topic id is passed in so the dialog can mark the existing choice.
        PostTopicListDialog dialog = new PostTopicListDialog(this, postTopicList, selectPostTopicId,new PostTopicListDialog.PostTopicOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a position outside the cached list before the id and label are
                // updated.
                if(postTopicList==null ||position >= postTopicList.size()){
                    return;
                }
                PostTopic postTopic = postTopicList.get(position);
                selectPostTopicId = postTopic.getId();
                selectTopicTextView.setText(ValueHandler.formatPostTopic(postTopic.getName()));
            }
        });
        dialog.show();
    }

    /**
     * Copies the list so the placeholder can be removed without touching the adapter's data, and
     * returns an empty array rather than null when there is no media.
     */
    private String[] getImgArray(){
        if(ivPathList!=null&&ivPathList.size()>0){
            List<String> tempIvPathList = new ArrayList<>();
            tempIvPathList.addAll(ivPathList);
            // remove(Object) drops only the first ADD_KEY entry.
            if(tempIvPathList.contains(ImageSelectGridAdapter.ADD_KEY)){
                tempIvPathList.remove(ImageSelectGridAdapter.ADD_KEY);
            }
            return tempIvPathList.toArray(new String[tempIvPathList.size()]);
        }
        return new String[]{};
    }

    /**
     * 提交动态内容
     */
    private void submit(String[] imagList){
        // Sends the text, topic, media paths or URLs, location, type code and visibility code in
        // one request. On success it broadcasts a user-info change, sets RESULT_OK and closes; on
        // failure the screen stays open so the user can retry.
        showLoadingDialog();
        API.getInstance().publishPost(app.getAccessToken(),content,selectPostTopicId,imagList, currentLatitude, currentLongitude, currentLocation, postType.getCode(), postShow.getCode(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String s) {
                dismissLoadingDialog();
                app.sendUserInfoChangeBroadcast();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onHttpFailure(HttpError e) {
                dismissLoadingDialog();
                showHttpFailureView(e);
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImg(final String[] pathArray){
        // The progress dialog is shown before the handler is created, so progress callbacks always
        // have a dialog to update.
        showOSSLoadingDialog();
        ossHandler = new OSSHandler(this,app.getOSSPathPost(),pathArray, new OSSCallback() {
            @Override
            public void onOSSFailed() {
                dismissOSSLoadingDialog();
                showToast(R.string.upload_failed);
            }

            @Override
            public void onProgress(int sIndex,int sCount,int progress) {
                if(ossLoadingDialog!=null){
                    // sIndex is zero-based, so file index 0 of 3 at 40 percent reads as the upload
                    // text followed by "1/3...40%".
                    String s = getString(R.string.upload_loading)+(sIndex+1)+"/"+sCount+"..."+progress+"%";
                    ossLoadingDialog.setProgressTxt(s);
                }
            }

            @Override
            public void onOSSDone(String[] urlArray) {
                dismissOSSLoadingDialog();
                // If no URLs come back, nothing is submitted and only the progress dialog closes.
                if(urlArray!=null&&urlArray.length>0){
                    submit(urlArray);
                }
            }
        });
        ossHandler.startUpload();
    }

    private void showOSSLoadingDialog() {
        // Created once and reused for later uploads; the initial text reads as 0/0 at 0 percent
        // until the first progress callback.
        if(ossLoadingDialog ==null) {
            ossLoadingDialog = new OSSLoadingDialog(this,this);
            String s = getString(R.string.upload_loading)+"0/0...0%";
            ossLoadingDialog.setProgressTxt(s);
        }
        if(!ossLoadingDialog.isShowing()) {
            ossLoadingDialog.show();
        }
    }

    private void dismissOSSLoadingDialog() {
        // Safe to call when the dialog was never created or is already hidden.
        if(ossLoadingDialog != null && ossLoadingDialog.isShowing()) {
            ossLoadingDialog.dismiss();
        }
    }
}
