/*
 * Two-outcome callback: the typed new-version bean, or a numeric code with a message.
 */
package com.calsalio.library.version;

/**
 * Result of IVersionSDK.checkLatestVersionInfo: a newer version, or the failure code and message
 * (no newer version included).
 */
public interface VersionListener<T> {

    void hasNewVersion(T t);

    void checkAppVersionFailure(int code, String msg);
}
