package com.calsalio.basic.base.helper;

/**
 * Told by the host switch screen once the app points at the chosen environment.
 */
public interface INetWorkChangeListener {
    /**
     * @param hostType 0 release, 1 pre, 2 test (AppConstant.hostType after the switch)
     * @param host     the host now in use
     */
    void onNetWorkChange(int hostType, String host);
}
