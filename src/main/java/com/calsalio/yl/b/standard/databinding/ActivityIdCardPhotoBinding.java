/*
 * Declares the ten views of the ID-card photo screen as final public fields, along with the static
 * factories that inflate or attach the layout. Every inflate path ends in inflateInternal and
 * every bind path in ViewDataBinding.bind, always with R.layout.activity_id_card_photo. Callers
 * therefore choose only the parent, the attach mode and the component. The subclass finds the
 * views and passes them, already cast, to the protected constructor, which stores each one once.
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
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Holds the views of R.layout.activity_id_card_photo: the CameraX preview with the ID-card frame
 * and its tip, the capture row in groupTakingPictures, the taken picture (ivShowPic) and the
 * retake/confirm row in groupConfirm.
 */
public abstract class ActivityIdCardPhotoBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
   * call shows or hides them together.
   */
  @NonNull
  public final Group groupConfirm;

  /**
   * Also a Group, so a visibility change on it reaches each referenced view at once.
   */
  @NonNull
  public final Group groupTakingPictures;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivIdCardFrame;

  @NonNull
  public final ImageView ivShowPic;

  /**
   * CameraX view that displays a preview stream; nothing in this type connects a camera to it.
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
  public final TextView tvIdCardTip;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ActivityIdCardPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Group groupConfirm, Group groupTakingPictures, ImageView ivCapture, ImageView ivIdCardFrame,
      ImageView ivShowPic, PreviewView previewView, TextView tvARemake, TextView tvCancelPhoto,
      TextView tvConfirm, TextView tvIdCardTip) {
    // The field count is supplied by the subclass, which passes 0 because no observables are used.
    super(_bindingComponent, _root, _localFieldCount);
    // Each argument goes into the field of the same name, so the parameter order must match the
    // subclass's cast order exactly. Swapping two views of the same type, such as tvARemake and
    // tvConfirm, would still compile but bind the wrong view.
    this.groupConfirm = groupConfirm;
    this.groupTakingPictures = groupTakingPictures;
    this.ivCapture = ivCapture;
    this.ivIdCardFrame = ivIdCardFrame;
    this.ivShowPic = ivShowPic;
    this.previewView = previewView;
    this.tvARemake = tvARemake;
    this.tvCancelPhoto = tvCancelPhoto;
    this.tvConfirm = tvConfirm;
    this.tvIdCardTip = tvIdCardTip;
  }

  @NonNull
  public static ActivityIdCardPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityIdCardPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityIdCardPhotoBinding>inflateInternal(inflater, R.layout.activity_id_card_photo, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityIdCardPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes the deprecated overload with the default component, which inflates the view with no
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityIdCardPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityIdCardPhotoBinding>inflateInternal(inflater, R.layout.activity_id_card_photo, null, false, component);
  }

  /**
   * The view must be the root of a activity_id_card_photo layout, since that layout id is passed on to the lookup.
   */
  public static ActivityIdCardPhotoBinding bind(@NonNull View view) {
    // Adds the default component; the deprecated overload below does the lookup.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityIdCardPhotoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the generic result; the layout id selects which binding the lookup creates
    // for the view.
    return (ActivityIdCardPhotoBinding)bind(component, view, R.layout.activity_id_card_photo);
  }
}
