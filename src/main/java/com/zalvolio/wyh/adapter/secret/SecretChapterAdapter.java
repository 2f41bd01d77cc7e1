/*
 * Backs an expandable list in which each group is a chapter section holding a list of Chapter
 * items, shown as a title with an arrow. Each child is a lesson row with a title and minutes. One
 * child, picked by a group and child position pair, is drawn with the playing icon and the main
 * color; setSelectPosition moves that mark and redraws. refresh replaces the whole group list, and
 * group and child views are reused through GroupHolder and ChildHolder kept in the view tag.
 */
package com.zalvolio.wyh.adapter.secret;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.model.secret.Chapter;
import com.zalvolio.wyh.model.secret.ChapterData;

import java.util.List;

/**
 * <pre>
 * Description:  大神秘籍/详情/课程章节 Adapter
 * </pre>
 */
public class SecretChapterAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<ChapterData> chapterDataList;

	/**
	 * Both start at 0, so the first child of the first group is marked as playing until
	 * setSelectPosition is called.
	 */
	private int selectGroupPosition, selectChildPosition;

	public SecretChapterAdapter(Context context,
								List<ChapterData> chapterDataList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.chapterDataList = chapterDataList;
	}

	/**
	 * 刷新数据
	 *
	 * @param chapterDataList
	 */
	public void refresh(List<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
		notifyDataSetChanged();
	}

	/**
	 * 设置选择的小节位置
	 *
	 * @param selectGroupPosition
	 * @param selectChildPosition
	 */
	public void setSelectPosition(int selectGroupPosition, int selectChildPosition) {
		this.selectGroupPosition = selectGroupPosition;
		this.selectChildPosition = selectChildPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return chapterDataList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapterDataList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions: group ids are group indexes, and child ids are indexes within their
		// group.
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ChapterData chapterData = chapterDataList
				.get(groupPosition);
		// Each group's chapter list must be non-null, since its size is read directly.
		return chapterData.getChapterList().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapterDataList.get(groupPosition).getChapterList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (null == convertView) {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.item_secret_chapter_group,
					null);
			groupHolder.groupTextView = convertView
					.findViewById(R.id.i_secret_chapter_group_txt);
			groupHolder.groupImageView = convertView
					.findViewById(R.id.i_secret_chapter_group_img);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		ChapterData chapterData = chapterDataList.get(groupPosition);
		groupHolder.groupTextView.setText(chapterData.getName());
		// Expanded groups show the down arrow and collapsed ones the up arrow.
		if (isExpanded) {
			groupHolder.groupImageView
					.setImageResource(R.mipmap.ic_arrow_down);
		} else {
			groupHolder.groupImageView.setImageResource(R.mipmap.ic_arrow_up);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (null == convertView) {
			childHolder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.item_secret_chapter_child,
					null);
			childHolder.iconImageView = convertView
					.findViewById(R.id.i_item_secret_chapter_child_icon_img);
			childHolder.titleTextView = convertView
					.findViewById(R.id.i_item_secret_chapter_child_title_txt);
			childHolder.timeTextView = convertView
					.findViewById(R.id.i_item_secret_chapter_child_time_txt);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		Chapter chapter = chapterDataList.get(groupPosition)
				.getChapterList().get(childPosition);
		childHolder.titleTextView.setText(chapter.getChapter_title());
		// A child is marked only when both positions match, so (1, 0) marks the first lesson of
		// the second group and no first lesson in any other group.
		if (groupPosition == selectGroupPosition
				&& childPosition == selectChildPosition) {
			childHolder.iconImageView.setImageResource(R.mipmap.ic_chapter_playing);
			// Icon and color are set in both branches, because a recycled row may still carry the
			// playing style of another lesson.
			childHolder.titleTextView.setTextColor(ActivityCompat.getColor(context,
					R.color.main));
		} else {
			childHolder.iconImageView.setImageResource(R.mipmap.ic_chapter_video);
			childHolder.titleTextView.setTextColor(ActivityCompat.getColor(context,
					R.color.text));
		}
		// Chapter time is shown as is, followed by the minute string, so "12" becomes "12" plus
		// that string.
		childHolder.timeTextView.setText(chapter.getChapter_time()
				+ context.getString(R.string.minute));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must report selectable for the expandable list to deliver child clicks.
		return true;
	}

	class GroupHolder {
		public ImageView groupImageView;
		public TextView groupTextView;
	}

	class ChildHolder {
		public ImageView iconImageView;
		public TextView titleTextView;
		public TextView timeTextView;
	}

}
