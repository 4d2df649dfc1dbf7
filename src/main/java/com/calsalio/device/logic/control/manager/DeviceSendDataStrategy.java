/*
 * Filters SendPacketData before it reaches the ISendDataStrategyCb. addFilter compares the current
 * time with mFirstTime: a packet within INTERVAL milliseconds is stored in the single shared
 * runnable, which is reposted one interval later, and a later packet goes to the callback at once.
 * The runnable feeds its stored packet back through addFilter.
 */
package com.calsalio.device.logic.control.manager;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;

public class DeviceSendDataStrategy {
    private long mFirstTime = 0;
    /**
     * One value, in milliseconds, serves both as the time window and as the delay before a held
     * packet is retried.
     */
    private final int INTERVAL = 1000;
    private Handler mHander = new Handler(Looper.getMainLooper());
    private SendDataRunnable delayRunable = new SendDataRunnable();

    public DeviceSendDataStrategy(){

    }

    public DeviceSendDataStrategy(ISendDataStrategyCb sendCb) {
        this.sendDataStrategyCb = sendCb;
    }

    public void addFilter(SendPacketData packetData) {
        long mNewTime = System.currentTimeMillis();
        long interval = mNewTime - mFirstTime;
        // Only this branch updates mFirstTime; the pass-through branch leaves it unchanged.
        if (interval <= INTERVAL) {//小于指定间隔时间  采取延迟策略
            mFirstTime = mNewTime;
            delayRunable.setPacketData(packetData);
            // Cancelling before reposting keeps at most one run pending, and since the packet was
            // replaced just above, only the newest packet of a burst is kept.
            mHander.removeCallbacks(delayRunable);
            mHander.postDelayed(delayRunable, INTERVAL);
        } else {
            // With no callback set, the packet is dropped.
            if (null != sendDataStrategyCb) {
                sendDataStrategyCb.filterData(packetData);
            }
        }
    }

    /**
     * 过滤监听
     */
    private ISendDataStrategyCb sendDataStrategyCb;

    public void setSendDataStrategyCb(ISendDataStrategyCb sendCb) {
        this.sendDataStrategyCb = sendCb;
    }


    //策略处理器
    class SendDataRunnable implements Runnable {
        private SendPacketData packetData;

        public void setPacketData(SendPacketData packetData) {
            this.packetData = packetData;
        }

        @Override
        public void run() {
            if (packetData != null) {
                // Re-entering addFilter subjects the held packet to the same time check instead of
                // handing it straight to the callback.
                addFilter(packetData);
            }
        }
    }
}
