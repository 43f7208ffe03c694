/*
 * Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login), not served by any
 * registry: the answer of LoginBusiness.logout.
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
