package com.melvaren.app.config;

public final class AppConfig {

    /**
     * true: 开发者模式
     * false: 生产环境
     */
    public static final Boolean DEBUG = false;

}
