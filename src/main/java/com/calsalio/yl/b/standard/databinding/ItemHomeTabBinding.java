/*
 * Declares typed fields for the icon and title views of item_home_tab and the static entry points
 * that produce them. Each inflate overload ends in inflateInternal and each bind overload in the
 * base bind, both with R.layout.item_home_tab. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). The constructor sets the two fields once, from views a
 * subclass has already found.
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

/**
 * Holds the views of R.layout.item_home_tab, the custom view of one bottom tab: its icon and its
 * title.
 */
public abstract class ItemHomeTabBinding extends ViewDataBinding {
  /**
   * Both view fields are public and final and are set only by the constructor, so a caller reads
   * them directly after inflate or bind.
   */
  @NonNull
  public final ImageView ivHomeTab;

  @NonNull
  public final TextView tvHomeTab;

  /**
   * Views arrive already cast, in field (name) order, not in layout order.
   */
  protected ItemHomeTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivHomeTab, TextView tvHomeTab) {
    // The local field count is the number of observables this binding may track; the Impl passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivHomeTab = ivHomeTab;
    this.tvHomeTab = tvHomeTab;
  }

  @NonNull
  public static ItemHomeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemHomeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ItemHomeTabBinding>inflateInternal(inflater, R.layout.item_home_tab, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the inflated root is detached and the caller must add getRoot() itself.
   */
  @NonNull
  public static ItemHomeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemHomeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ItemHomeTabBinding>inflateInternal(inflater, R.layout.item_home_tab, null, false, component);
  }

  /**
   * The view must be the root of a item_home_tab layout, since that layout id is passed on to the lookup.
   */
  public static ItemHomeTabBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemHomeTabBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup chooses the concrete binding for R.layout.item_home_tab; this method only casts
    // the result.
    return (ItemHomeTabBinding)bind(component, view, R.layout.item_home_tab);
  }
}
