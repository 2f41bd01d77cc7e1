/*
 * Two constants with int codes: IMAGE is 1, VIDEO is 2.
 */
package com.zalvolio.wyh.model.post;

public enum PostType {
    IMAGE(1),
    VIDEO(2);

    private int code;

    PostType(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
