/*
 * Pairs a page's article list with row_count, which is kept as a String. list stays null until
 * setList is called.
 */
package com.zalvolio.wyh.model.article;

import java.util.List;

/**
 * One page of articles.
 */
public class ArticleListData {
    private List<Article> list;
    private String row_count;

    public List<Article> getList() {
        return list;
    }

    public void setList(List<Article> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }
}
