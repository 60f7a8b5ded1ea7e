/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): the
 * location client. There is no location service here, so no fix is ever reported; a client only
 * keeps its listeners until it is stopped.
 */
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final List<AMapLocationListener> listeners = new ArrayList<>();

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listeners.clear();
    }
}
