// Stands in for ImageSelector's entry point (com.donkingliang.imageselector.utils.ImageSelector; no
// registry serves the library): the builder that starts the picker screen
// (com.donkingliang.imageselector.ImageSelectorActivity). The chosen file paths come back in the
// result intent as a string list under SELECT_RESULT.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** Result extra: ArrayList<String> of the chosen images' file paths. */
    public static final String SELECT_RESULT = "select_result";
    /** Result extra: true when the image was just taken with the camera. */
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static final String KEY_MAX_SELECT_COUNT = "max_select_count";
    public static final String KEY_IS_SINGLE = "is_single";
    public static final String KEY_USE_CAMERA = "is_camera";
    public static final String KEY_CAN_PREVIEW = "can_preview";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean useCamera = true;
        private boolean isSingle = false;
        private boolean canPreview = true;
        private int maxSelectCount;

        private ImageSelectorBuilder() {
        }

        /** Whether the picker offers taking a new photo. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /** Single choice: at most one image, a new choice replacing the last. */
        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        /** Most images that can be chosen; 0 or less means no limit. */
        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /** Whether tapping an image's picture shows it large. */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        /** Opens the picker; the result reaches activity.onActivityResult with requestCode. */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(KEY_MAX_SELECT_COUNT, maxSelectCount);
            intent.putExtra(KEY_IS_SINGLE, isSingle);
            intent.putExtra(KEY_USE_CAMERA, useCamera);
            intent.putExtra(KEY_CAN_PREVIEW, canPreview);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
