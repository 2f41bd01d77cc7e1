/*
 * A plain holder for one article, with a getter and setter per field and no checks or conversion.
 */
package com.zalvolio.wyh.model.article;

/**
 * An article; content (HTML) is filled only by the detail call.
 */
public class Article {
    private String id;
    private String title;
    /**
     * addtime is kept as the text it arrives as, and nothing here parses it as a date.
     */
    private String addtime;
    private String content;
    /**
     * Every field, including thump_up and comment_num, is a String, so a caller must parse any
     * number before doing arithmetic with it.
     */
    private String is_thumbsUp;
    private String thump_up;
    private String comment_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_thumbsUp() {
        return is_thumbsUp;
    }

    public void setIs_thumbsUp(String is_thumbsUp) {
        this.is_thumbsUp = is_thumbsUp;
    }

    public String getThump_up() {
        return thump_up;
    }

    public void setThump_up(String thump_up) {
        this.thump_up = thump_up;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }
}
