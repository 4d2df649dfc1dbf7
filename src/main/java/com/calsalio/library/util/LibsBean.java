/*
 * Immutable value built by LibsUtil from one BuildConfig. All four fields are final strings set
 * once in the constructor.
 */
package com.calsalio.library.util;

import java.io.Serializable;

/**
 * One library of the app as its generated BuildConfig describes it: package (appId), build time,
 * name and Maven coordinates (group).
 */
public class LibsBean implements Serializable {

    /**
     * appId comes from LIBRARY_PACKAGE_NAME, else APPLICATION_ID, else the package of the
     * BuildConfig class.
     */
    private final String appId;
    /**
     * buildtime and lib_group may be null when the BuildConfig lacks those fields. lib_name never
     * is, because such classes are skipped.
     */
    private final String buildtime;
    private final String lib_name;
    private final String lib_group;

    public LibsBean(String appId, String buildtime, String lib_name, String lib_group) {
        this.appId = appId;
        this.buildtime = buildtime;
        this.lib_name = lib_name;
        this.lib_group = lib_group;
    }

    public String getAppId() {
        return appId;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public String getLib_name() {
        return lib_name;
    }

    public String getLib_group() {
        return lib_group;
    }

    @Override
    public String toString() {
        // equals and hashCode are not overridden, so two beans with equal fields are still
        // distinct entries in a set.
        return "LibsBean{" +
                "appId='" + appId + '\'' +
                ", buildtime='" + buildtime + '\'' +
                ", lib_name='" + lib_name + '\'' +
                ", lib_group='" + lib_group + '\'' +
                '}';
    }
}
