/*
 * Holds only a list of plans, with no row_count. list stays null until setList runs.
 */
package com.zalvolio.wyh.model.secret;

import java.util.List;

/**
 * One page of plans.
 */
public class PlantListData {
    private List<Plan> list;

    public List<Plan> getList() {
        return list;
    }

    public void setList(List<Plan> list) {
        this.list = list;
    }
}
