package com.calsalio.library.hfive;

/**
 * H5 plug-in download service, registered with HService.
 *
 * @param <D> device type
 * @param <P> plug-in (device plus new version) type
 * @param <L> download listener type
 */
public interface IHFiveDownSDK<D, P, L> {

    /**
     * Downloads the device plug-in (the common package first when it is missing).
     */
    void startDownHFiveDevPlug(D device, L listener);

    /**
     * Downloads the newer version of a device plug-in.
     */
    void startUpdateHFiveDevPlug(P plugin, L listener);

    /**
     * Downloads the common package.
     */
    void startDownHFiveCommPlug(L listener);

    /**
     * Drops every listener still waiting for a download.
     */
    void release();
}
