package com.melvaren.useragent.server;

import com.melvaren.useragent.request.ApiConfig;

/**
 * 服务器环境: 公有云(正式服务器)或私有云(测试服务器), 切换的是 {@link ApiConfig} 的地址。
 */
public class ServerConfig {

    public static boolean isPrivateCloud() {
        return ApiConfig.isTestEnvironment();
    }

    public static void setPrivateCloud(boolean privateCloud) {
        ApiConfig.useTestServers(privateCloud);
    }

    /**
     * 是否连接的是测试服务器(私有云)
     */
    public static boolean isDebug() {
        return isPrivateCloud();
    }
}
