/*
 * Value object for the parsed licence file. Every field is final and set once in the constructor.
 * The model list is copied on the way in and wrapped read-only on the way out, so neither the
 * caller that built the object nor a reader of getModels can change which models it holds.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnsdk.internal.core.model.ScaleModel;

/**
 * Content of the SDK configuration (licence) file, as read by FileDataParser after the file has
 * been unpacked.
 */
public class FileData {
    private final String appId;
    /**
     * Comma-separated package names allowed to use the app id. Empty allows every package.
     */
    private final String packageNameArray;
    /**
     * 0 asks the SDK to confirm the file online once it has been read; any other value keeps the
     * check offline.
     */
    private final int serverType;
    /**
     * When the file was issued, in milliseconds.
     */
    private final long updateTimeStamp;
    private final String fmfVersion;
    private final boolean physique;
    private final List<ScaleModel> models;

    public FileData(String appId, String packageNameArray, int serverType, long updateTimeStamp,
                    String fmfVersion, boolean physique, List<ScaleModel> models) {
        this.appId = appId;
        this.packageNameArray = packageNameArray;
        this.serverType = serverType;
        this.updateTimeStamp = updateTimeStamp;
        this.fmfVersion = fmfVersion;
        this.physique = physique;
        // A null list becomes an empty one, so getModels never returns null. With models null, for
        // example, getModels() returns an empty list.
        this.models = models == null ? new ArrayList<ScaleModel>() : new ArrayList<>(models);
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public int getServerType() {
        return serverType;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public String getFmfVersion() {
        return fmfVersion;
    }

    /**
     * Whether the licence allows physique calculation without a scale.
     */
    public boolean isPhysique() {
        return physique;
    }

    /**
     * The scale models the licence covers.
     */
    public List<ScaleModel> getModels() {
        // Each call wraps the stored list in a fresh read-only view, and add or remove on that
        // view throws UnsupportedOperationException.
        return Collections.unmodifiableList(models);
    }

    @Override
    public String toString() {
        // Prints every field, including each model in the list, for logging.
        return "FileData{" +
                "appId='" + appId + '\'' +
                ", packageNameArray='" + packageNameArray + '\'' +
                ", serverType=" + serverType +
                ", updateTimeStamp=" + updateTimeStamp +
                ", fmfVersion='" + fmfVersion + '\'' +
                ", physique=" + physique +
                ", models=" + models +
                '}';
    }
}
