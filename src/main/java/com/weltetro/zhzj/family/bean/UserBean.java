/*
 * Only userid and username can be read back; the other four fields have no getters, so code
 * outside the class can't reach them.
 */
package com.weltetro.zhzj.family.bean;

/**
 * A vendor user as homeuser/findid answers it: {"userid":1,"phone":"...","username":"...",...}.
 */
public class UserBean {

    private int userid;
    private String phone;
    private String username;
    private String email;
    private String appkey;
    private String createtime;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
