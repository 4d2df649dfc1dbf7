/*
 * Plays the part of the album, camera and crop apps by answering the intents the screens start for
 * a result. The album test builds a solid-colour JPEG, returns its file Uri to the icon screen,
 * runs the crop through the shared helper and waits for the success text. It then checks the
 * uploaded object, the stored picUrl and the updateInfo request. On the same session it changes
 * the nickname and resumes the centre again so the new name shows. The camera test instead writes
 * a JPEG through the output Uri carried in the capture intent, then crops and uploads the same
 * way.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.login.activity.PersonalCenterActivity;
import com.calsalio.yl.login.activity.PersonalIconActivity;
import com.calsalio.yl.login.activity.SetNicknameActivity;
import com.calsalio.yl.login.manager.HetUserManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A15: personal centre -> avatar: a photo from the album or the camera is cropped (uCrop), uploaded
 * to object storage and saved as the user's picture; -> nickname: a new nickname is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PersonalCenterJobTest {

    @Test
    public void albumPhotoIsCroppedUploadedAndSavedThenNicknameChanged() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000015";
        Screen.staff(cloud, account);
        Screen.signIn(account);

        // The controller is kept so the centre can be paused and resumed later, before its texts
        // are read.
        ActivityController<PersonalCenterActivity> shown = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity centre = shown.get();
        Screen.tap(centre.findViewById(R.id.itemUserPortrait));
        PersonalIconActivity icon = Screen.follow(PersonalIconActivity.class);
        // The right title item opens the photo choices, and the album entry is then tapped by its
        // text.
        Screen.tap(icon.findViewById(com.calsalio.yl.base.R.id.llTitleRight));
        Screen.tap(icon, icon.getString(R.string.photo_album_to_choose));

        // the album app hands back the photo picked
        ShadowActivity.IntentForResult album = shadowOf(icon).getNextStartedActivityForResult();
        // The screen must have started a pick intent for a result. Answering it below with
        // RESULT_OK and the file's Uri is what an album app would do.
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // Written to the app's external files directory, a path the app can read back through the
        // file Uri.
        File picked = new File(icon.getExternalFilesDir(null), "ward-party.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(icon).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        crop(icon);
        Screen.waitFor(icon, icon.getString(R.string.photo_upload_success));
        // Whatever the picked file is called, the upload is expected as crop.jpg in the account's
        // bucket.
        String object = H5Routes.bucket(account) + "/crop.jpg";
        String url = cloud.getAddress() + "/" + object;
        assertEquals(account, H5Routes.uploaderOf(cloud, object));
        assertEquals(url, HetUserManager.getInstance().getUserModel().getPicUrl());
        // The same address must be held in the user model and sent as picUrl in the first
        // updateInfo request.
        assertEquals(url, cloud.requestsTo("/core/user/updateInfo").get(0).params.get("picUrl"));

        // nickname
        Screen.tap(centre.findViewById(R.id.itemUserNickName));
        SetNicknameActivity nickname = Screen.follow(SetNicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.etSetNickname)).setText("小王护理");
        Screen.tap(nickname, nickname.getString(R.string.save));
        // Saving finishes the nickname screen, so the test waits for that before reading the
        // toast.
        Screen.until(nickname::isFinishing);
        assertEquals(nickname.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("小王护理", HetUserManager.getInstance().getUserModel().getNickName());
        // Changing the nickname leaves the picture address from the avatar step in place.
        assertEquals(url, HetUserManager.getInstance().getUserModel().getPicUrl());
        // Pausing and resuming the centre means its texts are read after a fresh resume rather
        // than as first drawn.
        shown.pause().resume();
        assertTrue(Screen.texts(centre).contains("小王护理"));
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000016";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        // Granted up front so that choosing the camera goes straight on to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalIconActivity icon = Robolectric.buildActivity(PersonalIconActivity.class).setup().get();
        Screen.tap(icon.findViewById(com.calsalio.yl.base.R.id.llTitleRight));
        Screen.tap(icon, icon.getString(R.string.take_a_picture));

        // the camera app writes its photo to the Uri it was handed (the app's FileProvider)
        ShadowActivity.IntentForResult camera = shadowOf(icon).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the photo through the content resolver to the output Uri from the intent's
        // extras, as a camera app would. The result data below is null because the photo is
        // already in place.
        try (OutputStream out = icon.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(icon).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(icon);
        Screen.waitFor(icon, icon.getString(R.string.photo_upload_success));
        assertEquals(account, H5Routes.uploaderOf(cloud, H5Routes.bucket(account) + "/crop.jpg"));
    }

    /** The crop screen the app opened: the framed square is kept and handed back. */
    private static void crop(Activity icon) {
        ShadowActivity.IntentForResult crop = shadowOf(icon).getNextStartedActivityForResult();
        // Built from the very intent the icon screen started, so it carries the source and output
        // the app chose.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Settled first so the crop view has laid out and loaded the image before any tap.
        Screen.settle();
        // The tick is tapped again until the screen finishes, so an early tap that does not finish
        // it is simply repeated.
        Screen.until(() -> {
            Screen.tap(cropScreen, "✓");
            return cropScreen.isFinishing();
        });
        // Hands the crop screen's result code and intent back to the icon screen, which goes on to
        // the upload.
        shadowOf(icon).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }
}
