/*
 * Feeds an array of picture URLs to a grid, one item_post_image_grid cell per URL, and loads each
 * cell's thumbnail through the application object. PostAdapter creates one of these for each post
 * with four or more images, and uses the grid position as the image index.
 */
package com.zalvolio.wyh.adapter.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;

/**
 * 朋友圈图片
 */
public class PostImageGridAdapter extends BaseAdapter{
    private WYHApplication app;
    private Activity activity;
    private LayoutInflater layoutInflater;

    /**
     * Must be non-null, since getCount returns its length directly.
     */
    private String[] picUrlArray;

    public PostImageGridAdapter(Activity activity, String[] picUrlArray) {
        this.app = (WYHApplication)activity.getApplication();
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.picUrlArray = picUrlArray;
    }

    /**
     * The array is replaced by reference and observers are notified so the cells rebind.
     */
    public void refresh(String[] picUrlArray){
        this.picUrlArray = picUrlArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picUrlArray.length;
    }

    @Override
    public Object getItem(int i) {
        return picUrlArray[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The ImageView is inflated and looked up only for a new cell; reused cells read it from
        // the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_post_image_grid, null);
            viewHolder.imageView = convertView.findViewById(R.id.i_post_image_grid_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        String picUrl = picUrlArray[i];

        // Every bind reloads the thumbnail, so a recycled cell switches to its new URL.
        app.loaderThumbnail(picUrl, viewHolder.imageView);
        return convertView;
    }

    private class ViewHolder{
        public ImageView imageView;
    }
}
