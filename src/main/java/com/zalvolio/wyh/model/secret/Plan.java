package com.zalvolio.wyh.model.secret;

/**
 * A joined course: id is the course id, ysum the lessons learned and snum the lessons in all.
 */
public class Plan {
    private String id;
    private String course_title;
    /**
     * Both counts are strings. Progress is ysum / snum, e.g. "3" and "10" give 3 of 10 (30%).
     * Guard against snum "0" before dividing.
     */
    private String ysum;
    private String snum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getYsum() {
        return ysum;
    }

    public void setYsum(String ysum) {
        this.ysum = ysum;
    }

    public String getSnum() {
        return snum;
    }

    public void setSnum(String snum) {
        this.snum = snum;
    }
}
