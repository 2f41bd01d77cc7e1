/*
 * Shows a list of post topics as rows. Each row has a formatted topic name, a participation/gather
 * line and a radio button that is checked only when the row's id equals the selected topic id.
 * refresh swaps in a new list and setSelectTopicId changes the selection; both call
 * notifyDataSetChanged, so the list view calls getView again and redraws the radio states. getView
 * reuses row views through a ViewHolder stored in the view tag.
 */
package com.zalvolio.wyh.adapter.post;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.model.post.PostTopic;

import java.util.List;

/**
 * 发表话题选择适配器
 */
public class PostTopicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<PostTopic> postTopicList;
	/**
	 * Id of the chosen topic; null or empty leaves every row unchecked.
	 */
	private String selectTopicId;

	public PostTopicAdapter(Context context, List<PostTopic> postTopicList,
							String selectTopicId) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.postTopicList = postTopicList;
		this.selectTopicId = selectTopicId;
	}

	/**
	 * 刷新数据
	 *
	 * @param postTopicList
	 */
	public void refresh(List<PostTopic> postTopicList) {
		this.postTopicList = postTopicList;
		notifyDataSetChanged();
	}

	/**
	 * 设置选择的话题
	 * @param selectTopicId
	 */
	public void setSelectTopicId(String selectTopicId) {
		this.selectTopicId = selectTopicId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postTopicList.size();
	}

	@Override
	public Object getItem(int position) {
		return postTopicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_post_topic, null);
			viewHolder.nameTextView = convertView
					.findViewById(R.id.i_post_topic_name_txt);
			viewHolder.subtextTextView = convertView
					.findViewById(R.id.i_post_topic_subtext_txt);
			viewHolder.statusRadioButton = convertView
					.findViewById(R.id.i_post_topic_status_rdoBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PostTopic t = postTopicList.get(position);
		viewHolder.nameTextView.setText(ValueHandler.formatPostTopic(t.getName()));

		String participate = t.getParticipate();
		String gather = t.getGather();
		// Missing counts are shown as "0": a topic with a null participate and a gather of "12"
		// fills the format string with "0" and "12".
		participate = TextUtils.isEmpty(participate) ? "0"
				: participate;
		gather = TextUtils.isEmpty(gather) ? "0" : gather;

		viewHolder.subtextTextView.setText(String.format(context
				.getString(R.string.participate_gather_txt), participate,
				gather));
		// Both branches set the radio button, because a recycled row would otherwise keep the
		// checked state of the topic it showed before.
		if (TextUtils.isEmpty(selectTopicId)
				|| !selectTopicId.equals(t.getId())) {
			viewHolder.statusRadioButton.setChecked(false);
		} else if (selectTopicId.equals(t.getId())) {
			viewHolder.statusRadioButton.setChecked(true);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nameTextView;
		public TextView subtextTextView;
		public RadioButton statusRadioButton;
	}
}
