/*
 * Sends a frame by splitting it into 20-byte packets and writing them one at a time, each write
 * started from the success callback of the one before, and reports the outcome once to the
 * caller's callback. Every send arms a 10-second main-thread timeout that, when it fires, resets
 * bufferIndex so a half-received reply is forgotten. buffer and bufferIndex are the state shared
 * between that timeout and the subclass's parse, while read and receive pass straight through to
 * ViseBluetooth.
 */
package com.calsalio.bluetoothoperate.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base of the devices driven straight through the ViseBluetooth link (HetPubBleDevice,
 * HetPubOldBleDevice). The subclass selects the characteristic with viseBluetooth.withUUIDString
 * and then calls send, read or receive. Received packets go to parse, which reassembles frames in
 * buffer; bufferIndex counts the bytes of the frame in progress.
 */
public abstract class BaseBleDevice {

    /**
     * Written packets are at most 20 bytes, the payload of the default ATT MTU.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * A frame that is still incomplete this long after the last send is dropped.
     */
    private static final int RECEIVE_TIME_OUT = 10 * 1000;
    /**
     * what of the receive timeout; subclasses remove it once a whole frame arrived.
     */
    private static final int MSG_RECEIVE_TIME_OUT = 0;

    /**
     * Taken from ViseBluetooth.getInstance() in the constructor; send, read and receive check it
     * for null before use.
     */
    protected ViseBluetooth viseBluetooth;
    protected Handler handler;

    protected int bufferIndex = 0;
    /**
     * Used only to size buffer when the object is built, so assigning bufferLength later, even in
     * a subclass constructor, does not resize buffer.
     */
    protected int bufferLength = 1024;
    protected byte[] buffer = new byte[bufferLength];

    public BaseBleDevice() {
        viseBluetooth = ViseBluetooth.getInstance();
        // Bound to the main Looper, so the timeout runs on the main thread whichever thread called
        // send.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RECEIVE_TIME_OUT) {
                    if (bufferIndex != 0) {
                        BleLog.i("receive time out, drop " + bufferIndex + " buffered bytes");
                    }
                    // The next packet has to start a new frame.
                    bufferIndex = 0;
                }
            }
        };
    }

    /**
     * Reassembles and dispatches received packets.
     *
     * @param data            one received packet
     * @param receiveCallback receives the parsed data
     */
    public abstract void parse(byte[] data, IReceiveCallback<String> receiveCallback);

    /**
     * Writes a frame to the characteristic selected last, cut into packets of 20 bytes that are
     * written one after another. The callback hears of the first failure, or of success once the
     * last packet was written.
     *
     * @param callback write result
     * @param data     whole frame
     */
    protected void send(final IBleCallback callback, byte[] data) {
        if (data == null || viseBluetooth == null) {
            if (callback != null) {
                callback.onFailure(new OtherException("no data or no bluetooth link"));
            }
            return;
        }
        int cmd = 0;
        if (data.length > 6) {
            // cmd is the word in bytes 4 and 5, and only frames of 7 or more bytes read it;
            // shorter frames pass 0 to printWriteData.
            cmd = ConvertUtil.bytesToIntHigh(new byte[]{data[4], data[5]});
        }
        printWriteData(data, cmd);
        BleLog.i("send data:" + HexUtil.encodeHexStr(data));

        // The reply frame is awaited from now on.
        handler.removeMessages(MSG_RECEIVE_TIME_OUT);
        handler.sendEmptyMessageDelayed(MSG_RECEIVE_TIME_OUT, RECEIVE_TIME_OUT);

        final Queue<byte[]> packets = new LinkedList<>();
        int index = 0;
        // For example, a 45-byte frame becomes packets of 20, 20 and 5 bytes. The do-while body
        // runs at least once, so an empty frame still yields one zero-length packet.
        do {
            int size = Math.min(PACKET_SIZE, data.length - index);
            byte[] packet = new byte[size];
            System.arraycopy(data, index, packet, 0, size);
            packets.offer(packet);
            index += size;
        } while (index < data.length);

        writeNext(packets, callback);
    }

    private void writeNext(final Queue<byte[]> packets, final IBleCallback callback) {
        // Only one packet is written per call, and the next is started from this write's
        // onSuccess, so packets go out strictly in order and never overlap.
        byte[] packet = packets.poll();
        if (packet == null) {
            return;
        }
        viseBluetooth.writeCharacteristic(packet, new IBleCallback() {
            @Override
            public void onSuccess(Object data, int status) {
                // The caller's onSuccess gets the data and status of the last packet's write only.
                if (packets.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(data, status);
                    }
                } else {
                    writeNext(packets, callback);
                }
            }

            @Override
            public void onFailure(BleException exception) {
                // Emptying the queue discards the unsent packets, and the caller hears onFailure
                // once.
                packets.clear();
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * Reads the characteristic selected last.
     */
    protected void read(IBleCallback callback) {
        // With no link nothing happens and callback is never called, unlike send, which reports a
        // failure.
        if (viseBluetooth != null) {
            viseBluetooth.readCharacteristic(callback);
        }
    }

    /**
     * Switches notification (or indication) on for the characteristic selected last.
     *
     * @param callback     result of enabling
     * @param isIndication true for indication, false for notification
     */
    protected void receive(IBleCallback callback, boolean isIndication) {
        if (viseBluetooth != null) {
            viseBluetooth.enableCharacteristicNotification(callback, isIndication);
        }
    }

    /**
     * Hands written data to the hook listeners.
     *
     * @param info whole frame
     * @param cmd  command word of the frame, 0 when it has none
     */
    public void printWriteData(byte[] info, int cmd) {
        if (info != null) {
            // Listeners get a copy, so changing it cannot touch the frame being split into
            // packets.
            HookManager.getInstance().onWrite(info.clone());
        }
    }

    /**
     * Hands received data to the hook listeners.
     */
    public void printReceivedData(byte[] data) {
        if (data != null) {
            // Here the array itself is passed, not a copy, so a listener that modifies it changes
            // the caller's data.
            HookManager.getInstance().onReceived(data);
        }
    }
}
