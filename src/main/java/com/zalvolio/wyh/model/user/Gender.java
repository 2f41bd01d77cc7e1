/*
 * Two constants pairing a string code, "1" or "2", with a string resource id for the display name.
 */
package com.zalvolio.wyh.model.user;

import com.zalvolio.wyh.R;

public enum Gender {
    MALE("1", R.string.male),
    FEMALE("2", R.string.female);

    private String code;
    private int nameRes;

    Gender(String code, int nameRes) {
        this.code = code;
        this.nameRes = nameRes;
    }

    public String getCode() {
        return code;
    }

    public int getNameRes() {
        return nameRes;
    }
}
