/*
 * Checks the failure paths of CommonH5Activity's routes on one page, in order. It backs out of the
 * image picker, returns an empty album selection to the photo route, returns a document URI for a
 * file never written, and asks for a sign-in photo with GPS off. Each failure must reach the page
 * on the route's second callback id, with a code and message or plain text. With GPS off, the
 * location settings screen opens instead of a camera.
 */
package com.calsalio.yl.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.calsalio.h5.H5Page;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.HttpUrl;
import com.donkingliang.imageselector.utils.ImageSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Rules of the container's routes: a pick the user backs out of, an empty album choice and a file
 * that is not there are each told to the page as failures; a sign-in photo with the location off
 * sends the user to the location settings instead of the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = H5Page.class)
public class CommonH5RulesTest {

    @Test
    public void backedOutEmptyAndMissingPicksAndLocationOff() throws Exception {
        AppCloud.start();
        // Permissions are granted first, so each route reaches its picker or location check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Resets the statically read answers before the page is built.
        H5Page.reset();
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommonH5Activity.class).putExtra("webUrl", HttpUrl.Companion.getSAAS_SERVICE_PATH() + "/nursing")).setup().get();
        H5Page.finishLoading(page);
        H5NativeBridge bridge = H5Page.js(page, "bindJavaScript");

        bridge.chooseImage("{\"sourceType\":[\"album\"],\"count\":3}", "m1", "m2");
        Screen.settle();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled picker comes back with no data intent, so the route must cope with null.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        H5Page.until(() -> H5Page.answer("hetNativeResponse", "m2") != null);
        // Backing out answers code -1 with "user cancelled" as JSON on hetNativeResponse.
        assertEquals("{\"code\":-1,\"msg\":\"用户取消\"}", H5Page.answer("hetNativeResponse", "m2"));

        bridge.takingPictures("{\"type\":0,\"isSingle\":true,\"maxSelectCount\":1}", "t1", "t2");
        Screen.settle();
        Screen.tap(page, page.getString(R.string.upload_fromAlbert));
        picker = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, new ArrayList<String>()));
        H5Page.until(() -> H5Page.answer("nativeResponse", "t2") != null);
        // The photo route answers "no picture chosen" as plain text on nativeResponse.
        assertEquals("未选择图片", H5Page.answer("nativeResponse", "t2"));

        bridge.chooseFile("{}", "d1", "d2");
        Screen.settle();
        ShadowActivity.IntentForResult documents = shadowOf(page).getNextStartedActivityForResult();
        // The file is never written, so its URI points at nothing.
        File gone = new File(page.getExternalFilesDir(null), "deleted-plan.pdf");
        shadowOf(page).receiveResult(documents.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        H5Page.until(() -> H5Page.answer("hetNativeResponse", "d2") != null);
        // A missing file answers code -2 with "file does not exist".
        assertEquals("{\"code\":-2,\"msg\":\"文件不存在\"}", H5Page.answer("hetNativeResponse", "d2"));

        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A sign-in photo type with isOnsiteService false still checks location first.
        bridge.takingPictures("{\"type\":2,\"isOnsiteService\":false}", "s1", "s2");
        Screen.settle();
        // The settings screen is started without a result request, and no camera is opened.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }
}
