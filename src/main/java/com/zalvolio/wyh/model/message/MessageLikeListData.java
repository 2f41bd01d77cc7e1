/*
 * Pairs a page of likes with row_count, which is held as a String. Both stay null until their
 * setters run, so readers check list before iterating.
 */
package com.zalvolio.wyh.model.message;

import java.util.List;

/**
 * One page of received likes.
 */
public class MessageLikeListData {
    private List<MessageLike> list;
    private String row_count;

    public List<MessageLike> getList() {
        return list;
    }

    public void setList(List<MessageLike> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }
}
