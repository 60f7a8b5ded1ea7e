/*
 * Opens a cash drawer by writing the character 1 to a sysfs control file. An IOException is
 * printed and not rethrown, so the caller cannot tell whether the drawer opened.
 */
package com.melvaren.app.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CashBoxUtils {

    public static void openCashBox() {
        String openDoorPath = File.separator + "sys" + File.separator + "class" + File.separator + "misc" + File.separator + "cashbox" + File.separator + "open_channel";

        // Declared outside the try so the finally block can close it. It stays null if opening the
        // path throws, for example when the file is absent.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(openDoorPath);
            outputStream.write("1".getBytes());
            outputStream.flush();
            Log.d("PayCashFragment", "向文件 /sys/class/misc/cashbox/open_channel 写入1成功");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
