/*
 * Two constants, each pairing an int code (ALL 0, SELF 1) with a string resource id for its
 * display name.
 */
package com.zalvolio.wyh.model.post;

import com.zalvolio.wyh.R;

public enum  PostShow {
    ALL(0, R.string.post_show_all),
    SELF(1, R.string.post_show_self);

    private int code;
    private int nameRes;

    PostShow(int code, int nameRes){
        this.code = code;
        this.nameRes = nameRes;
    };

    public int getCode(){
        return code;
    }

    public int getNameRes(){
        return nameRes;
    }
}
