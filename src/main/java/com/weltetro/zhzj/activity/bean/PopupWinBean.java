/*
 * Pairs an int image value with item text, both fixed at construction.
 */
package com.weltetro.zhzj.activity.bean;

public class PopupWinBean {

    private int imageUrl;
    private String itemString;

    public PopupWinBean(int imageUrl, String itemString) {
        this.imageUrl = imageUrl;
        this.itemString = itemString;
    }

}
