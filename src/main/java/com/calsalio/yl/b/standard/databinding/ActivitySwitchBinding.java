/*
 * Exposes a CheckBox, a LinearLayout, a RadioGroup and seven RadioButtons of
 * R.layout.activity_switch as final fields, so callers read or listen to them without
 * findViewById. Instances come only from the static inflate and bind factories. Each factory
 * routes to ViewDataBinding with that layout id and casts the result to this type. The overloads
 * without a component delegate with DataBindingUtil.getDefaultComponent().
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public abstract class ActivitySwitchBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbGray;

  @NonNull
  public final LinearLayout llNetworkContainer;

  @NonNull
  public final RadioButton rbApi;

  @NonNull
  public final RadioButton rbITest;

  @NonNull
  public final RadioButton rbLinYing;

  @NonNull
  public final RadioButton rbLuohe;

  @NonNull
  public final RadioButton rbPre;

  @NonNull
  public final RadioButton rbRelease;

  @NonNull
  public final RadioButton rbTest;

  /**
   * As a RadioGroup it keeps at most one of its direct RadioButton children checked at a time.
   */
  @NonNull
  public final RadioGroup rgNetwork;

  /**
   * Each parameter is assigned to the field of the same name, so a subclass must pass the views in
   * exactly this order. Swapping two RadioButtons would still compile but silently mislabel them.
   */
  protected ActivitySwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbGray, LinearLayout llNetworkContainer, RadioButton rbApi, RadioButton rbITest,
      RadioButton rbLinYing, RadioButton rbLuohe, RadioButton rbPre, RadioButton rbRelease,
      RadioButton rbTest, RadioGroup rgNetwork) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbGray = cbGray;
    this.llNetworkContainer = llNetworkContainer;
    this.rbApi = rbApi;
    this.rbITest = rbITest;
    this.rbLinYing = rbLinYing;
    this.rbLuohe = rbLuohe;
    this.rbPre = rbPre;
    this.rbRelease = rbRelease;
    this.rbTest = rbTest;
    this.rgNetwork = rgNetwork;
  }

  @NonNull
  public static ActivitySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflation, creation of the concrete binding and the cast to this type all happen inside
    // inflateInternal.
    return ViewDataBinding.<ActivitySwitchBinding>inflateInternal(inflater, R.layout.activity_switch, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySwitchBinding>inflateInternal(inflater, R.layout.activity_switch, null, false, component);
  }

  public static ActivitySwitchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySwitchBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a tree inflated from R.layout.activity_switch, since the layout
    // id selects which binding is built.
    return (ActivitySwitchBinding)bind(component, view, R.layout.activity_switch);
  }
}
