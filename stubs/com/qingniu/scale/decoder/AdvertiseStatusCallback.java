// Stands in for the scale SDK's internals (com.qingniu.scale.decoder; no registry serves them): the
// outcome of the phone's own advertisement (QNAdvertiseManager).
package com.qingniu.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
