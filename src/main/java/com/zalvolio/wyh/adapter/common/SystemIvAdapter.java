/*
 * Renders a grid of local image or video paths for picking, with a camera cell wherever a path
 * equals SystemIvActivity.CAMERA_TAG. The selection lives in selectIvPathList, in the order the
 * paths were picked. selectItem toggles a path and addImagePath adds one; both are capped at
 * maxSelectNum and both report the new count to the hosting activity through SystemIvListener. In
 * multiple mode each selected cell shows a mask and its 1-based pick order. Removing a pick
 * renumbers the later picks on the next redraw.
 */
package com.zalvolio.wyh.adapter.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.activity.common.SystemIvActivity;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.VideoHandler;
import com.zalvolio.wyh.listener.SystemIvListener;

import java.util.ArrayList;
import java.util.List;

public class SystemIvAdapter extends BaseAdapter {
    private WYHApplication app;
    private LayoutInflater layoutInflater;
    private SystemIvListener systemIvListener;
    private List<String> ivPathList;

    private int type;           // 0图片，1视频
    private int mode;           // 0单选，1多选
    private int maxSelectNum;   // 最大选择数
    /**
     * Selected paths in pick order, starting empty; getSelectIvPathList returns this same list
     * object, not a copy.
     */
    private List<String> selectIvPathList;

    public SystemIvAdapter(Activity activity, List<String> ivPathList, int type, int mode, int maxSelectNum) {
        app = (WYHApplication) activity.getApplication();
        // The hosting activity must implement SystemIvListener, or this cast throws
        // ClassCastException when the adapter is built.
        systemIvListener = (SystemIvListener) activity;
        layoutInflater = LayoutInflater.from(activity);
        this.ivPathList = ivPathList;
        this.type = type;
        this.mode = mode;
        this.maxSelectNum = maxSelectNum;
        selectIvPathList = new ArrayList<>();
    }

    public void refresh(List<String> ivPathList) {
        this.ivPathList = ivPathList;
        notifyDataSetChanged();
    }

    public List<String> getSelectIvPathList() {
        return selectIvPathList;
    }

    /**
     * Toggles the path at position: a selected path is removed, and an unselected one is added
     * only while fewer than maxSelectNum are selected. With a limit of 3 and picks [a, b, c],
     * tapping d changes nothing and sends no callback. Tapping b leaves [a, c] and reports 2.
     */
    public void selectItem(int position) {
        String path = ivPathList.get(position);
        // 如果包含，去除
        if (selectIvPathList.contains(path)) {
            selectIvPathList.remove(path);
            systemIvListener.systemIvSelectChange(selectIvPathList.size());
            notifyDataSetChanged();
        } else {
            // 如果未超出最大个数
            if (selectIvPathList.size() < maxSelectNum) {
                selectIvPathList.add(path);
                systemIvListener.systemIvSelectChange(selectIvPathList.size());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes a replacement path list, then selects path if it is not already selected and room
     * remains. The grid is redrawn even when the selection did not change.
     */
    public void addImagePath(List<String> ivPathList, String path) {
        this.ivPathList = ivPathList;
        if (!selectIvPathList.contains(path)) {
            // 如果未超出最大个数
            if (selectIvPathList.size() < maxSelectNum) {
                selectIvPathList.add(path);
                systemIvListener.systemIvSelectChange(selectIvPathList.size());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ivPathList.size();
    }

    @Override
    public Object getItem(int position) {
        return ivPathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_system_iv, null);
            holder.cameraLayout = convertView.findViewById(R.id.i_system_iv_camera_ll);
            holder.imageLayout = convertView.findViewById(R.id.i_system_iv_image_rl);
            holder.thumbnailImageView = convertView.findViewById(R.id.i_system_iv_thumbnail_img);
            holder.videoDurationTextView = convertView.findViewById(R.id.i_system_iv_video_duration_txt);
            holder.maskView = convertView.findViewById(R.id.i_system_iv_mask_view);
            holder.numberTextView = convertView.findViewById(R.id.i_system_iv_number_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = ivPathList.get(position);

        // The camera cell hides the image layout and skips the thumbnail, duration and number
        // setup.
        if (SystemIvActivity.CAMERA_TAG.equals(path)) {
            holder.cameraLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.cameraLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);

            app.loaderThumbnail(path, holder.thumbnailImageView);

            if (type == SystemIvActivity.TYPE_VIDEO) {
                holder.videoDurationTextView.setVisibility(View.VISIBLE);
                // The duration is divided by 1000 with integer division before formatting, so a
                // value of 65400 becomes 65.
                long videoDuration = VideoHandler.getLocalVideoDuration(path);
                holder.videoDurationTextView.setText(TimeHandler.formatVideoDuration(videoDuration / 1000));
            } else {
                holder.videoDurationTextView.setVisibility(View.GONE);
            }

            if (mode == SystemIvActivity.MODE_MULTIPLE) {
                holder.numberTextView.setVisibility(View.VISIBLE);
                // The index is the position in pick order, so with picks [a, b, c] path c shows
                // "3". An unselected path shows an empty number on the normal background, with no
                // mask.
                int index = getImgPathIndex(path);
                if (index >= 0) {
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.numberTextView.setBackgroundResource(R.drawable.gridview_number_selected_bg);
                    holder.numberTextView.setText(String.valueOf(index + 1));
                } else {
                    holder.maskView.setVisibility(View.GONE);
                    holder.numberTextView.setBackgroundResource(R.drawable.gridview_number_normal_bg);
                    holder.numberTextView.setText("");
                }
            } else {
                holder.maskView.setVisibility(View.GONE);
                holder.numberTextView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Linear search through the selection using equals; it returns -1 when the path is absent or
     * nothing is selected.
     */
    private int getImgPathIndex(String imgPath) {
        if (selectIvPathList != null && selectIvPathList.size() > 0) {
            for (int i = 0; i < selectIvPathList.size(); i++) {
                if (selectIvPathList.get(i).equals(imgPath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class ViewHolder {
        public LinearLayout cameraLayout;
        public RelativeLayout imageLayout;
        public ImageView thumbnailImageView;
        public TextView videoDurationTextView;
        public View maskView;
        public TextView numberTextView;
    }
}
