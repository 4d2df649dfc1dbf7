/*
 * Declares the two views of the main screen, a TabLayout and a ViewPager2, and the static
 * factories that inflate or attach R.layout.activity_main. The non-deprecated overloads supply the
 * default component and delegate. They end in inflateInternal or ViewDataBinding.bind with that
 * fixed layout id, and the subclass passes the found views into the protected constructor.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.calsalio.yl.b.standard.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the views of R.layout.activity_main: the page container and the bottom tab bar that a
 * TabLayoutMediator ties to it.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Final TabLayout field; the binding holds it but sets up no tabs or listeners.
   */
  @NonNull
  public final TabLayout tabs;

  /**
   * ViewPager2 field; it shows no pages until the caller gives it an adapter.
   */
  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tabs, ViewPager2 viewpager) {
    // The count of observable fields comes from the subclass, which passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    // Parameters arrive in name order, tabs before viewpager, matching the subclass's cast order.
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the deprecated overload with the default component, which gives a detached
    // view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * The view must be the root of a activity_main layout, since that layout id is passed on to the lookup.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the generic result; the layout id picks which binding the lookup builds.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
