/*
 * Shows a bottom sheet that lists topics through PostTopicAdapter, which also receives
 * selectTopicId. Tapping a row closes the sheet and reports the row position to the listener. The
 * cancel text only closes the sheet.
 */
package com.zalvolio.wyh.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.post.PostTopicAdapter;
import com.zalvolio.wyh.model.post.PostTopic;

import java.util.List;

public class PostTopicListDialog extends BottomDialog implements View.OnClickListener {

    private Context context;
    private List<PostTopic> postTopicList;
    private PostTopicAdapter postTopicAdapter;
    private String selectTopicId;
    private PostTopicOnItemClickListener postTopicOnItemClickListener;

    public PostTopicListDialog(Context context, List<PostTopic> postTopicList, String selectTopicId, PostTopicOnItemClickListener postTopicOnItemClickListener) {
        super(context);
        this.context = context;
        this.postTopicList = postTopicList;
        this.selectTopicId = selectTopicId;
        this.postTopicOnItemClickListener = postTopicOnItemClickListener;
        setCustomView();
    }

    private void setCustomView() {
        View customView = LayoutInflater.from(super.getContext()).inflate(R.layout.dialog_post_topic_list, null);
        customView.findViewById(R.id.dialog_post_topic_list_cancel_txt).setOnClickListener(this);

        ListView listView = customView.findViewById(R.id.dialog_post_topic_list_listView);
        // With a null or empty list, no adapter is set and the list view stays blank; only cancel
        // can be used.
        if (null != postTopicList && postTopicList.size() > 0) {
            if (null == this.postTopicAdapter) {
                this.postTopicAdapter = new PostTopicAdapter(context, postTopicList, selectTopicId);
                listView.setAdapter(postTopicAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reports the row position, not the topic object, so the caller looks the
                        // topic up in its own list.
                        dismiss();
                        if (null != postTopicOnItemClickListener) {
                            postTopicOnItemClickListener.onItemClick(position);
                        }
                    }
                });
            } else {
                postTopicAdapter.refresh(postTopicList);
            }
        }

        super.setContentView(customView);
    }

    @Override
    public void onClick(View v) {
        // The cancel text is the only view that uses this listener, so every click here just
        // closes the sheet.
        dismiss();
        switch (v.getId()) {
            default:
                break;
        }
    }


    public interface PostTopicOnItemClickListener {
        /**
         * 列表点击
         *
         * @param position 点击位置
         */
        void onItemClick(int position);
    }
}
