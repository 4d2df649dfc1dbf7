package com.calsalio.library.hfive;

/**
 * A downloaded and unpacked H5 plug-in, handed to OnHFiveListener.onSucess.
 */
public interface IHFiveSDK {

    /**
     * @return the local URL of the plug-in's entry page (file:///.../index.html)
     */
    String getUrl();
}
