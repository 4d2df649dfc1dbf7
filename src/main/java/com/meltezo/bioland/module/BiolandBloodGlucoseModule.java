/*
 * Holds one blood-glucose reading and its record time, both strings, which the data callback fills
 * before upload.
 */
package com.meltezo.bioland.module;

public class BiolandBloodGlucoseModule extends BiolandBLEModule {

    /**
     * Milliseconds since the epoch as a decimal string, set each time a reading arrives.
     */
    private String Base_Null_Clock_Null;
    private String Base_Null_ValueChar_Glu;




    public String getBase_Null_ValueChar_Glu() {
        return Base_Null_ValueChar_Glu;
    }

    public void setBase_Null_ValueChar_Glu(String base_Null_ValueChar_Glu) {
        Base_Null_ValueChar_Glu = base_Null_ValueChar_Glu;
    }

    public String getBase_Null_Clock_Null() {
        return Base_Null_Clock_Null;
    }
    public void setBase_Null_Clock_Null(String base_Null_Clock_Null) {
        Base_Null_Clock_Null = base_Null_Clock_Null;
    }
}
