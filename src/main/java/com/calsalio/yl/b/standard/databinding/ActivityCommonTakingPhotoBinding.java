/*
 * Gives typed, final references to every view with an id in the common photo-taking layout and
 * creates or attaches that layout through the data binding library. The inflate overloads differ
 * only in root and component: the shorter forms supply the default component, and all of them end
 * in inflateInternal with the layout id. bind looks the binding up by the same id. The constructor
 * receives the views found by the implementing subclass and only stores them, so nothing here sets
 * text, visibility or listeners.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Holds the views of R.layout.activity_common_taking_photo: the CameraX preview, the own title
 * bar (clPhotoTitle with back and flash), the watermark texts in groupInfo, the capture row in
 * groupTakingPictures and the retake/confirm row in groupConfirm.
 */
public abstract class ActivityCommonTakingPhotoBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clPhotoTitle;

  /**
   * This is a ConstraintLayout Group: setting its visibility applies to every view it references,
   * so the confirm row is shown or hidden in one call.
   */
  @NonNull
  public final Group groupConfirm;

  /**
   * The same mechanism covers the watermark texts.
   */
  @NonNull
  public final Group groupInfo;

  /**
   * The same mechanism covers the capture row, and the three groups let a screen switch modes
   * without touching each view.
   */
  @NonNull
  public final Group groupTakingPictures;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCameraChange;

  @NonNull
  public final ImageView ivCameraFlash;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivShowPic;

  /**
   * This is the CameraX view: its surfaceProvider feeds a Preview use case, and its viewPort is
   * only available after layout.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvARemake;

  @NonNull
  public final TextView tvCancelPhoto;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvCurDate;

  @NonNull
  public final TextView tvCurTime;

  @NonNull
  public final TextView tvCurYear;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvOlderUsername;

  @NonNull
  public final TextView tvServiceName;

  @NonNull
  public final TextView tvServiceUsername;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ActivityCommonTakingPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clPhotoTitle, Group groupConfirm, Group groupInfo, Group groupTakingPictures,
      ImageView ivBack, ImageView ivCameraChange, ImageView ivCameraFlash, ImageView ivCapture,
      ImageView ivShowPic, PreviewView previewView, TextView tvARemake, TextView tvCancelPhoto,
      TextView tvConfirm, TextView tvCurDate, TextView tvCurTime, TextView tvCurYear,
      TextView tvLocation, TextView tvOlderUsername, TextView tvServiceName,
      TextView tvServiceUsername) {
    // _localFieldCount comes from the subclass and counts the observable fields the binding
    // watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.clPhotoTitle = clPhotoTitle;
    this.groupConfirm = groupConfirm;
    this.groupInfo = groupInfo;
    this.groupTakingPictures = groupTakingPictures;
    this.ivBack = ivBack;
    this.ivCameraChange = ivCameraChange;
    this.ivCameraFlash = ivCameraFlash;
    this.ivCapture = ivCapture;
    this.ivShowPic = ivShowPic;
    this.previewView = previewView;
    this.tvARemake = tvARemake;
    this.tvCancelPhoto = tvCancelPhoto;
    this.tvConfirm = tvConfirm;
    this.tvCurDate = tvCurDate;
    this.tvCurTime = tvCurTime;
    this.tvCurYear = tvCurYear;
    this.tvLocation = tvLocation;
    this.tvOlderUsername = tvOlderUsername;
    this.tvServiceName = tvServiceName;
    this.tvServiceUsername = tvServiceUsername;
  }

  @NonNull
  public static ActivityCommonTakingPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityCommonTakingPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityCommonTakingPhotoBinding>inflateInternal(inflater, R.layout.activity_common_taking_photo, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCommonTakingPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the overload that passes a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityCommonTakingPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityCommonTakingPhotoBinding>inflateInternal(inflater, R.layout.activity_common_taking_photo, null, false, component);
  }

  /**
   * The view must be the root of a activity_common_taking_photo layout, since that layout id is passed on to the lookup.
   */
  public static ActivityCommonTakingPhotoBinding bind(@NonNull View view) {
    // Routes to the two-argument bind with the default component, which does the lookup.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityCommonTakingPhotoBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding already stored on the view if there is one, and the cast relies on it
    // being of this type.
    return (ActivityCommonTakingPhotoBinding)bind(component, view, R.layout.activity_common_taking_photo);
  }
}
