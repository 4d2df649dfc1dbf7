/*
 * Forwards start and stop measurement commands to the presenter, and does nothing when it was
 * built with a null presenter.
 */
package com.meltezo.blolight.impl;

import com.meltezo.ble.base.callback.IBleSendCmd;
import com.meltezo.blolight.manager.BloLightPresenter;

public class BloLightSendCmdImpl implements IBleSendCmd {

    private BloLightPresenter presenter;

    public BloLightSendCmdImpl(BloLightPresenter presenter) {
        this.presenter = presenter;
    }

    public void startMeasure() {
        if(presenter !=null){
            presenter.startMeasure();
        }
    }

    public void stopMeasure() {
        if(presenter !=null){
            presenter.stopMeasure();
        }
    }
}
