/*
 * Exercises CommonH5Activity's JS routes by calling H5NativeBridge methods as a page would, then
 * acting as the system. The started intent is taken from the activity shadow, the target screen is
 * built from it and set up, and its result is fed back through receiveResult. The page's answers
 * are read with H5Page.answer by callback name and the id passed to the route, and are polled
 * because they arrive later. openPage runs before every test: it signs a staff member in, grants
 * permissions, loads a SaaS service page and keeps the bridge. The helpers make sample photos and
 * answer pickers and system apps.
 */
package com.calsalio.yl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.h5.H5Page;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.yolanda.bean.User;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.b.standard.activity.CommonTakingPhotoActivity;
import com.calsalio.yl.b.standard.activity.FaceCheckActivity;
import com.calsalio.yl.b.standard.activity.IdCardPhotoActivity;
import com.calsalio.yl.b.standard.activity.TakingPicturesActivity;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.HttpUrl;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A16: the common H5 container's JS routes, as a page calls them on window.bindJavaScript: each
 * opens its screen or picker and the page gets the result (or the failure) on its callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = {H5Page.class, Screen.Located.class},
        instrumentedPackages = "com.amap.api.location")
public class CommonH5RoutesJobTest {

    // Set fresh by openPage before each test, so no test sees another's page or bridge.
    private CloudServer cloud;
    private CommonH5Activity page;
    // The object the page registered under the name "bindJavaScript"; every route call goes
    // through it.
    private H5NativeBridge bridge;

    @Before
    public void openPage() throws Exception {
        cloud = AppCloud.start();
        String account = "13900000016";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        // The permissions the camera, picker and location routes use are granted before the page
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screen.mapStaysHere();
        // Answers are read through static H5Page calls, so its state is reset before this test's
        // page is built.
        H5Page.reset();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonH5Activity.class)
                .putExtra("webUrl", HttpUrl.Companion.getSAAS_SERVICE_PATH() + "/serviceRecord");
        page = Robolectric.buildActivity(CommonH5Activity.class, open).setup().get();
        // The page must finish loading before the bridge is fetched from it.
        H5Page.finishLoading(page);
        bridge = H5Page.js(page, "bindJavaScript");
    }

    /** The screen the route started for a result, opened as the system would. */
    private <T extends Activity> T screen(Class<T> type, ShadowActivity.IntentForResult started) {
        // A wrong target screen fails here by name, instead of building the wrong activity.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** What the screen handed back goes to the container, as the system hands it on. */
    private void back(ShadowActivity.IntentForResult started, Activity screen) {
        // The original intent is passed back so Robolectric can match it to its request code. The
        // code and data are whatever the screen set before finishing.
        shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void sharedPathRoutesDialClockInSetTheScaleUserAndFetchTheDevicePage() throws Exception {
        // The last two arguments are callback ids. In these tests successes answer on the first
        // and failures on the second, e.g. the cancelled photo below answers on c2.
        bridge.h5SendDataToNative("common/makePhoneCall", "{\"phoneNumber\":\"13712345678\"}", "p1", "p2");
        Screen.settle();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number from the JSON becomes a tel: URI on a dial intent.
        assertEquals(Uri.parse("tel:13712345678"), dial.getData());

        bridge.h5SendDataToNative("common/clockInPositioning", "{\"time\":\"2026-12-14 08:05:00\",\"addressDetail\":\"金水区幸福路8号\","
                + "\"serviceName\":\"王护理\",\"oldManName\":\"张秀英\",\"projectName\":\"助浴\"}", "c1", "c2");
        Screen.settle();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        CommonTakingPhotoActivity camera = screen(CommonTakingPhotoActivity.class, started);
        // The photo screen shows the address from the route's JSON, so the test waits for it.
        Screen.waitFor(camera, "金水区幸福路8号");
        Screen.tap(camera.findViewById(com.calsalio.yl.b.standard.R.id.tvCancelPhoto));
        back(started, camera);
        H5Page.until(() -> H5Page.answer("nativeResponse", "c2") != null);
        // Cancelling answers the failure id with the text "user cancelled".
        assertEquals("用户取消", H5Page.answer("nativeResponse", "c2"));

        bridge.h5SendDataToNative("common/setBodyFatScaleUser", "{\"seniorId\":501,\"seniorName\":\"张秀英\","
                + "\"height\":\"158\",\"sex\":1,\"birthDay\":\"1948-03-02\"}", "b1", "b2");
        Screen.settle();
        // The route is expected to set a user on the product kept under id 12349, the same id used
        // for the device page below.
        Object scale = BindProductManager.getInstance().getProduct(12349);
        // The user is read from the private mUser field by reflection, so renaming that field
        // breaks this test.
        java.lang.reflect.Field kept = scale.getClass().getDeclaredField("mUser");
        kept.setAccessible(true);
        User user = (User) kept.get(scale);
        // The JSON values are converted: seniorId 501 becomes "501", the height string "158"
        // becomes 158, and sex 1 is expected as "female".
        assertEquals("501", user.getUserId());
        assertEquals(158, user.getHeight());
        assertEquals("female", user.getGender());

        // Both the common package and the plugin for product 12349 are published before the route
        // runs.
        H5Routes.publishCommon(cloud, "com.calsalio.sleep.common", "3", Collections.singletonMap("het.js", "v3"));
        H5Routes.publishPlugin(cloud, 12349, "1.0.2", false, "体脂秤", Collections.singletonMap("index.html", "<html>scale</html>"));
        bridge.h5SendDataToNative("common/toDeviceControlPage", "{\"deviceId\":\"dev-s1\",\"productId\":12349,"
                + "\"deviceName\":\"体脂秤\",\"macAddress\":\"C8FD19701234\"}", "d1", "d2");
        // Started services are run on every poll, since the version request appears only after
        // they run.
        Screen.until(() -> {
            Screen.runStartedServices();
            return !cloud.requestsTo("/getLatestVersion").isEmpty();
        });
        // The version lookup must carry the productId from the route's JSON.
        assertEquals("12349", cloud.requestsTo("/getLatestVersion").get(0).params.get("productId"));
    }

    /** A photo in the phone's storage, as a gallery or picker hands it out. */
    private File picture(String name) throws Exception {
        // A 320 by 240 bitmap saved as JPEG at quality 90 gives a real, non-empty image file.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF44AA66);
        File file = new File(page.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The picker the route opened hands back the chosen paths. */
    private void pick(int requestCode, File... files) {
        // Asserts that the picker is ImageSelectorActivity with the given request code, then
        // answers RESULT_OK with the file paths under SELECT_RESULT.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(requestCode, picker.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
    }

    /** A system app (camera, gallery, documents) the route asked hands back the file. */
    private void system(String action, File file) {
        // Asserts the system action the route asked for and answers with the file's URI as the
        // intent data.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The camera screen the route opened is left with its cancel button; the page hears why. */
    private void cancelOn(Class<? extends Activity> type, int cancel) {
        // Shared by the camera tests: builds the screen from the started intent, taps its cancel
        // view and hands the result back.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity camera = screen(type, started);
        Screen.tap(camera.findViewById(cancel));
        back(started, camera);
    }

    @Test
    public void photoRouteUploadsAlbumPicturesAndOpensTheSignInCamera() throws Exception {
        File first = picture("ward-1.jpg");
        File second = picture("ward-2.jpg");
        // type 0 with multiple selection up to 2 first offers a source choice, so the album option
        // is tapped before the picker opens.
        bridge.takingPictures("{\"type\":0,\"isSingle\":false,\"maxSelectCount\":2}", "t1", "t2");
        Screen.settle();
        Screen.tap(page, page.getString(R.string.upload_fromAlbert));
        pick(CommonH5Activity.REQUEST_CODE_103, first, second);
        H5Page.until(() -> H5Page.answer("nativeResponse", "t1") != null);
        // The success answer is the uploaded URLs joined by commas.
        String[] urls = H5Page.answer("nativeResponse", "t1").split(",");
        assertEquals(2, urls.length);
        for (String url : urls) {
            // Each URL is the cloud address, a slash, then the key. substring of the address
            // length plus one leaves the key, whose uploader must be the signed-in account.
            assertEquals("13900000016", H5Routes.uploaderOf(cloud, url.substring(cloud.getAddress().length() + 1)));
        }

        // GPS is turned on here; with it off, the rules test sees the settings screen instead of
        // the camera.
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An on-site sign-in photo opens TakingPicturesActivity directly, with no source choice,
        // and passes the JSON through unchanged.
        bridge.takingPictures("{\"type\":1,\"isOnsiteService\":true}", "s1", "s2");
        Screen.settle();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        TakingPicturesActivity camera = screen(TakingPicturesActivity.class, started);
        assertEquals("{\"type\":1,\"isOnsiteService\":true}", camera.json);
        Screen.waitFor(camera, "签到");
        Screen.tap(camera.findViewById(com.calsalio.yl.b.standard.R.id.tvCancelPhoto));
        back(started, camera);
        H5Page.until(() -> H5Page.answer("nativeResponse", "s2") != null);
        assertEquals("用户取消", H5Page.answer("nativeResponse", "s2"));
    }

    @Test
    public void faceCheckPhotoOpensTheFaceCamera() throws Exception {
        // A faceCheck camera type sends the camera option to FaceCheckActivity instead of the
        // plain camera.
        bridge.takingPictures("{\"type\":0,\"cameraType\":\"faceCheck\"}", "f1", "f2");
        Screen.settle();
        Screen.tap(page, page.getString(R.string.upload_fromCamera));
        cancelOn(FaceCheckActivity.class, com.calsalio.yl.b.standard.R.id.tvCancelPhoto);
        H5Page.until(() -> H5Page.answer("nativeResponse", "f2") != null);
        assertEquals("用户取消", H5Page.answer("nativeResponse", "f2"));
    }

    @Test
    public void idCardPhotoOpensTheCardCameraForThePortraitSide() throws Exception {
        // Even with empty JSON, the camera option opens the card camera on the portrait side,
        // shown by its tip text.
        bridge.idCardPhoto("{}", "i1", "i2");
        Screen.settle();
        Screen.tap(page, page.getString(R.string.upload_fromCamera));
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        IdCardPhotoActivity camera = screen(IdCardPhotoActivity.class, started);
        Screen.waitFor(camera, camera.getString(com.calsalio.yl.b.standard.R.string.id_card_portrait_tip));
        Screen.tap(camera.findViewById(com.calsalio.yl.b.standard.R.id.tvCancelPhoto));
        back(started, camera);
        H5Page.until(() -> H5Page.answer("nativeResponse", "i2") != null);
        assertEquals("用户取消", H5Page.answer("nativeResponse", "i2"));
    }

    @Test
    public void chooseImageVideoAndFileAnswerTheChosenFiles() throws Exception {
        File photo = picture("bed-3.jpg");
        // chooseImage answers on hetNativeResponse with a JSON files array, unlike takingPictures'
        // plain nativeResponse text.
        bridge.chooseImage("{\"sourceType\":[\"album\"],\"count\":1}", "m1", "m2");
        Screen.settle();
        pick(CommonH5Activity.REQUEST_CHOOSER_IMAGE, photo);
        H5Page.until(() -> H5Page.answer("hetNativeResponse", "m1") != null);
        // The answer holds the path, the byte length, the name, and a type taken from the
        // extension.
        assertEquals("{\"files\":[{\"filePath\":\"" + photo + "\",\"fileSize\":" + photo.length()
                + ",\"fileName\":\"bed-3.jpg\",\"fileType\":\"jpg\"}]}", H5Page.answer("hetNativeResponse", "m1"));

        File video = new File(page.getExternalFilesDir(null), "rehab.mp4");
        // 4096 zero bytes are enough; only size, name and extension are checked.
        Files.write(video.toPath(), new byte[4096]);
        bridge.chooseVideo("{\"sourceType\":[\"album\"]}", "v1", "v2");
        Screen.settle();
        // Choosing a video from the album goes through ACTION_GET_CONTENT.
        system(Intent.ACTION_GET_CONTENT, video);
        H5Page.until(() -> H5Page.answer("hetNativeResponse", "v1") != null);
        // contains is used because the answer also has the path. The answer is the failure
        // message, so a mismatch prints it.
        assertTrue(H5Page.answer("hetNativeResponse", "v1"), H5Page.answer("hetNativeResponse", "v1")
                .contains("\"fileSize\":4096,\"fileName\":\"rehab.mp4\",\"fileType\":\"mp4\""));

        File report = new File(page.getExternalFilesDir(null), "care-plan.pdf");
        Files.write(report.toPath(), "%PDF-1.4 plan".getBytes("UTF-8"));
        bridge.chooseFile("{}", "d1", "d2");
        Screen.settle();
        // chooseFile goes through ACTION_OPEN_DOCUMENT, and the type pdf comes from the name.
        system(Intent.ACTION_OPEN_DOCUMENT, report);
        H5Page.until(() -> H5Page.answer("hetNativeResponse", "d1") != null);
        assertTrue(H5Page.answer("hetNativeResponse", "d1"), H5Page.answer("hetNativeResponse", "d1")
                .contains("\"fileName\":\"care-plan.pdf\",\"fileType\":\"pdf\""));
    }
}
