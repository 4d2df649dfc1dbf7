// Stands in for the scale SDK's internals (com.qingniu.qnble.utils; no registry serves them): holds
// the app's external log listener for QNLogUtils.
package com.qingniu.qnble.utils;

public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();

    private volatile QNExternalLogListener qnExternalLogListener;

    private QNExternalLogManager() {
    }

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.qnExternalLogListener = listener;
    }

    public QNExternalLogListener getQnExternalLogListener() {
        return qnExternalLogListener;
    }
}
