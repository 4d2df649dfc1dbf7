// Stands in for the Tencent X5 web view extension (com.tencent.smtt.export.external.extension
// .interfaces.IX5WebViewExtension; no registry serves the TBS SDK). WebView.getX5WebViewExtension
// returns one acting on the system web view.
package com.tencent.smtt.export.external.extension.interfaces;

/** Extra settings of the X5 web view. */
public interface IX5WebViewExtension {

    /** Whether the scroll bars fade out when the page is not scrolling. */
    void setScrollBarFadingEnabled(boolean enabled);
}
