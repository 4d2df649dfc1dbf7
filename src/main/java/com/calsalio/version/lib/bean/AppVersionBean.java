/*
 * Plain record of one release whose values are all strings, including the version code. Callers
 * must parse mainVersion before comparing it with an installed version code, and compare status as
 * text.
 */
package com.calsalio.version.lib.bean;

import java.io.Serializable;

/**
 * A released app version as the upgrade/get request answers it. Handed to HetUpdateService in its
 * start intent, so it is Serializable.
 */
public class AppVersionBean implements Serializable {

    private String appName;
    /**
     * Package the APK installs (empty: this app's package).
     */
    private String appPackage;
    /**
     * Version code of the release, as a decimal string.
     */
    private String mainVersion;
    /**
     * Version name shown to the user, e.g. "3.25.0".
     */
    private String externalVersion;
    /**
     * Release notes, one item a line.
     */
    private String releaseNote;
    /**
     * Download URL of the APK.
     */
    private String url;
    /**
     * "2": forced update; anything else: optional.
     */
    private String status;

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public String getExternalVersion() {
        return externalVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
