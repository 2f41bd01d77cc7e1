package com.zalvolio.wyh.model.user;

/**
 * Answer of login; access_token is kept by the application for later calls.
 */
public class AccessToken {
    /**
     * Sent along with later calls.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
