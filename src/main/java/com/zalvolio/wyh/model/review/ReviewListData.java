package com.zalvolio.wyh.model.review;

import java.util.List;

/**
 * One page of reviews or replies; commentNum is the review total shown in the title.
 */
public class ReviewListData {
    private List<Review> list;
    /**
     * Total rows for paging.
     */
    private String row_count;
    /**
     * This is kept apart from row_count. The title shows this value rather than the size of the
     * loaded list.
     */
    private String commentNum;

    public List<Review> getList() {
        return list;
    }

    public void setList(List<Review> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
