/*
 * Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry): asked
 * before each TakePhoto call whether it may run.
 */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {

    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
