// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): a search as a list of BLE scan windows run one after another.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {
    private final List<Integer> leScanDurations;

    private SearchRequest(List<Integer> leScanDurations) {
        this.leScanDurations = Collections.unmodifiableList(new ArrayList<>(leScanDurations));
    }

    /** Length in milliseconds of each scan window, in order. */
    public List<Integer> getLeScanDurations() {
        return leScanDurations;
    }

    public static class Builder {
        private final List<Integer> durations = new ArrayList<>();

        /** Adds `times` BLE scan windows of `duration` milliseconds. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                durations.add(duration);
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(durations);
        }
    }
}
