/*
 * A plain holder for one received like, with a getter and setter per field and no validation.
 * posts_id links the entry to the liked post.
 */
package com.zalvolio.wyh.model.message;

/**
 * A like another user gave one of the user's posts: the liker, the time, and the post's text
 * and media.
 */
public class MessageLike {
    private String avatar_url;
    private String nickname;
    /**
     * addtime is kept as text, and nothing here parses it.
     */
    private String addtime;
    private String content;
    /**
     * url is stored and returned as the same array reference, so changing an element through
     * getUrl also changes this object.
     */
    private String[] url;
    private String posts_id;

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

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String getPosts_id() {
        return posts_id;
    }

    public void setPosts_id(String posts_id) {
        this.posts_id = posts_id;
    }
}
