// Stands in for the Tencent X5 web settings (com.tencent.smtt.sdk.WebSettings; no registry serves the TBS
// SDK): every setting is read from and written to the system web view's android.webkit.WebSettings.
package com.tencent.smtt.sdk;

/** The settings of one web view, obtained from WebView.getSettings(). */
public class WebSettings {

    /** Use the cache when fresh, otherwise the network (as the system web view's LOAD_DEFAULT). */
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

    /** How the page is laid out; each value is the system web view's value of the same name. */
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS
    }

    private final android.webkit.WebSettings system;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setUserAgentString(String userAgent) {
        system.setUserAgentString(userAgent);
    }

    public String getUserAgentString() {
        return system.getUserAgentString();
    }

    public void setJavaScriptEnabled(boolean enabled) {
        system.setJavaScriptEnabled(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        system.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setSupportMultipleWindows(boolean support) {
        system.setSupportMultipleWindows(support);
    }

    public void setDefaultTextEncodingName(String encoding) {
        system.setDefaultTextEncodingName(encoding);
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        system.setSavePassword(save);
    }

    public void setUseWideViewPort(boolean use) {
        system.setUseWideViewPort(use);
    }

    public boolean getUseWideViewPort() {
        return system.getUseWideViewPort();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        system.setLoadWithOverviewMode(overview);
    }

    public boolean getLoadWithOverviewMode() {
        return system.getLoadWithOverviewMode();
    }

    public void setCacheMode(int mode) {
        system.setCacheMode(mode);
    }

    public void setDomStorageEnabled(boolean enabled) {
        system.setDomStorageEnabled(enabled);
    }

    public void setDatabaseEnabled(boolean enabled) {
        system.setDatabaseEnabled(enabled);
    }

    /**
     * The system web view keeps these two for compatibility only: recent Chromium has no
     * application cache, so pages are cached by the HTTP cache alone.
     */
    @SuppressWarnings("deprecation")
    public void setAppCachePath(String path) {
        system.setAppCachePath(path);
    }

    @SuppressWarnings("deprecation")
    public void setAppCacheEnabled(boolean enabled) {
        system.setAppCacheEnabled(enabled);
    }

    public void setAllowFileAccess(boolean allow) {
        system.setAllowFileAccess(allow);
    }

    /** @param textZoom text size in percent of the page's own (100 = unchanged) */
    public void setTextZoom(int textZoom) {
        system.setTextZoom(textZoom);
    }

    public void setSupportZoom(boolean support) {
        system.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        system.setBuiltInZoomControls(enabled);
    }

    public boolean getBuiltInZoomControls() {
        return system.getBuiltInZoomControls();
    }

    public void setDisplayZoomControls(boolean enabled) {
        system.setDisplayZoomControls(enabled);
    }

    public boolean getDisplayZoomControls() {
        return system.getDisplayZoomControls();
    }

    @SuppressWarnings("deprecation")
    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        system.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    /** The system's TEXT_AUTOSIZING, which X5 does not name, is a NORMAL layout with text sizing. */
    public LayoutAlgorithm getLayoutAlgorithm() {
        android.webkit.WebSettings.LayoutAlgorithm algorithm = system.getLayoutAlgorithm();
        for (LayoutAlgorithm value : LayoutAlgorithm.values()) {
            if (value.name().equals(algorithm.name())) {
                return value;
            }
        }
        return LayoutAlgorithm.NORMAL;
    }

    /** @param mode one of android.webkit.WebSettings.MIXED_CONTENT_* */
    public void setMixedContentMode(int mode) {
        system.setMixedContentMode(mode);
    }

    public int getMixedContentMode() {
        return system.getMixedContentMode();
    }
}
