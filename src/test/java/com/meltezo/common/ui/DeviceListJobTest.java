/*
 * Drives the Clink device lists, the settings page and the SN input page against the cloud set up
 * in each test. Rows are read by laying out the window and walking its views for visible device
 * names. A row is deleted by clicking its remove button and then the positive button of the latest
 * AlertDialog. The tests wait, with BlePeer.until, for the list to match what the cloud then
 * holds, and check the cloud's bind state with DeviceRoutes.
 */
package com.meltezo.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cloud.ClinkRoutes;
import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.recyclerview.XRecyclerView;
import com.meltezo.ClinkSession;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Cloud;

/**
 * E8: the Clink device list (v1 from device/getBind, v5x from the open API) shows the account's
 * devices, Clink devices among them; deleting a row asks first and unbinds the device, after which
 * the list no longer has it. With the debug entry on, the title bar's icon opens the settings page
 * (version, environment, a custom host that leads back to login). The SN page hands back 1 to 32
 * characters and refuses the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    /** The device names the list shows (laid out on a tall screen). */
    private static List<String> rows(Activity list) {
        // The decor view is measured and laid out at exactly 1080 × 4000, so the recycler lays out
        // every row before the names are read.
        View decor = list.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        collect(decor, names);
        return names;
    }

    /**
     * Walks the tree depth first and collects only shown device-name views, so the names come in
     * on-screen order and hidden or recycled ones are left out.
     */
    private static void collect(View view, List<String> names) {
        if (view.getId() == R.id.tvw_device_name && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** Taps the delete button of the row showing the name, then "删除" in the dialog. */
    private static void delete(Activity list, String name) {
        // The row is looked up again on every call, because deleting or refreshing rebinds the
        // recycler's children.
        View row = rowOf(list.getWindow().getDecorView(), name);
        row.findViewById(R.id.btRemove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete goes ahead only if the confirm dialog shows this message; the positive button
        // then confirms it.
        assertEquals("是否确认删除该设备", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first view, depth first, that holds both a device-name view with this text and a
     * remove button and whose parent is a RecyclerView. It returns null if no view matches.
     */
    private static View rowOf(View view, String name) {
        if (view instanceof ViewGroup) {
            View name1 = view.findViewById(R.id.tvw_device_name);
            // Without the parent check, an ancestor of all rows would match, because findViewById
            // returns its first row's name and button.
            if (name1 != null && view.findViewById(R.id.btRemove) != null && name.equals(((TextView) name1).getText().toString())
                    && view.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                return view;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsTheClinkDevicesAndUnbindsOne() throws Exception {
        CloudServer cloud = ClinkSession.start("e8list");
        String meter = ClinkRoutes.bind(cloud, "e8list", 7063, "C8:FD:19:70:63:88");
        ClinkRoutes.bind(cloud, "e8list", 11282, "BGM000888");

        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Two rows are expected: one for each product bound above.
        until(() -> rows(list).size() == 2);
        assertTrue(rows(list).contains("WBP202 blood pressure"));

        delete(list, "WBP202 blood pressure");
        until(() -> rows(list).size() == 1);
        assertEquals("Bioland glucose meter", rows(list).get(0));
        // The deleted meter no longer exists in the cloud, so the row went away through an unbind
        // and not only from the screen.
        assertEquals(null, DeviceRoutes.device(cloud, meter));
    }

    @Test
    public void v5xListShowsTheDevicesPageByPageAndUnbinds() throws Exception {
        CloudServer cloud = ClinkSession.start("e8v5x");
        String scale = ClinkRoutes.bind(cloud, "e8v5x", 12502, "C8:FD:19:12:50:88");
        ClinkRoutes.bind(cloud, "e8v5x", 12503, "C8:FD:19:12:50:89");

        Activity list = Robolectric.buildActivity(DeviceListActivityV5x.class).setup().get();
        until(() -> rows(list).size() == 2);
        // The v5x list must have fetched from the v5x getBind route at least once.
        assertTrue(cloud.requestsTo("/v5x/app/api/device/getBind").size() >= 1);

        delete(list, "XS scale");
        // Both the cloud unbind and the single remaining row must hold before the refresh below.
        until(() -> DeviceRoutes.device(cloud, scale) == null && rows(list).equals(List.of("GaoMu thermometer")));

        // a pull to refresh shows the account's devices afresh, each once
        ClinkRoutes.bind(cloud, "e8v5x", 12501, "C8:FD:19:12:50:90");
        ((XRecyclerView) list.findViewById(R.id.device_list_recyclerview)).setRefreshing(true);
        // After a refresh, the list must hold the remaining device and the new one exactly once
        // each, in this order.
        until(() -> rows(list).size() > 1);
        assertEquals(List.of("GaoMu thermometer", "Brookstone"), rows(list));
    }

    @Test
    public void debugEntryOpensSettingsWhereACustomHostLeadsBackToLogin() throws Exception {
        CloudServer cloud = ClinkSession.start("e8set");
        // SHOW_SETTINGS is a static flag read when the list is created, so it is set before
        // building the activity and set back to false at the end.
        AppManager.SHOW_SETTINGS = true;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The title bar's right image is found by its resource name in the app package.
        list.findViewById(list.getResources().getIdentifier("common_top_bar_right_image", "id", list.getPackageName())).performClick();

        SettingActivity settings = ClinkSession.started(SettingActivity.class).get();
        assertTrue(((TextView) settings.findViewById(R.id.version_info)).getText().toString().startsWith("VerCode: 32400, VerName: 3.24.0"));
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_environment_release)).isChecked());
        // With the host field empty, onCustomHost only shows a toast.
        settings.onCustomHost(null);
        assertEquals("please input host address", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.hostText)).setText(cloud.getAddress());
        // With the cloud's address entered, onCustomHost makes it the global host, clears
        // auto_login and starts the login action.
        settings.onCustomHost(null);

        assertEquals(cloud.getAddress(), AppGlobalHost.getHost());
        assertFalse(SharePreferencesUtil.getBoolean(settings, "auto_login"));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.meltezo.demo.login", login.getAction());
        AppManager.SHOW_SETTINGS = false;
    }

    @Test
    public void snPageHandsBackOneToThirtyTwoCharacters() throws Exception {
        ClinkSession.start("e8sn");
        AtomicReference<String> result = new AtomicReference<>();
        // The callback stores "ok " or "fail " plus its argument, so the test can tell which one
        // ran and with what.
        ClinkSDK.getInstance().startGetSnActivity(new InputSNActivity.Callback() {
            @Override
            public void onSuccess(String address) {
                result.set("ok " + address);
            }

            @Override
            public void onFail(String reason) {
                result.set("fail " + reason);
            }
        });
        Intent started = shadowOf(Cloud.app()).peekNextStartedActivity();
        // The SN page is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        InputSNActivity page = ClinkSession.started(InputSNActivity.class).get();
        EditText sn = page.findViewById(R.id.SNTEXT);

        // Blank input is refused with the length toast.
        sn.setText("  ");
        page.findViewById(R.id.bindBtn).performClick();
        assertEquals("请核准标识符位数", ShadowToast.getTextOfLatestToast());
        // Thirty-three characters is one too many: the page gives no result and stays open.
        sn.setText("123456789012345678901234567890123");
        page.findViewById(R.id.bindBtn).performClick();
        assertEquals(null, result.get());
        // Surrounding spaces are trimmed, so eight characters are handed back and the page
        // finishes.
        sn.setText(" AB12CD34 ");
        page.findViewById(R.id.bindBtn).performClick();

        assertEquals("ok AB12CD34", result.get());
        assertTrue(page.isFinishing());
    }
}
