/*
 * Pairs a page of received reviews with row_count, which is held as a String. list is null until
 * setList runs, so readers check it before looping.
 */
package com.zalvolio.wyh.model.message;

import java.util.List;

/**
 * One page of received reviews.
 */
public class MessageReviewListData {
    private List<MessageReview> list;
    private String row_count;

    public List<MessageReview> getList() {
        return list;
    }

    public void setList(List<MessageReview> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }
}
