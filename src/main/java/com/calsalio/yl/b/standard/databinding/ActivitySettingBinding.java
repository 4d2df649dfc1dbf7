/*
 * Declares the typed view fields for the activity_setting layout and the static entry points that
 * produce them. Every inflate overload ends in inflateInternal with R.layout.activity_setting, and
 * every bind overload ends in the base bind with the same id. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent(). The constructor fills the fields once, from views a
 * subclass has already found, and they stay fixed afterwards.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;
import com.calsalio.yl.login.view.PersonalCenterItemView;

/**
 * Holds the views of R.layout.activity_setting: the message-prompt switch, the account, cache
 * and about rows, and the log-out button.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
  /**
   * All five view fields are public and final and are set only by the constructor, so a caller
   * reads them directly after inflate or bind.
   */
  @NonNull
  public final PersonalCenterItemView itemAbout;

  @NonNull
  public final PersonalCenterItemView itemAccountSafe;

  @NonNull
  public final PersonalCenterItemView itemClearCache;

  @NonNull
  public final ImageView ivMessagePromptSwitch;

  @NonNull
  public final TextView tvLogOut;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PersonalCenterItemView itemAbout, PersonalCenterItemView itemAccountSafe,
      PersonalCenterItemView itemClearCache, ImageView ivMessagePromptSwitch, TextView tvLogOut) {
    // The local field count is the number of observables this binding may track; the Impl subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.itemAbout = itemAbout;
    this.itemAccountSafe = itemAccountSafe;
    this.itemClearCache = itemClearCache;
    this.ivMessagePromptSwitch = ivMessagePromptSwitch;
    this.tvLogOut = tvLogOut;
  }

  /**
   * Use this overload when a parent is at hand, so the inflated root gets the parent's layout
   * params.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the inflated root is detached and the caller must add getRoot() itself.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, null, false, component);
  }

  /**
   * The view must be the root of a activity_setting layout, since that layout id is passed on to the lookup.
   */
  public static ActivitySettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivitySettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup chooses the concrete binding for R.layout.activity_setting; this method only
    // casts the result to this type.
    return (ActivitySettingBinding)bind(component, view, R.layout.activity_setting);
  }
}
