/*
 * Keeps an ordered list of URI handlers and returns the first one whose matchCode accepts a URI,
 * so registration order decides which handler wins when two match the same path.
 */
package com.melvaren.lib.modservice.providers;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Uri处理者注册中心
 *
 */
public class HandlerRegistry {

    /**
     * Created on the first add; null means nothing has been registered.
     */
    private List<UriHandler> handlers;

    /**
     * 新增处理者
     * @param handler 处理者
     */
    public void addHandler(UriHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }

        handlers.add(handler);
    }

    /**
     * 查找能处理当前Uri对应请求的Handler对象
     * @param uri uri
     * @return Handler对象
     */
    public UriHandler findHandler(Uri uri) {
        if (handlers == null) {
            return null;
        }

        int length = handlers.size();
        for (int i = 0; i < length; i++) {
            UriHandler handler = handlers.get(i);
            // NO_MATCH is -1, so a handler returning any other code, including 0, claims the URI.
            if (handler.matchCode(uri) != UriMatcher.NO_MATCH) {
                return handler;
            }
        }
        return null;
    }
}
