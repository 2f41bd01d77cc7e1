/*
 * Lists study plans, each row showing the course title, a "done/total" lesson text and a progress
 * bar filled from the same two numbers. getView reuses rows through a ViewHolder held in the view
 * tag. refresh swaps the list and asks the list view to redraw.
 */
package com.zalvolio.wyh.adapter.secret;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.model.secret.Plan;
import com.zalvolio.wyh.util.StringUtil;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

	private Activity activity;
	private WYHApplication app;
	private LayoutInflater layoutInflater;
	private List<Plan> planList;

	public PlanAdapter(Activity activity, List<Plan> planList) {
		this.activity = activity;
		this.app = (WYHApplication) activity.getApplication();
		this.layoutInflater = LayoutInflater.from(activity);
		this.planList = planList;
	}

	/**
	 * 刷新数据
	 *
	 * @param planList
	 */
	public void refresh(List<Plan> planList) {
		this.planList = planList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return planList.size();
	}

	@Override
	public Object getItem(int position) {
		return planList.get(position);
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
			convertView = layoutInflater.inflate(R.layout.item_plan, null);
			viewHolder.titleTextView = convertView
					.findViewById(R.id.i_plan_title_txt);
			viewHolder.progressTextView = convertView
					.findViewById(R.id.i_plan_progress_txt);
			viewHolder.progressBar = convertView
					.findViewById(R.id.i_plan_progressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Plan plan = planList.get(position);
		viewHolder.titleTextView.setText(ValueHandler.unEmpty(plan.getCourse_title(),
				activity.getString(R.string.empty_value)));
		// The text shows the raw strings, while the bar below uses their parsed values.
		viewHolder.progressTextView
				.setText(activity.getString(R.string.lesson_progress) + "："
						+ plan.getYsum() + "/" + plan.getSnum());

		int number = StringUtil.strToInt(plan.getYsum());
		int sum = StringUtil.strToInt(plan.getSnum());
		// Reaching or passing the total pins the bar at 100; this also catches a total of 0 when
		// the done count is 0 or more, so the division is not reached with sum 0 in that case.
		if (number >= sum) {
			viewHolder.progressBar.setProgress(100);
		} else {
			// Integer division truncates: 5 of 12 lessons gives 500 / 12 = 41.
			viewHolder.progressBar.setProgress(number * 100 / sum);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTextView;
		public TextView progressTextView;
		public ProgressBar progressBar;
	}

}
