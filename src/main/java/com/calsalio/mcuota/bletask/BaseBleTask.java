/*
 * Base for one command-and-acknowledge exchange with an MCU, run on the device's executor. work()
 * submits the task, and run() calls the subclass's doWork() to send. run() then polls for up to
 * five seconds while the reply callback lets parseData set mDeviceRespondOk. There are three
 * attempts: an acknowledgement calls onFinish, a stop request ends quietly, and running out of
 * attempts reports failure to the IBleResponse.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.util.concurrent.ExecutorService;

public abstract class BaseBleTask implements Runnable, IBleResponse, IBleCallback<CmdInfo>
{
    public static final int TIME_OUT = 5000;
    public static final int DEFAULT_TIMES = 3;
    protected McuBluetoothDevice device;

    protected boolean isStopTask;

    protected IBleResponse response;

    protected int retryTimes;

    /**
     * Set by subclasses from the reply callback and read by waitResponse and run. Nothing in this
     * class clears it between attempts.
     */
    protected boolean mDeviceRespondOk;

    private ExecutorService taskExecutorService;


    public BaseBleTask(McuBluetoothDevice bleDevice, IBleResponse bleResponse)
    {
        response = bleResponse;
        isStopTask = false;
        device = bleDevice;
        /** do 3 times */
        retryTimes = DEFAULT_TIMES;
    }

    @Override
    public void run()
    {
        while (retryTimes > 0)
        {
            // Decremented before each attempt, so it is already 0 during the last try. Only a
            // failure raised then is passed on.
            retryTimes--;
            doWork();
            /* wait for 5 seconds for device responding */
            waitResponse(TIME_OUT);
            // A stop request cuts the current wait short and ends the task without further tries.
            if (mDeviceRespondOk)
            {
                onFinish(new BleMessage(this));
                return;
            }
            if (isStopTask)
            {
                return;
            }
        }
        onFailed(new BleMessage("No ack after retry many times", this));
    }


    public abstract void doWork();

    protected abstract void parseData(byte[] data);

    public void sendCmdToBleDevice(byte[] data, int command)
    {
        if (device != null)
        {
            CmdInfo cmdInfo = new CmdInfo();
            cmdInfo.setBleTaskCallback(this);
            // clone() sends a copy, so later changes to the caller's array do not alter the queued
            // command.
            cmdInfo.setSendParameter(data.clone());
            cmdInfo.setMac(device.getMac());
            cmdInfo.setCmd(command);
            cmdInfo.setLimitTime(TIME_OUT);
            device.send(cmdInfo);
        }
        else
        {
            onFailed(new BleMessage("McuBluetoothDevice is null!", this));
        }
    }

    public void stopSyncTask()
    {
        isStopTask = true;
    }

    public boolean waitResponse(int waitTime)
    {
        // Time is counted in 10 ms sleeps, so 5000 ms gives 500 polls. The result is true when a
        // response or a stop ended the wait with polls left.
        waitTime = waitTime / 10;
        while (!isStopTask && waitTime > 0 && !mDeviceRespondOk)
        {
            try
            {
                waitTime--;
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        return waitTime > 0;
    }

    public void work()
    {
        taskExecutorService = device.getExecutorService();
        // Without an executor the task never runs and no callback is made.
        if(taskExecutorService==null){
            return;
        }
        taskExecutorService.execute(this);
    }

    @Override
    public void onFailed(BleMessage bleMessage)
    {
        if (response != null)
        {
            // A failure is forwarded only when retryTimes is 0. One raised while attempts remain,
            // such as a null device on the first try, is not passed on.
            if (retryTimes == 0)
                response.onFailed(bleMessage);
        }
    }

    @Override
    public void onProgress(BleMessage bleMessage)
    {
        if (response != null)
        {
            response.onProgress(bleMessage);
        }
    }

    @Override
    public void onFinish(BleMessage bleMessage)
    {
        if (response != null)
        {
            response.onFinish(bleMessage);
        }
    }
}
