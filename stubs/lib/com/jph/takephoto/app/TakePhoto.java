/*
 * Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry): takes or
 * picks a photo and reports the result. Only the members the app calls.
 */
package com.jph.takephoto.app;

import android.content.Intent;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /**
     * 处理拍照/选取照片界面返回的结果
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
