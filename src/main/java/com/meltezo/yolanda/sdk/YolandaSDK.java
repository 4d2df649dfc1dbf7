/*
 * A thin front for a YolandaDelegate. initSDK stores the delegate and manager and initializes the
 * delegate with the held context, and the other calls are forwarded to that delegate. The last MAC
 * address passed to connDevice is remembered so reconn can reuse it.
 */
package com.meltezo.yolanda.sdk;

import android.content.Context;
import android.util.Log;

import com.meltezo.yolanda.YolandaBleManager;
import com.meltezo.yolanda.bean.User;
import com.meltezo.yolanda.delegate.YolandaDelegate;

public class YolandaSDK {

    protected Context context;
    private YolandaDelegate mDelegate;
    private YolandaBleManager mManager;
    private static final String TAG = "YolandaSDK";
    private String mConnMacAddress;

    public YolandaSDK(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method; until then mDelegate is null and each forwarding call
     * throws NullPointerException.
     */
    public void initSDK(YolandaDelegate delegate, YolandaBleManager manager) {
        mDelegate = delegate;
        mManager = manager;
        delegate.initSdk(context);
    }

    /**
     * Reuses the address from the last connDevice call, and passes null if connDevice was never
     * called.
     */
    public void reconn() {
        connDevice(mConnMacAddress);
    }

    public void disConnect() {
        Log.d(TAG,"disconnect");
        mDelegate.disconnect();
    }

    public void scan() {
        // Drops the current connection before scanning starts.
        disconnect();
        mDelegate.startScan();
    }

    public void stopScan() {
        mDelegate.stopScan();
    }

    public void connDevice(String macaddr) {
        Log.d(TAG,"connect(mac="+macaddr+")");
        mConnMacAddress = macaddr;
        mDelegate.connect(macaddr);
    }

    public void disconnect(){
        Log.d(TAG,"disconnect");
        mDelegate.disconnect();
    }

    public void setUser(User user) {
        mDelegate.setUser(user);
    }
}
