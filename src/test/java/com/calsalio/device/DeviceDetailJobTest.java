/*
 * Exercises the detail screen and the sharing API against the in-memory cloud. openDetail binds a
 * device, sets its mcu version and launches DeviceDetailActivity with a bean built from the
 * cloud's record; text reads a TextView by id. The first test drives the screen through
 * Robolectric's shadowed dialogs, waiting for each dialog before clicking it, and then checks the
 * cloud's record as well as the screen. The second calls DeviceApi directly and switches the
 * signed-in account between owner and guest with DeviceOwner.signIn, because each call acts for
 * whoever signed in last.
 */
package com.calsalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Cloud.await;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.ui.DeviceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * C6: the device detail screen shows the device as the cloud has it, adds a room and moves the
 * device into it, and unbinds the device, after which it is gone from the cloud and the screen
 * closes. C8: the owner shares a device with another account through DeviceApi and withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailJobTest {

    /** Binds a Wi-Fi device of the product and opens its detail screen, as a control page does. */
    static DeviceDetailActivity openDetail(CloudServer cloud, String account, String deviceId, int productId) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", deviceId);
        fields.put("deviceName", "Ward purifier");
        fields.put("productName", "Purifier");
        // The MAC ends in the device id's last four characters: "wifi-c6-0001" gives ACCF23A60001,
        // so each device id gets its own MAC.
        fields.put("macAddress", "ACCF23A6" + deviceId.substring(deviceId.length() - 4));
        fields.put("productId", productId);
        DeviceRoutes.bind(cloud, account, fields);
        DeviceRoutes.setVersion(cloud, deviceId, "mcu", "1.0.0");
        Map<String, Object> listed = DeviceRoutes.device(cloud, deviceId);
        // The bean handed to the screen carries a different name, so the screen showing "Ward
        // purifier" can only come from a fresh load from the cloud.
        listed.put("deviceName", "old name");
        DeviceBean<?, ?> bean = GsonUtil.getInstance().toObject(GsonUtil.getInstance().toJson(listed), DeviceBean.class);
        Intent intent = new Intent(Cloud.app(), DeviceDetailActivity.class).putExtra(DeviceDetailActivity.EXTRA_DEVICE_BEAN, bean);
        // Robolectric's setup() runs create, start and resume, so the screen's loading has begun
        // when this returns.
        return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
    }

    static String text(DeviceDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceMovesItIntoANewRoomAndUnbindsIt() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c6owner");
        DeviceDetailActivity screen = openDetail(cloud, "c6owner", "wifi-c6-0001", 56001);

        Cloud.until(() -> text(screen, R.id.device_detail_name).equals("Ward purifier")
                && text(screen, R.id.device_detail_upgrade).contains("1.0.0"));
        assertEquals("在线", text(screen, R.id.device_detail_status));

        // The first item of the room menu opens an add-room dialog with a text field. After
        // confirming, the test waits for a different dialog to replace it and picks that dialog's
        // first item, the room the device moves into.
        screen.findViewById(R.id.device_detail_room).performClick();
        Cloud.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog addRoom = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(addRoom).getView()).setText("Ward 3");
        addRoom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cloud.until(() -> ShadowAlertDialog.getLatestAlertDialog() != addRoom);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cloud.until(() -> text(screen, R.id.device_detail_room).equals("所在房间：Ward 3"));
        // The move is checked on the cloud's record too, not only on the screen.
        assertEquals("Ward 3", DeviceRoutes.device(cloud, "wifi-c6-0001").get("roomName"));

        screen.findViewById(R.id.device_detail_unbind).performClick();
        // Unbinding asks for confirmation first; the screen finishes after the cloud call, and the
        // record is then gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cloud.until(screen::isFinishing);
        assertNull(DeviceRoutes.device(cloud, "wifi-c6-0001"));
        assertTrue(cloud.requestsTo("/device/unbind").get(0).params.containsKey("sign"));
    }

    @Test
    public void sharesTheDeviceWithAnotherAccountAndWithdrawsIt() throws Exception {
        CloudServer cloud = Cloud.start();
        // The guest signs in first so that the account exists on the cloud before it is invited.
        DeviceOwner.signIn(cloud, "c8guest");
        DeviceOwner.signIn(cloud, "c8owner");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "wifi-c8-0001");
        fields.put("productId", 56001);
        DeviceRoutes.bind(cloud, "c8owner", fields);
        // Inviting an account the cloud does not know returns UN_REGISTER rather than success.
        assertEquals(AppRoutes.UN_REGISTER, await(DeviceApi.getApi().invite("nobody", "wifi-c8-0001")).getCode());
        String guestId = await(DeviceApi.getApi().getUserByAccount("c8guest", "wifi-c8-0001")).getData().getUserId();
        assertEquals(0, await(DeviceApi.getApi().invite("c8guest", "wifi-c8-0001")).getCode());

        // Signing in again switches the acting account; the guest's device list now includes the
        // shared device with share 1.
        DeviceOwner.signIn(cloud, "c8guest");
        List<DeviceBean> shared = await(DeviceApi.getApi().getDeviceList());
        assertEquals("wifi-c8-0001", shared.get(0).getDeviceId());
        assertEquals(1, shared.get(0).getShare());

        DeviceOwner.signIn(cloud, "c8owner");
        assertEquals(guestId, await(DeviceApi.getApi().getDeviceAuthUser("wifi-c8-0001")).getData().get(0).getUserId());
        // Withdrawing by user id empties the authorised list, and the cloud's record then holds
        // share 2.
        assertEquals(0, await(DeviceApi.getApi().del(guestId, "wifi-c8-0001")).getCode());
        assertTrue(await(DeviceApi.getApi().getDeviceAuthUser("wifi-c8-0001")).getData().isEmpty());
        assertEquals(2, DeviceRoutes.device(cloud, "wifi-c8-0001").get("share"));
    }
}
