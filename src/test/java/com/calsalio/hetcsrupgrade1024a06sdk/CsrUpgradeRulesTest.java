/*
 * Plays the device's side of the VM upgrade by hand against UpgradeManager. A listener records
 * every outgoing message, the step changes and the last progress value, and fails the test on any
 * upgrade error. The test starts an upgrade of a 30-byte image with an 8-byte data limit and
 * answers the sync and start. It then makes two data requests and checks how the bytes are cut
 * into packets, which packet is flagged last, and that message 0x16 follows.
 */
package com.calsalio.hetcsrupgrade1024a06sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade.UpgradeManager;
import com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade.UploadProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Packet rules of the VM upgrade: how an image is cut into the data packets the device asks for. */
@RunWith(RobolectricTestRunner.class)
public class CsrUpgradeRulesTest {

    private final List<byte[]> sent = new ArrayList<>();
    private final List<Integer> steps = new ArrayList<>();
    private double progress;

    /**
     * onUpgradeError throws, so any error the manager reports fails the test at that point.
     */
    private final UpgradeManager upgrade = new UpgradeManager(new UpgradeManager.UpgradeListener() {
        @Override public void sendUpgradeMessage(byte[] message) { sent.add(message); }
        @Override public void onUploadProgress(UploadProgress p) { progress = p.getPercentage(); }
        @Override public void onStepChanged(int step) { steps.add(step); }
        @Override public void askConfirmationFor(int type) { }
        @Override public void onUpgradeError(String error) { throw new AssertionError(error); }
        @Override public void onUpgradeComplete() { }
        @Override public void onUpgradeAborted() { }
    });

    @Test
    public void imageIsCutToTheRequestedBytesInPacketsOfTheLinkSizeAndTheLastIsFlagged() throws Exception {
        byte[] image = new byte[30];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i + 1);
        }
        upgrade.setMaxDataSize(8);
        upgrade.start(image);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(image);
        // The sync message carries the last four bytes of the image's MD5, after opcode 0x13 and a
        // two-byte length of 4.
        assertArrayEquals(new byte[]{0x13, 0, 4, md5[12], md5[13], md5[14], md5[15]}, sent.get(0));
        // The sync reply echoes those MD5 bytes. After the 0x02 reply, the manager's latest
        // message is 0x15 with no data.
        upgrade.receive(new byte[]{0x14, 0, 6, 0, md5[12], md5[13], md5[14], md5[15], 3});
        upgrade.receive(new byte[]{0x02, 0, 1, 0});
        assertArrayEquals(new byte[]{0x15, 0, 0}, sent.get(sent.size() - 1));
        sent.clear();

        // the device asks for 12 bytes, then for the rest after skipping 6
        upgrade.receive(new byte[]{0x03, 0, 8, 0, 0, 0, 12, 0, 0, 0, 0});
        // The first request asks for 12 bytes. At 8 per packet these go out as values 1 to 8, then
        // 9 to 12.
        upgrade.onMessageSent();
        upgrade.onMessageSent();
        // Skipping 6 bytes moves past values 13 to 18. Only 12 bytes remain of the 100 asked for,
        // so the packets are 19 to 26, then 27 to 30 flagged as last, followed by 0x16.
        upgrade.receive(new byte[]{0x03, 0, 8, 0, 0, 0, 100, 0, 0, 0, 6});
        upgrade.onMessageSent();
        upgrade.onMessageSent();

        assertEquals(5, sent.size());
        assertData(sent.get(0), 0, 1, 8);
        assertData(sent.get(1), 0, 9, 4);
        assertData(sent.get(2), 0, 19, 8);
        assertData(sent.get(3), 1, 27, 4);
        assertArrayEquals(new byte[]{0x16, 0, 0}, sent.get(4));
        assertEquals(Arrays.asList(0, 1), steps);
        // Progress ends at 100 even though 6 bytes were skipped.
        assertEquals(100.0, progress, 0);
    }

    /** An UPGRADE_DATA message: opcode, length, last-packet flag, then count bytes from first on. */
    private static void assertData(byte[] message, int last, int first, int count) {
        // The length byte counts the flag byte, which is why it is count + 1. For example,
        // assertData(m, 1, 27, 4) expects {0x04, 0, 5, 1, 27, 28, 29, 30}.
        byte[] expected = new byte[4 + count];
        expected[0] = 0x04;
        expected[2] = (byte) (count + 1);
        expected[3] = (byte) last;
        for (int i = 0; i < count; i++) {
            expected[4 + i] = (byte) (first + i);
        }
        assertArrayEquals(expected, message);
    }
}
