/*
 * Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login), not served by any
 * registry: the signed-in account as the app reads it (public fields).
 */
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userPhone;
    public String userNick;
    /** "" when the account has no e-mail. */
    public String userEmail;
}
