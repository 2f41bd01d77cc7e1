/*
 * Holds a province's id and name together with its cities in list. list stays null until setList
 * is called, so callers check it before iterating.
 */
package com.zalvolio.wyh.model.common;

import java.util.List;

/**
 * One province of the area list with its cities.
 */
public class Province {
    private int id;
    private String name;
    private List<City> list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getList() {
        return list;
    }

    public void setList(List<City> list) {
        this.list = list;
    }
}
