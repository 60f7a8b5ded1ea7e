/*
 * Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry): checks the
 * camera and storage permissions a TakePhoto call needs. Only a call that takes or picks a
 * picture (a method named take... or pick...) needs them; onActivityResult needs none.
 */
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

public class PermissionManager {

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName().toLowerCase();
        if (!name.contains("take") && !name.contains("pick")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, permissions, 2000);
        return TPermissionType.WAIT;
    }
}
