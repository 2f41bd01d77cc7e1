/*
 * A Serializable holder for a review or a reply, using getter and setter pairs. Its String fields
 * need no custom serialization code.
 */
package com.zalvolio.wyh.model.review;

import java.io.Serializable;

/**
 * A review on a post or article, or a reply to a review. Passed to the reply screen as the
 * "review_item" extra.
 */
public class Review implements Serializable {
    /**
     * id is a String, so ids must be compared with equals, not ==.
     */
    private String id;
    private String avatar_url;
    private String nickname;
    private String content;
    private String addtime;
    /**
     * replyNumber is camelCase, unlike the snake_case fields around it, and is kept as a String,
     * so it must be parsed before any arithmetic.
     */
    private String replyNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getReplyNumber() {
        return replyNumber;
    }

    public void setReplyNumber(String replyNumber) {
        this.replyNumber = replyNumber;
    }
}
