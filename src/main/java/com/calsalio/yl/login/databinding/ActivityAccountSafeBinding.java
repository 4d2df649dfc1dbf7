/*
 * Binding for the account-safety layout that exposes its two text views as fields. Its static
 * factories either inflate the layout or bind a view that is already inflated. Every factory ends
 * in ViewDataBinding's inflateInternal or bind with R.layout.activity_account_safe, so the object
 * returned is whatever implementation the registered mapper creates for that layout.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;

public abstract class ActivityAccountSafeBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvLoginPassword;

  protected ActivityAccountSafeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvChange, TextView tvLoginPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvChange = tvChange;
    this.tvLoginPassword = tvLoginPassword;
  }

  @NonNull
  public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component set globally through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAccountSafeBinding>inflateInternal(inflater, R.layout.activity_account_safe, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountSafeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view is inflated detached; the caller must
    // add the binding's root to a container itself.
    return ViewDataBinding.<ActivityAccountSafeBinding>inflateInternal(inflater, R.layout.activity_account_safe, null, false, component);
  }

  public static ActivityAccountSafeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAccountSafeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must carry the layout's root tag, otherwise the mapper throws for a missing or
    // invalid tag.
    return (ActivityAccountSafeBinding)bind(component, view, R.layout.activity_account_safe);
  }
}
