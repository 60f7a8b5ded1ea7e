/*
 * Stand-in for hdx.HdxUtil, the goodchip device's power control (not served by any registry):
 * there is no such device here, so a call only records the level asked for.
 */
package hdx;

import android.util.Log;

public class HdxUtil {

    private static int v12Power;

    /**
     * 打开(1)或关闭(0)12V电源(钱箱)
     */
    public static void SetV12Power(int on) {
        v12Power = on;
        Log.d("HdxUtil", "SetV12Power " + on);
    }
}
