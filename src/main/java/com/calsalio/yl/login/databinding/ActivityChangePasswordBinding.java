/*
 * Typed view holder for the change-password layout, made of eight final view references plus
 * static factories. Each inflate overload without a component fills in
 * DataBindingUtil.getDefaultComponent() and passes on to the component overload. That overload
 * calls ViewDataBinding.inflateInternal with R.layout.activity_change_password, and bind does the
 * same for a view that is already inflated. Either way, the views reach the fields only through
 * the protected constructor, which the concrete subclass calls.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;
import com.calsalio.yl.login.view.CustomEditText;

/**
 * Abstract typed handle for activity_change_password; the concrete object is
 * ActivityChangePasswordBindingImpl, built by the mapper.
 */
public abstract class ActivityChangePasswordBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbShowNewPassword;

  @NonNull
  public final CheckBox cbShowNewPasswordAgain;

  @NonNull
  public final CheckBox cbShowOldPassword;

  @NonNull
  public final CustomEditText etNewPassword;

  @NonNull
  public final CustomEditText etNewPasswordAgain;

  @NonNull
  public final CustomEditText etOldPassword;

  @NonNull
  public final TextView tvErrorTips;

  @NonNull
  public final TextView tvSubmit;

  /**
   * The parameters are in alphabetical order by field name. They must match the casts in
   * ActivityChangePasswordBindingImpl, which passes bindings slots 4, 6, 2, 3, 5, 1, 7 and 8 in
   * that order.
   */
  protected ActivityChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbShowNewPassword, CheckBox cbShowNewPasswordAgain, CheckBox cbShowOldPassword,
      CustomEditText etNewPassword, CustomEditText etNewPasswordAgain, CustomEditText etOldPassword,
      TextView tvErrorTips, TextView tvSubmit) {
    // _localFieldCount goes to ViewDataBinding; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbShowNewPassword = cbShowNewPassword;
    this.cbShowNewPasswordAgain = cbShowNewPasswordAgain;
    this.cbShowOldPassword = cbShowOldPassword;
    this.etNewPassword = etNewPassword;
    this.etNewPasswordAgain = etNewPasswordAgain;
    this.etOldPassword = etOldPassword;
    this.tvErrorTips = tvErrorTips;
    this.tvSubmit = tvSubmit;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<ActivityChangePasswordBinding>inflateInternal(inflater, R.layout.activity_change_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload below, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ActivityChangePasswordBinding>inflateInternal(inflater, R.layout.activity_change_password, null, false, component);
  }

  /**
   * Binds a view tree already inflated from this layout rather than inflating a new one.
   */
  public static ActivityChangePasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChangePasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ActivityChangePasswordBindingImpl for this layout and
    // throws if the view tag does not match.
    return (ActivityChangePasswordBinding)bind(component, view, R.layout.activity_change_password);
  }
}
