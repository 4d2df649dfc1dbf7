/*
 * Holds typed references to sixteen views of R.layout.activity_taking_pictures: the root
 * ConstraintLayout, three ConstraintLayout Groups, four ImageViews, a CameraX PreviewView and
 * seven TextViews. Instances come only from the static factories. These either inflate the layout
 * or wrap an already-inflated tree through ViewDataBinding, then cast the result to this type.
 * Overloads without a component use DataBindingUtil's default component. A subclass passes the
 * views in constructor order, and they stay fixed for the binding's life.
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

public abstract class ActivityTakingPicturesBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout activityMain;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to every view it references.
   * Toggling groupConfirm, groupInfo or groupTakingPictures therefore shows or hides a whole set
   * of views at once.
   */
  @NonNull
  public final Group groupConfirm;

  @NonNull
  public final Group groupInfo;

  @NonNull
  public final Group groupTakingPictures;

  @NonNull
  public final ImageView ivCameraChange;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivShowPic;

  /**
   * Camera frames appear here only after a CameraX Preview use case is given this view's surface
   * provider and bound to a lifecycle.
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
  public final TextView tvLocation;

  @NonNull
  public final TextView tvSignIn;

  /**
   * Arguments map to fields one-to-one by name. A subclass that swaps two same-typed views, such
   * as two TextViews, still compiles but wires the wrong widget.
   */
  protected ActivityTakingPicturesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout activityMain, Group groupConfirm, Group groupInfo,
      Group groupTakingPictures, ImageView ivCameraChange, ImageView ivCapture,
      ImageView ivLocation, ImageView ivShowPic, PreviewView previewView, TextView tvARemake,
      TextView tvCancelPhoto, TextView tvConfirm, TextView tvCurDate, TextView tvCurTime,
      TextView tvLocation, TextView tvSignIn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityMain = activityMain;
    this.groupConfirm = groupConfirm;
    this.groupInfo = groupInfo;
    this.groupTakingPictures = groupTakingPictures;
    this.ivCameraChange = ivCameraChange;
    this.ivCapture = ivCapture;
    this.ivLocation = ivLocation;
    this.ivShowPic = ivShowPic;
    this.previewView = previewView;
    this.tvARemake = tvARemake;
    this.tvCancelPhoto = tvCancelPhoto;
    this.tvConfirm = tvConfirm;
    this.tvCurDate = tvCurDate;
    this.tvCurTime = tvCurTime;
    this.tvLocation = tvLocation;
    this.tvSignIn = tvSignIn;
  }

  @NonNull
  public static ActivityTakingPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTakingPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With root non-null and attachToRoot false, root only supplies LayoutParams, and the caller
    // must add the view itself.
    return ViewDataBinding.<ActivityTakingPicturesBinding>inflateInternal(inflater, R.layout.activity_taking_pictures, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTakingPicturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTakingPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes are not turned into LayoutParams until
    // the view is added somewhere.
    return ViewDataBinding.<ActivityTakingPicturesBinding>inflateInternal(inflater, R.layout.activity_taking_pictures, null, false, component);
  }

  public static ActivityTakingPicturesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTakingPicturesBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of a tree inflated from R.layout.activity_taking_pictures, as
    // the layout id picks which binding is produced.
    return (ActivityTakingPicturesBinding)bind(component, view, R.layout.activity_taking_pictures);
  }
}
