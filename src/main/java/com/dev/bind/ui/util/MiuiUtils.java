/*
 * Detects a MIUI ROM from a system property read through reflection, and opens MIUI's permission
 * editor for this app, falling back to the standard app details screen. getSystemProperty turns
 * every failure into null, so any trouble reading the property simply reads as not MIUI.
 */
package com.dev.bind.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.calsalio.log.Logc;

import java.lang.reflect.Method;

/**
 * <p>描述：小米MIUI系统权限适配</p>
 * MIUI keeps its own per-app permission switches (the camera among them), edited on its
 * permission editor screen rather than the system app settings.
 */
public class MiuiUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * True on a MIUI ROM, known by its version property.
     */
    public static boolean isMIUI() {
        // A missing property gives null and an unset one an empty string; both count as not MIUI.
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    /**
     * Opens MIUI's permission editor for this app; where the ROM has no such screen, the system
     * settings page of the app opens instead.
     */
    public static void jumpToPermissionsEditorActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The explicit security-center class and the package-name extra make the editor open on
        // this app's page instead of a general list.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logc.e("MIUI permission editor not found: " + e.getMessage());
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(settings);
        } catch (ActivityNotFoundException e) {
            Logc.e("application settings not found: " + e.getMessage());
        }
    }

    /**
     * android.os.SystemProperties is hidden from the public SDK, so its static get(String) is
     * reached by reflection, and any exception yields null.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
