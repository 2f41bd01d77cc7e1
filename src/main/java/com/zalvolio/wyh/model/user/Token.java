package com.zalvolio.wyh.model.user;

/**
 * Answer of getToken; the token is sent along with the captcha request.
 */
public class Token {
    /**
     * Needed for the captcha request.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
