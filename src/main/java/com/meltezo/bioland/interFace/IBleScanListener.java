/*
 * Callbacks for a BLE scan: each device found, plus scan start, stop and cancel.
 */
package com.meltezo.bioland.interFace;

import com.inuker.bluetooth.library.search.SearchResult;

public interface IBleScanListener {
    void onDeviceFounded(SearchResult result);

    void onScanStarted();

    void onScanStop();

    void onScanCanceled();
}
