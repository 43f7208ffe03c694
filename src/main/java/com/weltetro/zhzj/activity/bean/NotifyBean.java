package com.weltetro.zhzj.activity.bean;

/**
 * A notice of the message center (/message/center/record/query, data.data[]).
 */
public class NotifyBean {

    private Long id;
    private long gmtCreate;
    private long gmtModified;
    private String appKey;
    private String title;
    private String body;
    private String messageType;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Creation time in epoch milliseconds.
     */
    public long getGmtCreate() {
        return gmtCreate;
    }
}
