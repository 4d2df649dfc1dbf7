/*
 * Typed view holder for R.layout.activity_login: eleven final view references, a protected
 * constructor for the concrete subclass, and static factories. The factories mirror each other.
 * Overloads without a component supply DataBindingUtil.getDefaultComponent(), and all of them end
 * in ViewDataBinding.inflateInternal or bind with the login layout id. The returned object is
 * therefore whatever binding the mapper builds for that layout.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;
import com.calsalio.yl.login.view.CustomEditText;

/**
 * Abstract typed handle for activity_login; the concrete object is ActivityLoginBindingImpl, built
 * by the mapper.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbShowPassword;

  @NonNull
  public final CustomEditText etLoginAccount;

  @NonNull
  public final CustomEditText etLoginPassword;

  @NonNull
  public final ImageView ivLoginLogo;

  @NonNull
  public final ImageView ivPrivacyPolicy;

  @NonNull
  public final TextView tvCheckTips;

  @NonNull
  public final TextView tvErrorTips;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvLoginTips1;

  @NonNull
  public final TextView tvLoginTips2;

  @NonNull
  public final TextView tvPrivacyPolicy;

  /**
   * Arguments arrive in alphabetical field order. A subclass that passed them in another order
   * would put views of the same type into the wrong fields, e.g. swapping tvLoginTips1 and
   * tvLoginTips2.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbShowPassword, CustomEditText etLoginAccount, CustomEditText etLoginPassword,
      ImageView ivLoginLogo, ImageView ivPrivacyPolicy, TextView tvCheckTips, TextView tvErrorTips,
      TextView tvLogin, TextView tvLoginTips1, TextView tvLoginTips2, TextView tvPrivacyPolicy) {
    // ViewDataBinding receives _localFieldCount, the number of observable fields the subclass
    // tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbShowPassword = cbShowPassword;
    this.etLoginAccount = etLoginAccount;
    this.etLoginPassword = etLoginPassword;
    this.ivLoginLogo = ivLoginLogo;
    this.ivPrivacyPolicy = ivPrivacyPolicy;
    this.tvCheckTips = tvCheckTips;
    this.tvErrorTips = tvErrorTips;
    this.tvLogin = tvLogin;
    this.tvLoginTips1 = tvLoginTips1;
    this.tvLoginTips2 = tvLoginTips2;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout is added to root; with false, root only supplies layout
    // params, and it may be null.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, so the result has no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  /**
   * For a view already inflated from activity_login, e.g. by setContentView; no new views are
   * created.
   */
  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ActivityLoginBindingImpl for this layout and
    // throws if the view tag does not match.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
