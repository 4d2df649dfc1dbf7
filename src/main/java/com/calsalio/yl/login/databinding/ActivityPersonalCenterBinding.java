/*
 * Binding for the personal-centre layout that exposes three PersonalCenterItemView rows for
 * account, nickname and portrait. Its static inflate and bind factories all resolve to
 * R.layout.activity_personal_center through ViewDataBinding. Each can take an explicit binding
 * component instead of the global default.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;
import com.calsalio.yl.login.view.PersonalCenterItemView;

public abstract class ActivityPersonalCenterBinding extends ViewDataBinding {
  @NonNull
  public final PersonalCenterItemView itemUserAccount;

  @NonNull
  public final PersonalCenterItemView itemUserNickName;

  @NonNull
  public final PersonalCenterItemView itemUserPortrait;

  /**
   * The three row views are assigned once here, and the final fields stay fixed for the life of
   * the binding.
   */
  protected ActivityPersonalCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PersonalCenterItemView itemUserAccount, PersonalCenterItemView itemUserNickName,
      PersonalCenterItemView itemUserPortrait) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemUserAccount = itemUserAccount;
    this.itemUserNickName = itemUserNickName;
    this.itemUserPortrait = itemUserPortrait;
  }

  @NonNull
  public static ActivityPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root; root may be null only when
    // attachToRoot is false.
    return ViewDataBinding.<ActivityPersonalCenterBinding>inflateInternal(inflater, R.layout.activity_personal_center, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPersonalCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so layout parameters from the root element are not applied against
    // a container.
    return ViewDataBinding.<ActivityPersonalCenterBinding>inflateInternal(inflater, R.layout.activity_personal_center, null, false, component);
  }

  public static ActivityPersonalCenterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPersonalCenterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the view was inflated from this layout; the mapper rejects a view
    // whose root tag differs.
    return (ActivityPersonalCenterBinding)bind(component, view, R.layout.activity_personal_center);
  }
}
