package com.weltetro.zhzj.family.bean;

/**
 * Answer of the image upload: {"status":true,"url":"http..."}. status true means stored at url.
 */
public class ImageBean {

    private boolean status;
    private String url;

    public boolean isStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
