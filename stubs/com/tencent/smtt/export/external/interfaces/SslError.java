// Stands in for the Tencent X5 SSL error (com.tencent.smtt.export.external.interfaces.SslError; no
// registry serves the TBS SDK). The app only receives it and reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

/** The certificate error of a page, as passed to WebViewClient.onReceivedSslError. */
public interface SslError {
}
