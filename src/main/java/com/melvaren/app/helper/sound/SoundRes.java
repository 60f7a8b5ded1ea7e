/*
 * Gives SoundPlayer the raw resource id of the scan sound.
 */
package com.melvaren.app.helper.sound;

import com.melvaren.app.cashRegister.pad.R;

/**
 * 描述：声音的资源id
 */
public class SoundRes {

    /**
     * 获取扫码的声音资源文件
     *
     * @return 声音资源文件的id
     */
    public static int getScanSoundRes() {
        return R.raw.scan_qr_code_sound;
    }
}
