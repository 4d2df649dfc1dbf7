/*
 * Send listener whose success callback also carries an id; the inherited two-argument
 * onSendSuccess is overridden as a deprecated empty method.
 */
package com.calsalio.device.logic.control.callback;

public abstract class SendListenerEx extends SendListener {
    @Override
    @Deprecated
    public void onSendSuccess(int cmd,Object object) {

    }

    public abstract void onSendSuccess(int cmd,Object object,String id);

}
