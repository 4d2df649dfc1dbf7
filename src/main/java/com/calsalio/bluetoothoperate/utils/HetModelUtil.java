/*
 * Maps a numeric device type code to the model constant CSR (1) or NORDIC (2).
 */
package com.calsalio.bluetoothoperate.utils;

public class HetModelUtil {

    public static int CSR = 1;


    public static int NORDIC = 2;

    public static int getModel(int type){
        int devModel=CSR;
        switch (type) {
            case 32:
            case 35:
            case 84:
            case 125:
            case 126:
                devModel=CSR;
                break;
            case 33:
            case 36:
                devModel=NORDIC;
                break;
            case 130:
                devModel = NORDIC;
                break;
        }
        // Codes 33, 36 and 130 give NORDIC; every other code, listed or not, keeps the initial
        // CSR.
        return devModel;
    }
}
