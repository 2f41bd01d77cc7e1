/*
 * Renders reviews as rows with an avatar, nickname, optional content and add time; at LEVEL_1 each
 * row also gets a reply count that can be tapped. The hosting Activity is cast to
 * ReviewReplyListener in the constructor, and a tap on the count passes the row position back
 * through onReviewReply. refresh replaces the list and redraws, and getView reuses rows through a
 * ViewHolder kept in the view tag.
 */
package com.zalvolio.wyh.adapter.review;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.listener.ReviewReplyListener;
import com.zalvolio.wyh.model.review.Review;
import com.zalvolio.wyh.util.StringUtil;

import java.util.List;

public class ReviewReplyAdapter extends BaseAdapter {

	public static final int LEVEL_1 = 0;
	public static final int LEVEL_2 = 1;

	private Activity activity;
	private WYHApplication app;
	private LayoutInflater layoutInflater;
	private List<Review> reviewList;

	/**
	 * The constructor overwrites this with its argument; only LEVEL_1 shows the reply count, and
	 * any other value hides it.
	 */
	private int level = LEVEL_2;  // 默认非一级评语

	private ReviewReplyListener reviewReplyListener;

	public ReviewReplyAdapter(Activity activity, List<Review> reviewList, int level) {
		this.activity = activity;
		this.app = (WYHApplication) activity.getApplication();
		this.layoutInflater = LayoutInflater.from(activity);
		this.reviewList = reviewList;
		this.level = level;
		// Throws ClassCastException if the activity does not implement ReviewReplyListener.
		this.reviewReplyListener = (ReviewReplyListener) activity;
	}

	/**
	 * 刷新
	 *
	 * @param reviewList
	 */
	public void refresh(List<Review> reviewList) {
		this.reviewList = reviewList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reviewList.size();
	}

	@Override
	public Object getItem(int position) {
		return reviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_review_reply,
					null);
			viewHolder.userIconImageView = convertView
					.findViewById(R.id.i_review_reply_user_icon_img);
			viewHolder.nicknameTextView = convertView
					.findViewById(R.id.i_review_reply_nickname_txt);
			viewHolder.contentTextView = convertView
					.findViewById(R.id.i_review_reply_content_txt);
			viewHolder.countTextView = convertView
					.findViewById(R.id.i_review_reply_count_txt);
			viewHolder.timeTextView = convertView
					.findViewById(R.id.i_review_reply_time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Review review = reviewList.get(position);
		app.loaderUserIconThumbnail(review.getAvatar_url(), viewHolder.userIconImageView);
		// A missing nickname falls back to the empty_value string.
		viewHolder.nicknameTextView.setText(ValueHandler.unEmpty(review.getNickname(),
				activity.getString(R.string.empty_value)));

		// 评语内容
		String content = review.getContent();
		// Visibility is set in both branches, so a recycled row that hid its content for an
		// earlier review shows it again.
		if (TextUtils.isEmpty(content)) {
			viewHolder.contentTextView.setVisibility(View.GONE);
		} else {
			viewHolder.contentTextView.setVisibility(View.VISIBLE);
			viewHolder.contentTextView.setText(content);
		}

		if (level == LEVEL_1) {
			viewHolder.countTextView.setVisibility(View.VISIBLE);
			// 回复数
			if (StringUtil.strToInt(review.getReplyNumber()) > 0) {
				viewHolder.countTextView.setText(review.getReplyNumber()
						+ activity.getString(R.string.reply));
			} else {
				viewHolder.countTextView.setText(R.string.reply);
			}
			// A new listener is bound on every call, so a recycled row reports its current
			// position, not the one it was first built for.
			viewHolder.countTextView.setOnClickListener(new ReplyOnClickListener(position));
		} else {
			viewHolder.countTextView.setVisibility(View.GONE);
		}

		viewHolder.timeTextView.setText(TimeHandler
				.formatAddTime(review.getAddtime()));
		return convertView;
	}

	private class ViewHolder {
		public ImageView userIconImageView;
		public TextView nicknameTextView;
		public TextView contentTextView;
		public TextView countTextView;
		public TextView timeTextView;
	}

	private class ReplyOnClickListener implements View.OnClickListener {

		/**
		 * Position captured when the row was bound; it indexes the adapter's list at that time.
		 */
		private int position;

		public ReplyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != reviewReplyListener) {
				reviewReplyListener.onReviewReply(position);
			}
		}
	}

}
