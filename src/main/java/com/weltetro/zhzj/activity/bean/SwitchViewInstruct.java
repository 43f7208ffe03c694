package com.weltetro.zhzj.activity.bean;

/**
 * A set-property result handed to the room page's handler: the id of the tapped icon and the value
 * that was set, so the icon can be swapped.
 */
public class SwitchViewInstruct {
    private int viewId;
    private int value;

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
