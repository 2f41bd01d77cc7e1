/*
 * Getter and setter pairs with no checks or conversion. Only String and String[] fields are
 * declared, so Java serialization covers the whole object without custom code, and the object
 * carries every post field a screen reads.
 */
package com.zalvolio.wyh.model.post;

import java.io.Serializable;

/**
 * A community post. url holds the image URLs, or the video URL first when is_type is "2".
 * is_follow is "1" followed, "0" not, "2" the viewer's own post. Ids, counts, flags and
 * coordinates are strings. Passed between screens as the "post_item" extra.
 */
public class Post implements Serializable {
    private String id;
    private String uid;
    private String nickname;
    private String avatar_url;
    private String addtime;
    private String content;
    private String cat_name;
    private String address;
    /**
     * url is stored and returned by reference. When is_type is "2", index 0 is read as the video,
     * so code that reorders the array changes which entry is taken as the video.
     */
    private String[] url;
    /**
     * is_type is text, so checks must use "2".equals(...) rather than == or a parsed number.
     */
    private String is_type;
    /**
     * is_follow has three values, not two. A plain "1" test therefore treats the viewer's own post
     * ("2") the same as a post that is not followed.
     */
    private String is_follow;
    /**
     * is_thumbsUp and thump_up each keep their own spelling. Renaming either one also renames the
     * getter and setter that callers use.
     */
    private String is_thumbsUp;
    private String thump_up;
    private String comment_num;
    private String my_fans;
    /**
     * latitude and longitude are strings, so they must be parsed before any numeric use.
     * Double.parseDouble throws on null or empty text.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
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

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String getIs_type() {
        return is_type;
    }

    public void setIs_type(String is_type) {
        this.is_type = is_type;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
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

    public String getMy_fans() {
        return my_fans;
    }

    public void setMy_fans(String my_fans) {
        this.my_fans = my_fans;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
