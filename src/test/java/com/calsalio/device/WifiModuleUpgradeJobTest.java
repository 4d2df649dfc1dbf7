/*
 * Drives a Wi-Fi module firmware upgrade from DeviceDetailActivity. The cloud publishes version
 * 1.1.0, with version id 702 and a release note, for product 57001, and openDetail shows the
 * device on 1.0.0. A click on the upgrade row raises an offer dialog, and accepting it runs the
 * upgrade until the success toast and the new version appear. The server's records must then show
 * one confirm carrying the version id and exactly one success confirmation.
 */
package com.calsalio.device;

import static com.calsalio.device.DeviceDetailJobTest.openDetail;
import static com.calsalio.device.DeviceDetailJobTest.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.device.logic.R;
import com.calsalio.device.ui.DeviceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * C7 (Wi-Fi module): from the detail screen the user asks for an upgrade, accepts the new version,
 * and the Wi-Fi module upgrade confirms it with the cloud, follows its progress and confirms the
 * success; the screen then shows the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiModuleUpgradeJobTest {

    @Test
    public void confirmsFollowsTheProgressAndEndsOnTheNewVersion() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c7owner");
        DeviceRoutes.publishFirmware(cloud, 57001, "mcu", 702, "1.1.0", "quieter fan");
        DeviceDetailActivity screen = openDetail(cloud, "c7owner", "wifi-c7-0001", 57001);
        // Waits until the current version, 1.0.0, is shown, so the click lands on a screen whose
        // device has loaded.
        Cloud.until(() -> text(screen, R.id.device_detail_upgrade).contains("1.0.0"));

        screen.findViewById(R.id.device_detail_upgrade).performClick();
        Cloud.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's message is the release note published with the firmware.
        assertEquals("quieter fan", org.robolectric.Shadows.shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The toast text is the app's own Chinese message saying the firmware upgrade succeeded.
        Cloud.until(() -> "固件升级成功".equals(ShadowToast.getTextOfLatestToast()));
        Cloud.until(() -> text(screen, R.id.device_detail_upgrade).contains("1.1.0"));
        assertEquals("1.1.0", DeviceRoutes.version(cloud, "wifi-c7-0001", "mcu"));
        // deviceVersionId travels as a request parameter string, so the published 702 is compared
        // as "702".
        assertEquals("702", cloud.requestsTo("/device/upgrade/confirm").get(0).params.get("deviceVersionId"));
        assertEquals(1, cloud.requestsTo("/device/upgrade/confirmSuccess").size());
    }
}
