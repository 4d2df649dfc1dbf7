/*
 * Gives the face-recognition layout a binding type with no view fields, only the static ways to
 * make one. The inflate overloads pass R.layout.activity_face_recognition to inflateInternal, and
 * the bind overloads pass it to ViewDataBinding.bind. The public, non-deprecated versions just
 * supply the default component and delegate, and the concrete subclass does the view mapping.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Binding for R.layout.activity_face_recognition. The layout has no views with ids, so only the
 * root can be reached, through getRoot().
 */
public abstract class ActivityFaceRecognitionBinding extends ViewDataBinding {
  /**
   * Only forwards to ViewDataBinding, because with no view fields there is nothing else to assign.
   */
  protected ActivityFaceRecognitionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // _localFieldCount comes from the subclass, which passes 0.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityFaceRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityFaceRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityFaceRecognitionBinding>inflateInternal(inflater, R.layout.activity_face_recognition, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFaceRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated overload, which inflates with a null parent and does not attach
    // the view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityFaceRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityFaceRecognitionBinding>inflateInternal(inflater, R.layout.activity_face_recognition, null, false, component);
  }

  /**
   * The view must be the root of a activity_face_recognition layout, since that layout id is passed on to the lookup.
   */
  public static ActivityFaceRecognitionBinding bind(@NonNull View view) {
    // Adds the default component and delegates; the result is the binding for the given root view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityFaceRecognitionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the generic result; the layout id tells the lookup which binding to create
    // for this view.
    return (ActivityFaceRecognitionBinding)bind(component, view, R.layout.activity_face_recognition);
  }
}
