package com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau;

public final class Consts {

    /**
     * Compile-time constant, so code guarded by it is left out of the build while it stays false.
     */
    public static final boolean DEBUG = false;

    // The time of scanning in milli seconds
    public static final int SCANNING_TIME = 10000;
    
    // Date format.
    public static final String DATE_FORMAT = "HH:mm - d MMM yyyy";
    
    // The percentage character suffixed for all progress.
    public static final String PERCENTAGE_CHARACTER = "%";
    
    // The unit for the firmware file.
    public static final String UNIT_FILE_SIZE = " KB";
    
    // Request codes for activity.
    public static final int ACTION_REQUEST_ENABLE_BLUETOOTH = 0x65;
    /**
     * Keep these request codes distinct so each activity result can be matched to the request that
     * started it.
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 0x66;
    public static final int ACTION_REQUEST_PICK_FILE = 0x67;
    public static final String EXTRA_FILE_RESULT_KEY = "EXTRA_FILE_RESULT_KEY";

    /**
     * Intent extra keys.
     */
    public class Intents {
        
        public static final String EXTRA_SERVICE_FILTER = "EXTRA_SERVICE_FILTER";
        public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    }
}
