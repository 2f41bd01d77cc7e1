/*
 * A plain holder for one course, with getter and setter pairs and no checks. Values that look
 * numeric, such as sum and sign_num, are Strings and must be parsed before arithmetic.
 */
package com.zalvolio.wyh.model.secret;

import java.util.List;

/**
 * A video course. is_plan is "1" when the user has joined it as a plan; chapter is filled
 * only by the detail call.
 */
public class Secret {
    private String id;
    private String course_title;
    /**
     * course_image is stored as given, and nothing here checks that it is a URL.
     */
    private String course_image;
    private String course_cat;
    private String course_intr;
    private String sum;
    private String time;
    private String sign_num;
    /**
     * is_plan is compared as text. "1".equals(is_plan) is the joined test, and it returns false
     * without throwing when is_plan is null.
     */
    private String is_plan;
    /**
     * chapter is returned by reference, so adding to or sorting the list from getChapter changes
     * this course. Callers must null-check it before iterating.
     */
    private List<Chapter> chapter;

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

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getCourse_cat() {
        return course_cat;
    }

    public void setCourse_cat(String course_cat) {
        this.course_cat = course_cat;
    }

    public String getCourse_intr() {
        return course_intr;
    }

    public void setCourse_intr(String course_intr) {
        this.course_intr = course_intr;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign_num() {
        return sign_num;
    }

    public void setSign_num(String sign_num) {
        this.sign_num = sign_num;
    }

    public String getIs_plan() {
        return is_plan;
    }

    public void setIs_plan(String is_plan) {
        this.is_plan = is_plan;
    }

    public List<Chapter> getChapter() {
        return chapter;
    }

    public void setChapter(List<Chapter> chapter) {
        this.chapter = chapter;
    }
}
