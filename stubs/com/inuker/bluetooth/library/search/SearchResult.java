// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): one advertisement found by a search.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public class SearchResult {
    public BluetoothDevice device;

    public SearchResult(BluetoothDevice device) {
        this.device = device;
    }

    /** The advertised name, or "NULL" when the device has none. */
    public String getName() {
        String name = device != null ? device.getName() : null;
        return TextUtils.isEmpty(name) ? "NULL" : name;
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + getName() + ", address=" + (device != null ? device.getAddress() : null) + "}";
    }
}
