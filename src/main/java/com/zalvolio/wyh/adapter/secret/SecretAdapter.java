/*
 * Lists courses as rows with a thumbnail, title, a video count and duration line, and an optional
 * category tag. Images are loaded through the application's loaderThumbnail into the row's
 * ImageView. getView reuses rows through a ViewHolder in the view tag, and refresh replaces the
 * list and triggers a redraw.
 */
package com.zalvolio.wyh.adapter.secret;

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
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.model.secret.Secret;

import java.util.List;

public class SecretAdapter extends BaseAdapter {

	private Activity activity;
	private WYHApplication app;
	private LayoutInflater layoutInflater;
	private List<Secret> secretList;

	public SecretAdapter(Activity activity, List<Secret> secretList) {
		this.activity = activity;
		this.app = (WYHApplication) activity.getApplication();
		this.layoutInflater = LayoutInflater.from(activity);
		this.secretList = secretList;
	}

	/**
	 * 刷新数据
	 *
	 * @param secretList
	 */
	public void refresh(List<Secret> secretList) {
		this.secretList = secretList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return secretList.size();
	}

	@Override
	public Object getItem(int position) {
		return secretList.get(position);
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
			convertView = layoutInflater.inflate(R.layout.item_secret, null);
			viewHolder.imageView = convertView
					.findViewById(R.id.i_secret_img);
			viewHolder.titleTextView = convertView
					.findViewById(R.id.i_secret_title_txt);
			viewHolder.subTextView = convertView
					.findViewById(R.id.i_secret_sub_txt);
			viewHolder.tagTextView = convertView
					.findViewById(R.id.i_secret_tag_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Secret secret = secretList.get(position);
		app.loaderThumbnail(secret.getCourse_image(), viewHolder.imageView);
		// An empty or missing title shows the empty_value string instead.
		viewHolder.titleTextView.setText(ValueHandler.unEmpty(secret.getCourse_title(),
				activity.getString(R.string.empty_value)));
		// getSum and getTime fill the placeholders of secret_video_time in that order.
		viewHolder.subTextView
				.setText(String.format(activity
						.getString(R.string.secret_video_time), secret.getSum(),
						secret.getTime()));
		// The tag is hidden when there is no category and shown again otherwise, since recycled
		// rows keep the visibility of their previous item.
		if (TextUtils.isEmpty(secret.getCourse_cat())) {
			viewHolder.tagTextView.setVisibility(View.GONE);
		} else {
			viewHolder.tagTextView.setVisibility(View.VISIBLE);
			viewHolder.tagTextView.setText(ValueHandler.unEmpty(secret.getCourse_cat(),
					activity.getString(R.string.empty_value)));
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView titleTextView;
		public TextView subTextView;
		public TextView tagTextView;
	}

}
