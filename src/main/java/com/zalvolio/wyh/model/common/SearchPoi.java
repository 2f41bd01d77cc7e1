package com.zalvolio.wyh.model.common;

import java.io.Serializable;

/**
 * A place the user can pick for a post. type 0 is the "don't show position" row (id "0"),
 * type 1 a point found by the nearby search. Returned to the post screen as the
 * "search_pio_item" extra.
 */
public class SearchPoi implements Serializable {
    /**
     * Test type, not id or coordinates, to tell the no-position row apart.
     */
    private int type;
    private String id;
    private String snippet;
    private String address;
    private double latitude;
    private double longitude;

    /**
     * There are no setters; all fields are set once here. They are all primitives or strings, so
     * the object can travel as a Serializable extra.
     */
    public SearchPoi(int type, String id, String snippet, String address, double latitude, double longitude) {
        this.type = type;
        this.id = id;
        this.snippet = snippet;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
