/*
 * Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login), not served by any
 * registry: the answer of LoginBusiness.login.
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
