/*
 * Callbacks reporting whether requested permissions were granted or refused.
 */
package com.meltezo.bioland.interFace;

public interface IPermissionsListener {
    void onPermissionsSuccess();

    void onPermissionsFail();
}
