/*
 * Drives QrCodeSDK.onQrDecode with an old path code, a new param code, a bar code and two texts
 * that are not bind codes. Every onDecode and onException call is collected in decoded as a pair
 * of kind and payload. The old code is decoded before onQrDecode returns. The other two codes
 * reach the listener only after the cloud catalogue answers, so the test polls the size of decoded
 * for them.
 */
package com.calsalio.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.until;

import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrCodeDecodeListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.BindSession;

/**
 * D2/D4 QR codes (QrCodeSDK.onQrDecode, as the scan screen hands it the text): the old path code
 * gives the device at once; the new code (product id, MAC or IMEI in "param") and the bar code
 * are looked up in the cloud catalogue, a MAC/IMEI product coming back as kind 1.
 */
@RunWith(RobolectricTestRunner.class)
public class QrDecodeJobTest {
    /**
     * Entries are {kind, product} or {-1, exception}; the list belongs to one test instance and is
     * filled from callback threads.
     */
    private final List<Object[]> decoded = new CopyOnWriteArrayList<>();

    @After
    public void clear() {
        // QrCodeSDK is a singleton, so the listener is removed to keep later tests from feeding
        // this instance's list.
        QrCodeSDK.getInstance().setOnQrCodeDecodeListener(null);
    }

    @Test
    public void oldNewAndBarCodesGiveTheProductToBind() throws Exception {
        BindSession.start();
        QrCodeSDK qr = QrCodeSDK.getInstance();
        qr.setOnQrCodeDecodeListener(new OnQrCodeDecodeListener() {
            @Override public void onPreExecute() { }
            @Override public void onDecode(int kind, DevProductBean product) { decoded.add(new Object[]{kind, product}); }
            @Override public void onException(Throwable e) { decoded.add(new Object[]{-1, e}); }
            @Override public void onCompleteExecute() { }
        });

        String old = "https://open.example/qrcode/d/3/161/1/ACCF23000070";
        assertTrue(qr.onQrDecode(old));
        // Read without waiting: the path /3/161/1/ACCF23000070 gives brand 3, type 161, subtype 1
        // and the MAC, and the whole text becomes the bind code.
        DevProductBean kettle = product(0, 0);
        assertEquals(161, kettle.getDeviceTypeId());
        assertEquals(1, kettle.getDeviceSubtypeId());
        assertEquals(3, kettle.getBrandId());
        assertEquals("ACCF23000070", kettle.getDeviceMacAddr());
        assertEquals(old, kettle.getBindCode());

        assertTrue(qr.onQrDecode("https://open.example/bind?param="
                + URLEncoder.encode("{\"a\":8368,\"i\":\"860000000008368\"}", "UTF-8")));
        until(() -> decoded.size() == 2);
        DevProductBean meter = product(1, 1);
        assertEquals(8368, meter.getProductId());
        // Module id 160 is not in the scanned code; it comes from the catalogue entry for product
        // 8368.
        assertEquals(160, meter.getModuleId());
        assertEquals("860000000008368", meter.getImei());

        assertTrue(qr.onQrDecode("6901234567892"));
        until(() -> decoded.size() == 3);
        DevProductBean humidifier = product(2, 2);
        assertEquals(1004, humidifier.getProductId());
        assertEquals("6901234567892", humidifier.getQrCode());

        // A text that matches no bind code format returns false.
        assertFalse(qr.onQrDecode("WIFI:S:Home;;"));
    }

    @Test
    public void bindUrlWhoseParamIsNotJsonIsNoBindCode() throws Exception {
        BindSession.start();
        assertFalse(QrCodeSDK.getInstance().onQrDecode("https://open.example/bind?param=%7Bbad"));
    }

    /**
     * Checks the kind of the i-th decode and returns its product; an exception entry fails on the
     * kind check first.
     */
    private DevProductBean product(int i, int kind) {
        assertEquals(kind, decoded.get(i)[0]);
        return (DevProductBean) decoded.get(i)[1];
    }
}
