/*
 * Builds, once at class load, a shared Api descriptor named "Auth.PROXY_API" from a client key and
 * a client factory, alongside one shared ProxyHelper.
 */
package app.core;

public abstract class AuthApi2 {

    /** 代理API实例 */
    public static final com.google.android.gms.common.api.Api PROXY_API;

    /** 代理助手实例 */
    public static final ProxyHelper PROXY_HELPER;

    static {
        ProxyClientFactory clientFactory = new ProxyClientFactory();
        ProxyClientKey clientKey = new ProxyClientKey(3);

        com.google.android.gms.common.api.Api proxyClient = new com.google.android.gms.common.api.Api("Auth.PROXY_API", clientKey, clientFactory);
        PROXY_API = proxyClient;

        PROXY_HELPER = new ProxyHelper();
    }
}
