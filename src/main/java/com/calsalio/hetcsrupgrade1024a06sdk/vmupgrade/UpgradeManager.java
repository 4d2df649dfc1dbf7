/*
 * Runs a firmware upgrade as a state machine fed from two sides: receive() takes each framed
 * message from the device, and sendConfirmation() takes the user's answers. Every outgoing frame
 * is built by sendMessage and handed to the listener. start() resets all session fields and sends
 * only a sync request; the device's replies then set resumePoint and pick the next request. During
 * data transfer the device asks for byte ranges, and each packet after the first goes out only
 * from onMessageSent(), so at most one data packet is outstanding. The validation poll runs on its
 * own thread and reads isUpgrading there.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade;

import com.calsalio.log.Logc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * VM upgrade protocol of the CSR102x chips, independent of the transport. Every upgrade message is
 * opcode (1 byte), length (2 bytes, big-endian) and data. The host opens with SYNC_REQ carrying
 * the last 4 bytes of the file's MD5; the device answers with the point to resume from, and the
 * session goes on through start, data transfer on the device's DATA_BYTES_REQ, validation,
 * transfer complete (the device reboots), in progress, commit and complete.
 * <br>The listener carries each message to the device and must call {@link #onMessageSent()} once
 * the device has accepted it, so data packets go out one after another.
 */
public class UpgradeManager {

    // Opcodes
    public static final int UPGRADE_START_REQ = 0x01;
    public static final int UPGRADE_START_CFM = 0x02;
    public static final int UPGRADE_DATA_BYTES_REQ = 0x03;
    public static final int UPGRADE_DATA = 0x04;
    public static final int UPGRADE_ABORT_REQ = 0x07;
    public static final int UPGRADE_ABORT_CFM = 0x08;
    public static final int UPGRADE_TRANSFER_COMPLETE_IND = 0x0B;
    public static final int UPGRADE_TRANSFER_COMPLETE_RES = 0x0C;
    public static final int UPGRADE_IN_PROGRESS_RES = 0x0E;
    public static final int UPGRADE_COMMIT_REQ = 0x0F;
    public static final int UPGRADE_COMMIT_CFM = 0x10;
    public static final int UPGRADE_ERROR_WARN_IND = 0x11;
    public static final int UPGRADE_COMPLETE_IND = 0x12;
    public static final int UPGRADE_SYNC_REQ = 0x13;
    public static final int UPGRADE_SYNC_CFM = 0x14;
    public static final int UPGRADE_START_DATA_REQ = 0x15;
    public static final int UPGRADE_IS_VALIDATION_DONE_REQ = 0x16;
    public static final int UPGRADE_IS_VALIDATION_DONE_CFM = 0x17;
    public static final int UPGRADE_ERROR_WARN_RES = 0x1F;

    // Resume points, also reported as the step of the upgrade
    public static final int STEP_DATA_TRANSFER = 0;
    public static final int STEP_VALIDATION = 1;
    public static final int STEP_TRANSFER_COMPLETE = 2;
    public static final int STEP_IN_PROGRESS = 3;
    public static final int STEP_COMMIT = 4;

    // Confirmation types asked of the user through the listener
    public static final int CONFIRMATION_TRANSFER_COMPLETE = 1;
    public static final int CONFIRMATION_COMMIT = 2;
    public static final int CONFIRMATION_IN_PROGRESS = 3;
    public static final int CONFIRMATION_WARNING_FILE_IS_DIFFERENT = 4;
    public static final int CONFIRMATION_BATTERY_LOW_ON_DEVICE = 5;

    // Error and warning codes of UPGRADE_ERROR_WARN_IND
    private static final int ERROR_BATTERY_LOW = 0x21;
    private static final int WARN_SYNC_ID_IS_DIFFERENT = 0x81;

    /**
     * SUCCESS is the status byte START_CFM must carry. ACTION_CONTINUE and ACTION_ABORT are the
     * one-byte payloads of the host's responses, so CONTINUE and SUCCESS share the value 0.
     */
    private static final int SUCCESS = 0x00;
    private static final int ACTION_CONTINUE = 0x00;
    private static final int ACTION_ABORT = 0x01;
    /**
     * Opcode plus two length bytes: receive drops anything shorter, and sendMessage places the
     * data after them.
     */
    private static final int HEADER_LENGTH = 3;

    public interface UpgradeListener {
        /**
         * Carries one upgrade message to the device.
         */
        void sendUpgradeMessage(byte[] message);

        void onUploadProgress(UploadProgress progress);

        void onStepChanged(int step);

        /**
         * The upgrade waits for {@link #sendConfirmation(int, boolean)} with this type.
         */
        void askConfirmationFor(int type);

        void onUpgradeError(String error);

        /**
         * The device has committed the new image.
         */
        void onUpgradeComplete();

        /**
         * An abort asked for by the host was confirmed.
         */
        void onUpgradeAborted();
    }

    /**
     * Every send and callback goes through the listener with no null check. It is called on
     * whichever thread invokes receive, sendConfirmation or onMessageSent, and also from the
     * validation-poll thread through sendMessage.
     */
    private final UpgradeListener listener;
    /**
     * Private copy taken by start, so later changes to the caller's array do not reach the
     * transfer. The restart on ABORT_CFM reuses this copy.
     */
    private byte[] file;
    /**
     * Four-byte sync id sent in every SYNC_REQ, both on start and on resume.
     */
    private byte[] md5Id;
    /**
     * Next file position to send.
     */
    private int startOffset;
    /**
     * Bytes still to send for the last DATA_BYTES_REQ.
     */
    private int bytesToSend;
    /**
     * Step the device reported in SYNC_CFM, later advanced locally. onStart uses it to choose what
     * follows START_CFM.
     */
    private int resumePoint = STEP_DATA_TRANSFER;
    /**
     * Gate of every entry point: once false, receive, resume, abort, confirmations and pending
     * validation polls do nothing.
     */
    private boolean isUpgrading;
    /**
     * True only between a DATA_BYTES_REQ and the end of its range; onMessageSent sends the next
     * packet only while it holds.
     */
    private boolean isSendingData;
    /**
     * Chooses what ABORT_CFM does: restart the session with the same file, or end it and report
     * the abort.
     */
    private boolean restartAfterAbort;
    /**
     * Set once TRANSFER_COMPLETE_RES asked the device to reboot into the new image.
     */
    private boolean waitingForReboot;
    /**
     * Data bytes carried by one UPGRADE_DATA message.
     */
    private int maxDataSize = 12;

    public UpgradeManager(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new upgrade with the firmware image.
     */
    public void start(byte[] file) {
        this.file = file.clone();
        md5Id = md5Id(this.file);
        // Every session field is reset here, which is what lets the ABORT_CFM restart reuse start.
        startOffset = 0;
        bytesToSend = 0;
        resumePoint = STEP_DATA_TRANSFER;
        isUpgrading = true;
        isSendingData = false;
        restartAfterAbort = false;
        waitingForReboot = false;
        // Only the sync request goes out; the rest of the session is driven by the device's
        // answers in receive.
        sendSyncRequest();
    }

    /**
     * Continues after the link came back (for instance after the reboot): the device tells the
     * resume point again.
     */
    public void resume() {
        if (!isUpgrading) {
            return;
        }
        // A range half-sent before the link dropped is abandoned, and the device's new SYNC_CFM
        // and DATA_BYTES_REQ decide what to send. startOffset is kept, so a request with offset 0
        // continues from the last position sent.
        isSendingData = false;
        waitingForReboot = false;
        sendSyncRequest();
    }

    public void abort() {
        if (!isUpgrading) {
            return;
        }
        // Clearing this makes the coming ABORT_CFM end the session, even when a file-is-different
        // restart was pending.
        restartAfterAbort = false;
        isSendingData = false;
        // The session stays active until the device confirms with ABORT_CFM.
        sendMessage(UPGRADE_ABORT_REQ, new byte[0]);
    }

    /**
     * Stops without telling the device, for a lost link.
     */
    public void stop() {
        // The other session fields are left as they are. From here on isWaitingForReboot is false
        // and every device message is ignored.
        isUpgrading = false;
        isSendingData = false;
        waitingForReboot = false;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public boolean isWaitingForReboot() {
        // True after the host accepted transfer complete, until resume, stop or a new start.
        return isUpgrading && waitingForReboot;
    }

    /**
     * @param size data bytes one UPGRADE_DATA message may carry, from the link's MTU
     */
    public void setMaxDataSize(int size) {
        // Zero or negative sizes are ignored and the previous value (12 by default) is kept. A
        // change applies from the next packet.
        if (size > 0) {
            maxDataSize = size;
        }
    }

    /**
     * The device accepted the message sent last; the next data packet may go out.
     */
    public void onMessageSent() {
        // Each data packet after the first is sent from here, one per accepted message. A call
        // while no range is pending does nothing, so acknowledgements of non-data messages are
        // harmless.
        if (isUpgrading && isSendingData) {
            sendNextDataPacket();
        }
    }

    /**
     * Answer of the user to {@link UpgradeListener#askConfirmationFor(int)}.
     */
    public void sendConfirmation(int type, boolean accept) {
        if (!isUpgrading) {
            return;
        }
        switch (type) {
            case CONFIRMATION_TRANSFER_COMPLETE:
                if (accept) {
                    // Set before sending, so isWaitingForReboot is already true while the listener
                    // handles the response.
                    waitingForReboot = true;
                    sendMessage(UPGRADE_TRANSFER_COMPLETE_RES, new byte[]{ACTION_CONTINUE});
                } else {
                    abort();
                }
                break;
            case CONFIRMATION_COMMIT:
                // Commit is the one confirmation whose refusal goes to the device as ACTION_ABORT
                // instead of an abort request.
                sendMessage(UPGRADE_COMMIT_CFM, new byte[]{(byte) (accept ? ACTION_CONTINUE : ACTION_ABORT)});
                break;
            case CONFIRMATION_IN_PROGRESS:
                if (accept) {
                    sendMessage(UPGRADE_IN_PROGRESS_RES, new byte[]{ACTION_CONTINUE});
                } else {
                    abort();
                }
                break;
            case CONFIRMATION_WARNING_FILE_IS_DIFFERENT:
                if (accept) {
                    // The device holds part of another image: drop it and start again.
                    restartAfterAbort = true;
                    // abort() is not used here because it would clear restartAfterAbort.
                    isSendingData = false;
                    sendMessage(UPGRADE_ABORT_REQ, new byte[0]);
                } else {
                    abort();
                }
                break;
            case CONFIRMATION_BATTERY_LOW_ON_DEVICE:
                if (accept) {
                    // Accepting the battery warning repeats START_REQ, so START_CFM runs onStart
                    // again with the unchanged resume point.
                    sendMessage(UPGRADE_START_REQ, new byte[0]);
                } else {
                    abort();
                }
                break;
            // Unknown confirmation types are ignored.
            default:
                break;
        }
    }

    /**
     * An upgrade message from the device.
     */
    public void receive(byte[] message) {
        // Frames shorter than the header, and every frame outside a session, are dropped silently.
        if (!isUpgrading || message == null || message.length < HEADER_LENGTH) {
            return;
        }
        int opcode = message[0] & 0xFF;
        // The length is big-endian: bytes 0x01 0x02 give 258.
        int length = ((message[1] & 0xFF) << 8) | (message[2] & 0xFF);
        // Data is cut to what actually arrived. A header claiming 20 bytes on a 10-byte frame
        // gives 7 data bytes, and bytes beyond the stated length are ignored.
        byte[] data = new byte[Math.max(0, Math.min(length, message.length - HEADER_LENGTH))];
        System.arraycopy(message, HEADER_LENGTH, data, 0, data.length);
        Logc.d("upgrade message 0x" + Integer.toHexString(opcode) + ", " + data.length + " bytes");

        switch (opcode) {
            case UPGRADE_SYNC_CFM:
                // resume point (1), sync id (4), protocol version (1)
                resumePoint = data.length > 0 ? data[0] & 0xFF : STEP_DATA_TRANSFER;
                sendMessage(UPGRADE_START_REQ, new byte[0]);
                break;
            case UPGRADE_START_CFM:
                // A missing status byte counts as a refusal and is reported as status -1.
                if (data.length > 0 && (data[0] & 0xFF) == SUCCESS) {
                    onStart();
                } else {
                    listener.onUpgradeError("start refused by the device, status " + (data.length > 0 ? data[0] & 0xFF : -1));
                    stop();
                }
                break;
            case UPGRADE_DATA_BYTES_REQ:
                onDataBytesRequest(data);
                break;
            case UPGRADE_IS_VALIDATION_DONE_CFM:
                // The device needs more time: ask again after the delay it gives.
                final int delay = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0;
                // Each poll gets a new thread so receive does not block. The thread checks
                // isUpgrading after sleeping, so a stopped session sends nothing more.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (isUpgrading) {
                            sendMessage(UPGRADE_IS_VALIDATION_DONE_REQ, new byte[0]);
                        }
                    }
                }).start();
                break;
            case UPGRADE_TRANSFER_COMPLETE_IND:
                resumePoint = STEP_TRANSFER_COMPLETE;
                listener.onStepChanged(STEP_TRANSFER_COMPLETE);
                // The device gets TRANSFER_COMPLETE_RES only after the user answers through
                // sendConfirmation.
                listener.askConfirmationFor(CONFIRMATION_TRANSFER_COMPLETE);
                break;
            case UPGRADE_COMMIT_REQ:
                resumePoint = STEP_COMMIT;
                listener.onStepChanged(STEP_COMMIT);
                listener.askConfirmationFor(CONFIRMATION_COMMIT);
                break;
            case UPGRADE_COMPLETE_IND:
                // stop runs first, so isUpgrading is already false inside the callback and any
                // later message is dropped.
                stop();
                listener.onUpgradeComplete();
                break;
            case UPGRADE_ABORT_CFM:
                // Accepted file-is-different warning: restart with the same image copy, which
                // resets the offsets and sends a new sync request.
                if (restartAfterAbort) {
                    restartAfterAbort = false;
                    start(file);
                } else {
                    stop();
                    listener.onUpgradeAborted();
                }
                break;
            case UPGRADE_ERROR_WARN_IND:
                onErrorWarning(data);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after a successful START_CFM and reports the resume point as the current step, since
     * the STEP_ values double as the device's resume codes. An unknown point falls back to data
     * transfer.
     */
    private void onStart() {
        listener.onStepChanged(resumePoint);
        switch (resumePoint) {
            case STEP_VALIDATION:
                sendMessage(UPGRADE_IS_VALIDATION_DONE_REQ, new byte[0]);
                break;
            case STEP_TRANSFER_COMPLETE:
                listener.askConfirmationFor(CONFIRMATION_TRANSFER_COMPLETE);
                break;
            case STEP_IN_PROGRESS:
                listener.askConfirmationFor(CONFIRMATION_IN_PROGRESS);
                break;
            case STEP_COMMIT:
                listener.askConfirmationFor(CONFIRMATION_COMMIT);
                break;
            case STEP_DATA_TRANSFER:
            default:
                sendMessage(UPGRADE_START_DATA_REQ, new byte[0]);
                break;
        }
    }

    /**
     * data: number of bytes (4) and offset (4), the bytes to skip from the current position.
     */
    private void onDataBytesRequest(byte[] data) {
        // A request too short to hold both four-byte fields ends the session.
        if (data.length < 8) {
            listener.onUpgradeError("bad data bytes request");
            stop();
            return;
        }
        int count = readInt(data, 0);
        int offset = readInt(data, 4);
        // Negative offsets are ignored, so startOffset only moves forward here.
        if (offset > 0) {
            startOffset += offset;
        }
        // The count is clipped to what is left of the file. With 100 bytes, startOffset 90 and
        // count 48, only 10 bytes are sent. A negative count gives 0, and the call below then
        // moves to validation if the file is finished, or does nothing otherwise.
        bytesToSend = Math.max(0, Math.min(count, file.length - startOffset));
        isSendingData = true;
        sendNextDataPacket();
    }

    private void sendNextDataPacket() {
        // Ends the current range. Only reaching the end of the file moves on to validation;
        // otherwise another DATA_BYTES_REQ must come from the device.
        if (bytesToSend <= 0 || startOffset >= file.length) {
            isSendingData = false;
            if (startOffset >= file.length) {
                // The whole image is on the device: it now has to be validated.
                resumePoint = STEP_VALIDATION;
                listener.onStepChanged(STEP_VALIDATION);
                sendMessage(UPGRADE_IS_VALIDATION_DONE_REQ, new byte[0]);
            }
            return;
        }
        int size = Math.min(maxDataSize, bytesToSend);
        // The first payload byte flags the packet that reaches the file's end. With 100 bytes,
        // offset 96 and 4 bytes left, 96 + 4 >= 100, so that packet is marked last.
        boolean isLast = startOffset + size >= file.length;
        // The payload is the flag byte plus size file bytes, so a frame is at most maxDataSize + 4
        // bytes.
        byte[] data = new byte[size + 1];
        data[0] = (byte) (isLast ? 0x01 : 0x00);
        System.arraycopy(file, startOffset, data, 1, size);
        startOffset += size;
        bytesToSend -= size;
        // Progress is computed after advancing: 48 of 200 bytes reports 24.0.
        listener.onUploadProgress(new UploadProgress(startOffset * 100.0 / file.length));
        sendMessage(UPGRADE_DATA, data);
    }

    private void onErrorWarning(byte[] data) {
        // The code is the first two bytes, big-endian. A shorter payload gives -1 and no
        // acknowledgement.
        int code = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
        // Every error or warning is acknowledged with its code.
        if (data.length >= 2) {
            sendMessage(UPGRADE_ERROR_WARN_RES, new byte[]{data[0], data[1]});
        }
        // Only the sync-id warning and low battery wait for the user; every other code ends the
        // session.
        if (code == WARN_SYNC_ID_IS_DIFFERENT) {
            listener.askConfirmationFor(CONFIRMATION_WARNING_FILE_IS_DIFFERENT);
        } else if (code == ERROR_BATTERY_LOW) {
            listener.askConfirmationFor(CONFIRMATION_BATTERY_LOW_ON_DEVICE);
        } else {
            stop();
            listener.onUpgradeError("device error 0x" + Integer.toHexString(code));
        }
    }

    private void sendSyncRequest() {
        sendMessage(UPGRADE_SYNC_REQ, md5Id);
    }

    /**
     * The header is the opcode, then the payload length high byte first, so a 5-byte payload gets
     * 0x00 0x05.
     */
    private void sendMessage(int opcode, byte[] data) {
        byte[] message = new byte[HEADER_LENGTH + data.length];
        message[0] = (byte) opcode;
        message[1] = (byte) ((data.length >> 8) & 0xFF);
        message[2] = (byte) (data.length & 0xFF);
        System.arraycopy(data, 0, message, HEADER_LENGTH, data.length);
        listener.sendUpgradeMessage(message);
    }

    /**
     * Big-endian 32-bit read that needs four bytes from offset, which onDataBytesRequest checks.
     * Values of 0x80000000 and above come out negative.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * The sync id: the last 4 bytes of the MD5 of the file.
     */
    private static byte[] md5Id(byte[] file) {
        // When MD5 is unavailable, the error is only logged and the returned array is left
        // unfilled.
        byte[] id = new byte[4];
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(file);
            // Takes the last four of the 16 digest bytes, positions 12 to 15.
            System.arraycopy(md5, md5.length - 4, id, 0, 4);
        } catch (NoSuchAlgorithmException e) {
            Logc.e("MD5 not available: " + e.getMessage());
        }
        return id;
    }
}
