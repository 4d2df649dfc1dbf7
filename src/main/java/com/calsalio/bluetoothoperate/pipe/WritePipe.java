/*
 * Writes commands to a GATT characteristic one at a time, splitting each into PACKET_SIZE-byte
 * fragments. write puts a command on cmdQueue and sends message 1. While no command is current,
 * the handler moves the queue's head into currentCmdInfo, fills dataInfoQueue and posts
 * writeRunnable 100 ms later. sendData writes the head fragment without removing it; onSuccess
 * removes it and posts the next one, and after the last fragment it reports success to the
 * command's callback. A failure, exhausted retries or the -1 timeout message clears dataInfoQueue
 * and currentCmdInfo, then sends message 1 to start the next queued command.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

import java.util.LinkedList;
import java.util.Queue;

/**
 * <p/>
 * 写数据管道
 */
public class WritePipe extends Pipe {

    /**
     * 数据长度
     **/
    public static int PACKET_SIZE = 20;

    /**
     * Fragments of the current command, head first. The head stays queued until its write
     * completes, so a retry resends the same bytes.
     */
    protected Queue<DataInfo> dataInfoQueue;
    protected Runnable writeRunnable;
    /**
     * The last fragment handed to the GATT layer; onFailure reads its retry count to decide
     * whether to resend.
     */
    private DataInfo dataInfo;

    public WritePipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        dataInfoQueue = new LinkedList<>();
        writeRunnable = new Runnable() {
            @Override
            public void run() {
                Logc.e("history:isPauseTask" + isPauseTask);
                // While paused, the fragment is not written, and this runnable does not repost
                // itself.
                if (!isPauseTask) {
                    sendData();
                }
            }
        };
        gattKey.setType(DataType.OUT);

        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logc.e("history:handleMessage------");
                switch (msg.what) {
                    // timeout
                    case -1:
                        Logc.e("history:time out------");

                        // The current command did not finish in time, so its unsent fragments are
                        // dropped before the pipe moves on.
                        onFail(new TimeoutException());
                        dataInfoQueue.clear();
                        currentCmdInfo = null;
                        handler.sendEmptyMessage(1);
                        break;
                    // fill data
                    case 1:
                        try {
                            Logc.e("history:currentCmdInfo------MSG_FILL_DATA--(currentCmdInfo == null)" + (currentCmdInfo == null ? true : "false "+currentCmdInfo.getCmd())+",queue"+cmdQueue);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both checks keep one command in flight. A write made while another
                        // command is current only queues, and it starts once a success, failure or
                        // timeout resets currentCmdInfo.
                        if (cmdQueue.size() > 0 && currentCmdInfo == null) {
                            currentCmdInfo = cmdQueue.remove(0);
                            try {
                                Logc.e("history:currentCmdInfo------MSG_FILL_DATA--currentCmdInfo == " + currentCmdInfo.getCmd());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                dataInfoQueue.addAll(splitPacketFor20Byte(currentCmdInfo));
                                handler.postDelayed(writeRunnable, 100);
                                // -1 is the what code of the timeout branch above, and the code
                                // that sendData, onSuccess and onFailure cancel with
                                // removeMessages(-1).
                                listenAndTimer(currentCmdInfo, -1);
                            } catch (Exception e) {
                                onFail(new InitiatedException().setDescription("error data"));
                                currentCmdInfo = null;
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 通用数据拆包 20字节
     */
    protected Queue<DataInfo> splitPacketFor20Byte(CmdInfo cmdInfo) {
        // For example, 45 bytes yield fragments of 20, 20 and 5 bytes, each carrying the command's
        // retry count. A null parameter gives an empty queue. An empty array still gives one
        // zero-length fragment, because the do-while body runs once before it checks
        // currentPacketIndex < data.length. A parameter that is not a byte[] throws
        // ClassCastException.
        Queue<DataInfo> dataInfoQueue = new LinkedList<>();
        int currentPacketIndex = 0;
        //check send data and Package split
        byte[] data = (byte[]) cmdInfo.getSendParameter();
        if (data != null) {
            do {
                //Package split 20 bytes per package
                byte[] surplusData = new byte[data.length - currentPacketIndex];
                System.arraycopy(data, currentPacketIndex, surplusData, 0, data.length - currentPacketIndex);
                byte[] sendData = null;
                //if Package is not more than 20 bytes
                if (surplusData.length <= PACKET_SIZE) {
                    sendData = new byte[surplusData.length];
                    System.arraycopy(surplusData, 0, sendData, 0, surplusData.length);
                    //increase the index of the next packet
                    currentPacketIndex += surplusData.length;
                } else {
                    sendData = new byte[PACKET_SIZE];
                    System.arraycopy(data, currentPacketIndex, sendData, 0, PACKET_SIZE);
                    //increase the index of the next packet
                    currentPacketIndex += PACKET_SIZE;
                }
                DataInfo dataInfo = new DataInfo();
                dataInfo.setData(sendData);
                dataInfo.setRetry(cmdInfo.getRetry());
                dataInfoQueue.offer(dataInfo);
            } while (currentPacketIndex < data.length);
        }
        return dataInfoQueue;
    }


    /**
     * 写数据
     */
    public void write(CmdInfo cmdInfo) {
        // Rejects a null command or parameter before queuing; the send itself happens later on the
        // handler's looper.
        if (cmdInfo == null || cmdInfo.getSendParameter() == null)
            throw new IllegalArgumentException("Illegal CmdInfo!");

        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(1);
    }

    protected void sendData() {
        if (!dataInfoQueue.isEmpty()) {
            // peek, not poll: the fragment leaves the queue only in onSuccess.
            dataInfo = dataInfoQueue.peek();
            dataInfo.checkModify();
            if (characteristic == null
                    || !viseBluetooth.writeCharacteristic(bluetoothGatt, characteristic, dataInfo.getData(), gattKey)) {
                // An error occurred while sending the packet
                handler.removeMessages(-1);
                // A missing characteristic or a refused write fails the whole command at once,
                // without using the fragment's retry count.
                onFail(new OtherException("Write on null characteristic"));
                dataInfoQueue.clear();
                currentCmdInfo = null;
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onSuccess(byte[] data, int sendCount) {
        // Drops the confirmed head. A completion with nothing in flight is not this pipe's: another
        // pipe wrote the same characteristic, or a timeout already cleared the queue.
        if (dataInfoQueue.isEmpty()) return;
        dataInfoQueue.remove();
        if (!dataInfoQueue.isEmpty()) {
            // Fragments of one command follow each other with no delay.
            handler.post(writeRunnable);
        } else {
            //There are also callback requirements
            if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null)
                currentCmdInfo.getBleTaskCallback().onSuccess(currentCmdInfo, sendCount);
            currentCmdInfo = null;
            // The timeout is cancelled only after the whole command completes, so it covers all of
            // the command's fragments.
            handler.removeMessages(-1);
            handler.sendEmptyMessage(1);
        }
        BluetoothDeviceManager.getInstance().onSuccess();
    }

    @Override
    public void onFailure(BleException exception) {
        handler.removeMessages(-1);
        // Resends the same head fragment while its retry count is above zero; the pending timeout
        // is cancelled in both branches.
        if (dataInfo != null && dataInfo.getRetry() > 0) {
            handler.post(writeRunnable);
        } else {
            onFail(exception);
            dataInfoQueue.clear();
            currentCmdInfo = null;
            handler.sendEmptyMessage(1);
        }
        BluetoothDeviceManager.getInstance().onFail();
    }

    /**
     * Reports to the current command's own callback, tagged with that command, and does nothing
     * when no command is current.
     */
    private void onFail(BleException exception) {
        if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null)
            currentCmdInfo.getBleTaskCallback().onFailure(exception.setTag(currentCmdInfo));
    }

    @Override
    public void release() {
        cleanTask();
    }

    @Override
    public void cleanTask() {
        super.cleanTask();
        dataInfoQueue.clear();
    }
}
