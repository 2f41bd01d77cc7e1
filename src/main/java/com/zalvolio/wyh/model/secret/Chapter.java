/*
 * A plain holder for one lesson within a course, read and written through getter and setter pairs
 * that store values unchecked.
 */
package com.zalvolio.wyh.model.secret;

/**
 * One lesson of a course; status is "1" once the user has learned it, else "0".
 */
public class Chapter {
    private String id;
    private String chapter_name;
    private String chapter_title;
    /**
     * chapter_video and chapter_time are kept as text exactly as they are set, and nothing here
     * parses them.
     */
    private String chapter_video;
    private String chapter_time;
    /**
     * status is text, so a learned check reads "1".equals(status). That form also returns false
     * without throwing when status is null.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public void setChapter_title(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    public String getChapter_video() {
        return chapter_video;
    }

    public void setChapter_video(String chapter_video) {
        this.chapter_video = chapter_video;
    }

    public String getChapter_time() {
        return chapter_time;
    }

    public void setChapter_time(String chapter_time) {
        this.chapter_time = chapter_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
