// Stands in for the com.yl.pack library (no registry serves it), which unpacks the scale SDK's packed
// configuration (licence) files and signed measurement strings. Its packing format is not available
// and the stand-in holds no key, so it can unpack nothing: every call returns null, which the SDK
// treats as content it cannot read (ERROR_INIT_FILE for a configuration file; no data for a signed
// measurement). This keeps the SDK's licence check in force.
package com.yl.pack;

public final class YLPacker {
    private YLPacker() {
    }

    /**
     * Always null: the stand-in cannot unpack packed content.
     */
    public static String unpack(String packed) {
        return null;
    }
}
