/*
 * Runs the camera screens under Robolectric in two setups. Without a camera, the tests check what
 * the screens build from their extras: date, weekday and time, and no capture before a location.
 * They also check the watermark text, the flash toggle and the ID-card side. With the Camera
 * shadow and Screen.Located installed per test, a sign-in goes through capture, confirm and
 * submit. The posted fields and uploaded file are then compared with what the shadow produced, and
 * the face screen's result is compared with the shadow's saved uri. start runs before every test
 * and grants camera and storage up front.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.CommonTakingPhotoActivity;
import com.calsalio.yl.b.standard.activity.FaceCheckActivity;
import com.calsalio.yl.b.standard.activity.IdCardPhotoActivity;
import com.calsalio.yl.b.standard.activity.TakingPicturesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A17: the camera screens around the capture (the camera itself is not there under Robolectric):
 * sign-in/out shows the time, date and weekday and takes no photo before the location is known;
 * the watermark photo shows the page's watermark and switches its flash; the ID-card photo asks
 * for the side the page wants. With a camera and a location fix played by shadows (CameraX finds no
 * camera here, and the map SDK has no key and no network): a sign-in uploads its photo and posts
 * the photo's address, the place and the coordinates; the face photo hands back the saved photo
 * (not uploaded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CameraScreensJobTest {

    @Before
    public void start() throws Exception {
        // The cloud is started for every test, even those that send nothing; the sign-in test
        // starts it again to get the server it inspects.
        AppCloud.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This runs before any screen is built, because the screens set up their location code
        // while being created.
        Screen.mapStaysHere();
    }

    /**
     * The sign-in and watermark screens read their setup from a JSON string in the PARAMS_JSON
     * extra.
     */
    private static Intent with(Class<?> screen, String json) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PARAMS_JSON", json);
    }

    @Test
    public void signInAndOutShowTheTimeAndWaitForTheLocation() {
        TakingPicturesActivity signIn = Robolectric.buildActivity(TakingPicturesActivity.class,
                with(TakingPicturesActivity.class, "{\"type\":1,\"isOnsiteService\":false}")).setup().get();
        Date now = new Date();
        // Pattern "u" gives the ISO day number, 1 for Monday through 7 for Sunday. Taking it mod 7
        // maps Sunday to 0, matching an array that starts with Sunday: a Sunday gives 7 % 7 = 0,
        // and a Wednesday gives 3.
        String week = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[
                Integer.parseInt(new SimpleDateFormat("u", Locale.US).format(now)) % 7];
        Screen.waitFor(signIn, "签到");
        // The screen shows the date and weekday in one text, joined by a space.
        Screen.waitFor(signIn, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + " " + week);
        String time = ((TextView) signIn.findViewById(R.id.tvCurTime)).getText().toString();
        // Only the HH:mm shape is checked, since the minute can change between rendering and the
        // check.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        Screen.tap(signIn.findViewById(R.id.ivCapture));
        // Without a location fix, a capture tap only shows a wait toast, and the confirm group
        // stays hidden.
        assertEquals("暂未获取定位信息请稍等！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signIn.findViewById(R.id.groupConfirm).getVisibility());

        TakingPicturesActivity signOut = Robolectric.buildActivity(TakingPicturesActivity.class,
                with(TakingPicturesActivity.class, "{\"type\":2,\"isOnsiteService\":false}")).setup().get();
        Screen.waitFor(signOut, "签退");
    }

    @Test
    public void watermarkPhotoShowsThePagesWatermarkAndSwitchesTheFlash() throws Exception {
        // first use: the screen asks for the camera and storage, and the user allows both
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying first makes the screen take its permission-request path, which opens a separate
        // prompt activity that the test then answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        CommonTakingPhotoActivity photo = Robolectric.buildActivity(CommonTakingPhotoActivity.class,
                with(CommonTakingPhotoActivity.class, "{\"time\":\"2026-12-14 08:05:33\",\"addressDetail\":\"金水区幸福路8号\","
                        + "\"serviceName\":\"王护理\",\"oldManName\":\"张秀英\",\"projectName\":\"助浴\"}")).setup().get();
        Activity prompt = AppCloud.open(AppCloud.nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The request code is read from the prompt's last request, and both permissions are
        // answered as granted (0 is PERMISSION_GRANTED). The photo screen must stay open
        // afterwards.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        assertFalse(photo.isFinishing());
        // Each value is looked for in the screen's text. The time field is shown split into an
        // hour:minute part, the year and a month.day part, beside the address and the three
        // labelled names.
        for (String shown : new String[]{"08:05", "2026", "12.14", "金水区幸福路8号", "服务人员: 王护理", "老人: 张秀英", "服务项目: 助浴"}) {
            Screen.waitFor(photo, shown);
        }
        ImageView flash = photo.findViewById(R.id.ivCameraFlash);
        // The drawable's source resource id is compared, because a new drawable object is set on
        // each switch; the flash starts off, and one tap turns it on.
        assertEquals(R.drawable.icon_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        Screen.tap(flash);
        assertEquals(R.drawable.icon_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        Screen.tap(photo.findViewById(R.id.ivBack));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void idCardPhotoAsksForTheEmblemSide() {
        IdCardPhotoActivity card = Robolectric.buildActivity(IdCardPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdCardPhotoActivity.class).putExtra("TYPE", 2)).setup().get();
        Screen.waitFor(card, card.getString(R.string.id_card_photo));
        Screen.waitFor(card, card.getString(R.string.id_card_emblem_tip));
        assertFalse(Screen.texts(card).contains(card.getString(R.string.id_card_portrait_tip)));
    }

    /** The camera: a capture saves a 320x240 JPEG where the screen asked (the media store) and reports it saved. */
    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class Camera {
        /**
         * These fields are static so tests can compare against the last capture; each takePicture
         * call overwrites both.
         */
        static byte[] jpeg;
        static Uri saved;

        /**
         * Replaces the real capture. It encodes a blank 320x240 bitmap as JPEG at quality 90 and
         * inserts a media-store row from the screen's output options. It then registers the bytes
         * as that row's content, so later reads of the uri return them.
         */
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions to, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
            ContentResolver media = to.getContentResolver();
            saved = media.insert(to.getSaveCollection(), to.getContentValues());
            shadowOf(media).registerInputStreamSupplier(saved, () -> new ByteArrayInputStream(jpeg));
            // The callback runs on the executor the screen passed in, as a real capture would,
            // with the inserted uri as the saved location.
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(saved)));
        }
    }

    /**
     * The shadows take effect only on classes that Robolectric instruments, so the CameraX core
     * and map location packages are listed for instrumenting.
     */
    @Test
    @Config(shadows = {Camera.class, Screen.Located.class}, instrumentedPackages = {"androidx.camera.core", "com.amap.api.location"})
    public void signInSendsThePhotoAndTheLocation() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000017";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        TakingPicturesActivity signIn = Robolectric.buildActivity(TakingPicturesActivity.class,
                with(TakingPicturesActivity.class, "{\"type\":1,\"isOnsiteService\":false}")).setup().get();
        // The address comes from the location shadow; once it shows, the fix has arrived and a
        // capture is allowed.
        Screen.waitFor(signIn, "河南省郑州市金水区幸福路8号");
        Screen.tap(signIn.findViewById(R.id.ivCapture));
        // Capture, confirm and sign-in are waited for one by one, because each next control
        // appears only after the previous step's asynchronous work.
        Screen.until(() -> signIn.findViewById(R.id.groupConfirm).getVisibility() == View.VISIBLE);
        Screen.tap(signIn.findViewById(R.id.tvConfirm));
        Screen.until(() -> signIn.findViewById(R.id.tvSignIn).getVisibility() == View.VISIBLE);
        Screen.tap(signIn.findViewById(R.id.tvSignIn));
        Screen.until(signIn::isFinishing);

        Map<String, String> sent = cloud.requestsTo("/optimalaging/app/sign/add").get(0).params;
        // signFlag is compared as a number, so both an integer form and a decimal form of 0 pass.
        assertEquals(0, Double.parseDouble(sent.get("signFlag")), 0);
        assertEquals("河南省郑州市金水区幸福路8号", sent.get("address"));
        assertEquals("113.6253", sent.get("longitude"));
        assertEquals("34.7466", sent.get("latitude"));
        // The picture url is the cloud address, a slash and the object key. Stripping the address
        // length plus one leaves the key, which must sit under the account's bucket and end in
        // .jpg.
        String object = sent.get("signPicture").substring(cloud.getAddress().length() + 1);
        assertTrue(object, object.startsWith(H5Routes.bucket(account) + "/") && object.endsWith(".jpg"));
        // The stored object must hold exactly the JPEG the shadow wrote, so the screen uploads the
        // saved file unchanged.
        assertArrayEquals(Camera.jpeg, cloud.file(object));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    }

    @Test
    @Config(shadows = Camera.class, instrumentedPackages = "androidx.camera.core")
    public void facePhotoHandsBackTheSavedPhoto() {
        // The face screen is built without extras.
        FaceCheckActivity face = Robolectric.buildActivity(FaceCheckActivity.class).setup().get();
        Screen.tap(face.findViewById(R.id.ivCapture));
        Screen.until(face::isFinishing);
        Intent back = shadowOf(face).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        // The result carries the media-store uri that the shadow inserted, as a string, rather
        // than a cloud url.
        assertEquals(Camera.saved.toString(), back.getStringExtra("imageUrl"));
    }

    @Test
    public void faceLensSwitchBeforeTheCameraIsSetUpIsIgnored() {
        // No Camera shadow is installed here, so the camera is never set up; a lens-switch tap
        // must neither finish nor crash the screen.
        FaceCheckActivity face = Robolectric.buildActivity(FaceCheckActivity.class).setup().get();
        Screen.tap(face.findViewById(R.id.ivCameraChange));
        assertFalse(face.isFinishing());
    }
}
