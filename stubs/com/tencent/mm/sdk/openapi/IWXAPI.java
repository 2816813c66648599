/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry).
 * Only the members the app's WeixinShareTool calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Records the app id with this API object. */
    boolean registerApp(String appId);

    /** Whether the WeChat client is installed on this device. */
    boolean isWXAppInstalled();

    /** Whether the installed WeChat client can take shares from this app. */
    boolean isWXAppSupportAPI();
}
