package com.melvaren.useragent.request;

/**
 * 服务器地址与客户端信息。
 * <p>
 * 三个服务: passport(账号)、sync(店铺、成员、设备授权和店铺数据)、finance(微信支付)。
 * 地址有正式服务器和测试服务器两套, 由 {@link #useTestServers(boolean)} 选择。
 * <p>
 * 设置了系统属性 {@value #SERVER_PROPERTY}(例如 http://127.0.0.1:8080/)时, 无论选择哪一套,
 * 所有地址都指向该服务器: &lt;mmr.server&gt;passport/、sync/、finance/ (测试用的替身服务器)。
 */
public class ApiConfig {

    /**
     * 指向另一台服务器(替身服务器)的设置: 系统属性名
     */
    public static final String SERVER_PROPERTY = "mmr.server";

    private static final String[] RELEASE_SERVERS = {
            "http://passport.shop.example/", "http://sync.shop.example/", "http://shop.example/"};
    private static final String[] TEST_SERVERS = {
            "http://203.0.113.9:8088/passport/", "http://203.0.113.9:8088/sync/", "http://203.0.113.9:8088/paycenter/"};

    public static String passportBaseUrl;
    public static String syncBaseUrl;
    public static String financeBaseUrl;
    /**
     * 网页(如开通微信支付)所在的地址
     */
    public static String BASE_URL;

    /**
     * 创建店铺时所属的应用范围
     */
    public static String appScope = "mmr";

    static String deviceId = "";
    static String appVersion = "";
    static String channel = "";
    static String bookHost = "";

    private static boolean testServers = false;

    static {
        useTestServers(false);
    }

    /**
     * 客户端信息, 每个请求都会带上
     */
    public static void setClientInfo(String deviceId, String appVersion, String channel) {
        ApiConfig.deviceId = deviceId == null ? "" : deviceId;
        ApiConfig.appVersion = appVersion == null ? "" : appVersion;
        ApiConfig.channel = channel == null ? "" : channel;
    }

    /**
     * 选择正式服务器或测试服务器; 设置了 {@value #SERVER_PROPERTY} 时一律使用该服务器
     */
    public static void useTestServers(boolean use) {
        testServers = use;
        String[] servers = use ? TEST_SERVERS : RELEASE_SERVERS;
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            if (!server.endsWith("/")) {
                server = server + "/";
            }
            servers = new String[]{server + "passport/", server + "sync/", server + "finance/"};
        }
        passportBaseUrl = servers[0];
        syncBaseUrl = servers[1];
        financeBaseUrl = servers[2];
        BASE_URL = financeBaseUrl;
    }

    public static boolean isTestEnvironment() {
        return testServers;
    }

    /**
     * 开发者模式下创建的店铺单独归类
     */
    public static void setAppScope(Boolean debug) {
        appScope = debug != null && debug ? "mmr-debug" : "mmr";
    }

    /**
     * 当前店铺所在的主机(内网地址), 随请求带上
     */
    public static void setUserAgent(String interHost) {
        bookHost = interHost == null ? "" : interHost;
    }

    /**
     * 其他写死在页面里的服务地址: 设置了 {@value #SERVER_PROPERTY} 时换成该服务器上的同一路径
     */
    public static String locate(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return (server.endsWith("/") ? server : server + "/") + (path < 0 ? "" : url.substring(path + 1));
    }
}
