package com.weltetro.zhzj.family.bean;

/**
 * One permission row to update, sent as {"id","statusid"} in {"homeUserRooms":[...]} and
 * {"homeUserDevices":[...]}. Boxed fields, so Gson writes only what was set.
 */
public class HomeUserHome {

    private Integer id;
    private Integer statusid;

    public void setId(int id) {
        this.id = id;
    }

    public void setStatusid(int statusid) {
        this.statusid = statusid;
    }
}
