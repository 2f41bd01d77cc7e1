/*
 * Shows chosen image paths in a grid, plus an extra "add" cell that is represented by an ADD_KEY
 * entry in the path list itself. checkAdd appends that entry to the caller's own list, at
 * construction and on every refresh, while the count is below DefConfig.IMAGE_MAX_SELECT_NUM. As a
 * result the list the caller holds grows by one. getView renders either the add cell or a
 * thumbnail through the application's loader. Each cell's delete button reports its position to
 * the ImageGridListener.
 */
package com.zalvolio.wyh.adapter.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.listener.ImageGridListener;

import java.util.List;

public class ImageSelectGridAdapter extends BaseAdapter {
    private Activity activity;
    private WYHApplication app;
    private LayoutInflater layoutInflater;
    private List<String> imagePathList;

    /**
     * Sentinel value stored among the real paths to mark the add cell, so getCount and positions
     * include it.
     */
    public static final String ADD_KEY = "ADD";

    private ImageGridListener imageGridListener;

    public ImageSelectGridAdapter(Activity activity, List<String> imagePathList, ImageGridListener
            imageGridListener) {
        app = (WYHApplication) activity.getApplication();
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        this.imagePathList = imagePathList;
        this.imageGridListener = imageGridListener;
        checkAdd();
    }

    public void refresh(List<String> imagePathList) {
        this.imagePathList = imagePathList;
        checkAdd();
        notifyDataSetChanged();
    }

    /**
     * If the limit were 9 and the list held 3 paths, ADD is appended to make 4 entries. A later
     * call finds ADD already present and adds nothing. A null list is left untouched.
     */
    private void checkAdd() {
        // 图片少于8张，且imagePathList不包含add值
        if (imagePathList != null && imagePathList.size() < DefConfig.IMAGE_MAX_SELECT_NUM && !imagePathList.contains
                (ADD_KEY)) {
            imagePathList.add(ADD_KEY);
        }
    }

    @Override
    public int getCount() {
        return imagePathList.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePathList.get(position);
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
            convertView = layoutInflater.inflate(R.layout.item_image_select, null);
            holder.addLayout = convertView.findViewById(R.id.i_image_select_add_ll);
            holder.ImageLayout = convertView.findViewById(R.id.i_image_select_image_rl);
            holder.imageView = convertView.findViewById(R.id.i_image_select_img);
            holder.delImageButton = convertView.findViewById(R.id.i_image_select_del_imgBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String imagePath = imagePathList.get(position);

        // A recycled cell may have shown either kind before, so the visibility of both layouts is
        // set on every bind.
        if (ADD_KEY.equals(imagePath)) {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.ImageLayout.setVisibility(View.GONE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
            holder.ImageLayout.setVisibility(View.VISIBLE);
            app.loaderThumbnail(imagePath, holder.imageView);
        }

        // The listener captures the bound position and passes it to imageGridListener.deleteImage;
        // the adapter does not change its list here.
        holder.delImageButton.setOnClickListener(new DeleteOnClickListener(position));

        return convertView;
    }

    private class ViewHolder {
        public LinearLayout addLayout;
        public RelativeLayout ImageLayout;
        public ImageView imageView;
        public ImageButton delImageButton;
    }

    private class DeleteOnClickListener implements View.OnClickListener {
        private int position;

        public DeleteOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            imageGridListener.deleteImage(position);
        }
    }
}
