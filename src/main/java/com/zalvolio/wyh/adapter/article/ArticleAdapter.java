/*
 * Binds a list of Article objects to list rows that show the title, the formatted add time, the
 * like state and count, and the comment count. getView reuses rows through a ViewHolder stored as
 * the view's tag, so each inflated row looks up its four TextViews once. Like taps go back to the
 * supplied ArticleListener by position. Comment taps open ArticleDetailActivity for that article
 * directly. refresh swaps in a new list and redraws; the list must not be null, because getCount
 * reads its size.
 */
package com.zalvolio.wyh.adapter.article;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.activity.article.ArticleDetailActivity;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.listener.ArticleListener;
import com.zalvolio.wyh.model.article.Article;
import com.zalvolio.wyh.util.StringUtil;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Application cast from the activity's application; it draws each row's like icon and count.
     */
    private WYHApplication app;
    private LayoutInflater layoutInflater;
    private List<Article> articleList;

    private ArticleListener articleListener;

    public ArticleAdapter(Activity activity, List<Article> articleList, ArticleListener articleListener) {
        this.activity = activity;
        app = (WYHApplication) activity.getApplication();
        layoutInflater = LayoutInflater.from(activity);
        this.articleList = articleList;
        this.articleListener = articleListener;
    }

    /**
     * Replaces the list reference instead of copying into the old list, then asks the attached
     * list view to rebind its visible rows.
     */
    public void refresh(List<Article> articleList) {
        this.articleList = articleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Object getItem(int position) {
        return articleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not stay with an article across a refresh that
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached as the tag; otherwise the holder from an earlier inflate is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_article, null);
            holder.titleTextView = convertView.findViewById(R.id.i_article_title_txt);
            holder.timeTextView = convertView.findViewById(R.id.i_article_time_txt);
            holder.likeTextView = convertView.findViewById(R.id.i_article_like_txt);
            holder.commentTextView = convertView.findViewById(R.id.i_article_comment_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Article article = articleList.get(position);

        holder.titleTextView.setText(ValueHandler.unEmpty(article.getTitle(), activity
                .getString(R.string.empty_value)));
        holder.timeTextView.setText(TimeHandler.formatAddTime(article.getAddtime()));

        // The like count arrives as a string and is converted with StringUtil.strToInt before the
        // application sets the like view.
        app.setLikeView(holder.likeTextView, article.getIs_thumbsUp(), StringUtil.strToInt(article
                .getThump_up()));

        // New listeners are attached on every bind because a recycled row may have shown a
        // different position before.
        holder.likeTextView.setOnClickListener(new LikeClickListener(position));

        holder.commentTextView.setText(ValueHandler.unEmpty(article.getComment_num(), "0"));
        holder.commentTextView.setOnClickListener(new CommentClickListener(position));

        return convertView;
    }

    private class ViewHolder {
        public TextView titleTextView;
        public TextView timeTextView;
        public TextView likeTextView;
        public TextView commentTextView;
    }

    /**
     * Carries the position bound at getView time; if no ArticleListener was supplied, the tap does
     * nothing.
     */
    private class LikeClickListener implements View.OnClickListener {
        private int position;

        public LikeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (articleListener != null) {
                articleListener.onArticleLike(position);
            }
        }
    }

    private class CommentClickListener implements View.OnClickListener {
        private int position;

        public CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The article is looked up when the tap happens, so after a refresh the stored
            // position indexes the current list. The detail screen opens with the article id and
            // the review type.
            Article article = articleList.get(position);
            if (article != null) {
                Intent intent = new Intent(activity, ArticleDetailActivity.class);
                intent.putExtra(Constants.EXTRA_ARTICLE_ID, article.getId());
                intent.putExtra(Constants.EXTRA_ARTICLE_DETAIL_TYPE, ArticleDetailActivity.TYPE_REVIEW);
                activity.startActivity(intent);
            }
        }
    }
}
