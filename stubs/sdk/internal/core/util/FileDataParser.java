// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): reads
// the unpacked text of the SDK configuration (licence) file. The file's format is not available and
// the unpacker (com.yl.pack.YLPacker) unpacks nothing, so there is never text to read.
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

public final class FileDataParser {
    private FileDataParser() {
    }

    /**
     * Always null: no configuration is read, which QNBleApi reports as ERROR_INIT_FILE.
     */
    public static FileData parse(String text) {
        return null;
    }
}
