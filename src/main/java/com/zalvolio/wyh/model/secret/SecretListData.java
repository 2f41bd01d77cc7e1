/*
 * Pairs a page of courses with row_count, which is held as a String. list stays null until setList
 * runs, so readers check it before looping.
 */
package com.zalvolio.wyh.model.secret;

import java.util.List;

/**
 * One page of courses.
 */
public class SecretListData {
    private List<Secret> list;
    private String row_count;

    public List<Secret> getList() {
        return list;
    }

    public void setList(List<Secret> list) {
        this.list = list;
    }

    public String getRow_count() {
        return row_count;
    }

    public void setRow_count(String row_count) {
        this.row_count = row_count;
    }
}
