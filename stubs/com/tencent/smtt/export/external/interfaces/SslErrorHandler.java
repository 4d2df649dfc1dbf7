// Stands in for the Tencent X5 SSL error handler (com.tencent.smtt.export.external.interfaces
// .SslErrorHandler; no registry serves the TBS SDK). The web view's adapter hands cancel() on to the
// system web view's android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

/** Decides a page whose certificate failed. */
public interface SslErrorHandler {

    /** Refuses the page: the load stops. */
    void cancel();
}
