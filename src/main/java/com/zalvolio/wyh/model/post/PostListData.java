package com.zalvolio.wyh.model.post;

import java.util.List;

/**
 * One page of posts; row_count is the total number of rows.
 */
public class PostListData {
    private List<Post> list;
    /**
     * The total arrives as a string; parse it before comparing it with loaded rows.
     */
    private String row_count;

    public List<Post> getList() {
        return list;
    }

    public void setList(List<Post> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }
}
