// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the course of a search.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    /** Each advertisement received. */
    void onDeviceFounded(SearchResult device);

    /** Every task of the request has run. */
    void onSearchStopped();

    /** Stopped by stopSearch or by a new search. */
    void onSearchCanceled();
}
