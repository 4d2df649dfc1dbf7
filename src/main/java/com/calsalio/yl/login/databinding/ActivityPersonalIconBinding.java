/*
 * Binding for the avatar layout that holds its single ImageView. Its static inflate and bind
 * factories all end in ViewDataBinding with R.layout.activity_personal_icon. Callers choose
 * between inflating a new hierarchy, with or without a parent, and wrapping a view that is already
 * inflated.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;

public abstract class ActivityPersonalIconBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivUserPic;

  protected ActivityPersonalIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivUserPic) {
    super(_bindingComponent, _root, _localFieldCount);
    // ivUserPic is set once and never reassigned.
    this.ivUserPic = ivUserPic;
  }

  @NonNull
  public static ActivityPersonalIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPersonalIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument is passed through unchanged and may be null.
    return ViewDataBinding.<ActivityPersonalIconBinding>inflateInternal(inflater, R.layout.activity_personal_icon, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPersonalIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPersonalIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the three-argument path with no parent and attachToRoot false, so the root view is
    // returned detached.
    return ViewDataBinding.<ActivityPersonalIconBinding>inflateInternal(inflater, R.layout.activity_personal_icon, null, false, component);
  }

  public static ActivityPersonalIconBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPersonalIconBinding bind(@NonNull View view, @Nullable Object component) {
    // A view with no tag, or a tag for another layout variant, makes the mapper throw instead of
    // returning a binding.
    return (ActivityPersonalIconBinding)bind(component, view, R.layout.activity_personal_icon);
  }
}
