/*
 * Declares the view fields for the face-check camera screen and the static entry points that
 * create or attach a binding. Every inflate overload funnels into inflateInternal with
 * R.layout.activity_face_check, and both bind overloads pass that same id to ViewDataBinding.bind.
 * The layout id is therefore fixed here, while the concrete subclass fills the fields through the
 * protected constructor. The non-deprecated overloads only add the default binding component.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Holds the views of R.layout.activity_face_check: the CameraX preview and the capture, cancel
 * and camera-switch controls below it.
 */
public abstract class ActivityFaceCheckBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCameraChange;

  @NonNull
  public final ImageView ivCapture;

  /**
   * CameraX view that displays a preview stream; nothing in this type attaches a camera to it.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvCancelPhoto;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ActivityFaceCheckBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCameraChange, ImageView ivCapture, PreviewView previewView, TextView tvCancelPhoto) {
    // _localFieldCount is the number of observables the binding may track; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    // The fields are final and assigned only here, so a binding always refers to the views found
    // at construction.
    this.ivCameraChange = ivCameraChange;
    this.ivCapture = ivCapture;
    this.previewView = previewView;
    this.tvCancelPhoto = tvCancelPhoto;
  }

  @NonNull
  public static ActivityFaceCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityFaceCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityFaceCheckBinding>inflateInternal(inflater, R.layout.activity_face_check, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFaceCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the deprecated overload below with the default component, which inflates the
    // view detached with a null parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityFaceCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityFaceCheckBinding>inflateInternal(inflater, R.layout.activity_face_check, null, false, component);
  }

  /**
   * The view must be the root of a activity_face_check layout, since that layout id is passed on to the lookup.
   */
  public static ActivityFaceCheckBinding bind(@NonNull View view) {
    // Same shape as the inflate overloads: the default component is supplied and the deprecated
    // overload does the work.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityFaceCheckBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the generic result to this type; the layout id passed along selects which binding the
    // lookup builds for the view.
    return (ActivityFaceCheckBinding)bind(component, view, R.layout.activity_face_check);
  }
}
