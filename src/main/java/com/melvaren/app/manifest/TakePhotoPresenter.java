/*
 * Connects the TakePhoto library to a file-action view so that captured or picked images can be
 * shown, shared or imported. handleActivityResult records the request code and passes the result
 * to a lazily created TakePhoto instance. The instance is wrapped in a permission-checking proxy
 * that calls invoke(). takeSuccess then uses the recorded request code to choose what to do with
 * the image path. Failures are reported to the view as messages. Every view call is skipped after
 * release().
 */
package com.melvaren.app.manifest;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.PhotoPresenter;
import com.melvaren.app.view.FileActionView;
import com.melvaren.lib.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 拍照/选取照片功能实现
 */
public class TakePhotoPresenter extends BasePresenter implements TakePhoto.TakeResultListener, InvokeListener,
        PhotoPresenter {

    private FileActionView view;
    private InvokeParam pendingParam;
    private TakePhoto takePhoto;
    /**
     * Name of the app's directory, read from string resources; used as the parent folder for
     * imported image copies.
     */
    private final String appDir;
    /**
     * Stays -1 until an activity result arrives, and no branch in takeSuccess matches that value.
     */
    private int requestCode = -1;

    public TakePhotoPresenter(FileActionView view) {
        super(view);
        this.view = view;
        appDir = context.getResources().getString(R.string.app_dir);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Recorded before forwarding, because the library later reports success through
        // takeSuccess without the request code.
        this.requestCode = requestCode;
        this.getTakePhoto().onActivityResult(requestCode, resultCode, data);
        // Always reports the result as handled, whatever the request code.
        return true;
    }

    @Override
    public void release() {
        view = null;
        super.release();
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The proxy sends each TakePhoto call through invoke() for a permission check before
            // it reaches TakePhotoImpl. It is built once and reused.
            TakePhotoInvocationHandler mHandler = TakePhotoInvocationHandler.of(this);
            takePhoto = (TakePhoto) mHandler.bind(new TakePhotoImpl(activity, this));
        }
        return takePhoto;
    }


    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getPath();
        if (view != null) {
            // Request code 1003 shows the image file, 1001 shares it, and 1006 imports a copy; any
            // other code does nothing.
            if (1003 == requestCode) {
                view.showFile(new File(path));

            } else if (1001 == requestCode) {
                view.shareFile(new File(path));
            } else if (1006 == requestCode) {
                // Importing writes to external storage, so when the permission is missing the user
                // is asked to grant it and no copy is made.
                int gotPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (gotPermission != PackageManager.PERMISSION_GRANTED) {
                    view.showMessage("请您在应用管理或权限管理中授权读写外部存储空间的权限");
                } else {
                    try {
                        // The image is copied into a new temporary file under the app directory's
                        // Pictures folder, and the copy, not the original path, is passed to the
                        // view.
                        File file = FileUtils.createTempImageFile(appDir, Environment.DIRECTORY_PICTURES);
                        FileUtils.copyFile(path, file.getAbsolutePath());
                        view.importFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        view.showMessage("文件拷贝失败");
                    }

                }
            }
        }


    }

    @Override
    public void takeFail(TResult result, String msg) {
        if (view != null) {
            view.showMessage(msg);
        }
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(activity), invokeParam.getMethod());
        // A WAIT result means a permission request is pending, so the call parameters are kept in
        // pendingParam.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingParam = invokeParam;
        }
        return type;
    }

}
