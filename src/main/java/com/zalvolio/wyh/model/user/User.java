/*
 * A plain Serializable holder for the profile, with getter and setter pairs that store values
 * unchecked. Every field is a String, so Java serialization covers the whole object without custom
 * code. Province and city each keep an id and a name that are set separately, and nothing here
 * keeps the id and the name in step.
 */
package com.zalvolio.wyh.model.user;

import java.io.Serializable;

/**
 * Profile of the logged-in user. Counts are strings as the server sends them; sex is a
 * Gender code ("1" or "2"). Passed between screens as the "user_item" extra.
 */
public class User implements Serializable {
    /**
     * avatar_url is kept as given, and nothing checks that it is a URL.
     */
    private String avatar_url;
    private String nickname;
    private String introduction;
    /**
     * sex is text, so a check compares it with "1" or "2" using equals. Any other value, including
     * null, matches neither.
     */
    private String sex;
    private String province_id;
    private String province;
    private String city_id;
    private String city;
    /**
     * The my_ counters are stored exactly as given. A screen that shows them raw shows whatever
     * text arrived, and code that adds to them must parse them first.
     */
    private String my_post;
    private String my_attention;
    private String my_fans;
    private String my_thumbs_up;
    private String my_comment;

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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMy_post() {
        return my_post;
    }

    public void setMy_post(String my_post) {
        this.my_post = my_post;
    }

    public String getMy_attention() {
        return my_attention;
    }

    public void setMy_attention(String my_attention) {
        this.my_attention = my_attention;
    }

    public String getMy_fans() {
        return my_fans;
    }

    public void setMy_fans(String my_fans) {
        this.my_fans = my_fans;
    }

    public String getMy_thumbs_up() {
        return my_thumbs_up;
    }

    public void setMy_thumbs_up(String my_thumbs_up) {
        this.my_thumbs_up = my_thumbs_up;
    }

    public String getMy_comment() {
        return my_comment;
    }

    public void setMy_comment(String my_comment) {
        this.my_comment = my_comment;
    }
}
