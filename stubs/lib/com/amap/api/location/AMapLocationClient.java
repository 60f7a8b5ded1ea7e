/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): the
 * location client. There is no location service here, so no fix is ever reported; a client only
 * keeps its listeners until it is stopped.
 */
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final List<AMapLocationListener> listeners = new ArrayList<>();

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        listeners.add(listener);
    }

    /** Starts locating; with no location service here, no fix ever arrives. */
    public void startLocation() {
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listeners.clear();
    }
}
