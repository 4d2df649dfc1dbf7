/*
 * Holds typed references to the icon and three text views of the item_module_menu layout, and
 * offers static factories that either inflate that layout or wrap a view that is already inflated.
 * Every inflate and bind overload ends in a ViewDataBinding helper called with
 * R.layout.item_module_menu, so the fields of the returned object point into that one view tree.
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

public abstract class ItemModuleMenuBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivStateIcon;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvStateName;

  @NonNull
  public final TextView tvUnit;

  /**
   * A subclass calls this once the view tree is mapped. The four views are kept in final fields,
   * and _localFieldCount, the number of observable fields tracked, is passed straight to the
   * superclass.
   */
  protected ItemModuleMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivStateIcon, TextView tvNumber, TextView tvStateName, TextView tvUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivStateIcon = ivStateIcon;
    this.tvNumber = tvNumber;
    this.tvStateName = tvStateName;
    this.tvUnit = tvUnit;
  }

  @NonNull
  public static ItemModuleMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which stays null unless
    // DataBindingUtil.setDefaultComponent has been called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemModuleMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root only supplies layout params unless attachToRoot is true, in which case the new tree
    // is also added to it.
    return ViewDataBinding.<ItemModuleMenuBinding>inflateInternal(inflater, R.layout.item_module_menu, root, attachToRoot, component);
  }

  @NonNull
  public static ItemModuleMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemModuleMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Root is null and attachToRoot is false, so the new tree has no parent and the caller must
    // add it to a hierarchy.
    return ViewDataBinding.<ItemModuleMenuBinding>inflateInternal(inflater, R.layout.item_module_menu, null, false, component);
  }

  public static ItemModuleMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemModuleMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id naming this binding type.
    return (ItemModuleMenuBinding)bind(component, view, R.layout.item_module_menu);
  }
}
