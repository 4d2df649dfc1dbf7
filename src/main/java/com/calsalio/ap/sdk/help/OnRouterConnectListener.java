package com.calsalio.ap.sdk.help;

import android.content.Context;

/**
 * 配置完成后，手机连回路由器的回调
 */
public interface OnRouterConnectListener {

    /**
     * -1 skips the router step, 0 accepts any network with a gateway, 1 requires the router the
     * device was configured with.
     */
    int getRouterConnectType();

    /**
     * Called once per check while the phone has a network; returning true ends the router step.
     *
     * @param ip       gateway address of the current network
     * @param internet whether the network is taken as reaching the internet
     */
    boolean onRouterConnected(Context context, String ip, boolean internet);
}
