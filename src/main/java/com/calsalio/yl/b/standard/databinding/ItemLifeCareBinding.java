/*
 * Declares the base for the item_life_care row binding. It holds the five views the layout binds
 * and two bindable variables, a LifeCareBean and an ItemClickListener, which a concrete subclass
 * stores and renders. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.item_life_care, and each uses
 * DataBindingUtil's default component when the caller passes none.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;
import com.calsalio.yl.b.standard.adapter.ItemClickListener;
import com.calsalio.yl.b.standard.model.LifeCareBean;
import com.calsalio.yl.b.standard.view.ProgressView;

public abstract class ItemLifeCareBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivTaskBg;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final TextView tvPersonnelName;

  @NonNull
  public final TextView tvTaskName;

  @NonNull
  public final TextView tvTaskType;

  /**
   * Written only through the abstract setters, whose implementation marks the binding dirty; the
   * getters below return these fields directly and trigger no rebind.
   */
  @Bindable
  protected LifeCareBean mLifeCareBean;

  @Bindable
  protected ItemClickListener mItemClick;

  /**
   * The views arrive already located and cast by the subclass, and _localFieldCount tells the base
   * how many observable fields it must track.
   */
  protected ItemLifeCareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivTaskBg, ProgressView progressView, TextView tvPersonnelName,
      TextView tvTaskName, TextView tvTaskType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivTaskBg = ivTaskBg;
    this.progressView = progressView;
    this.tvPersonnelName = tvPersonnelName;
    this.tvTaskName = tvTaskName;
    this.tvTaskType = tvTaskType;
  }

  /**
   * The implementation must store the bean, mark it dirty and request a rebind, so the views
   * change on the next binding pass rather than immediately.
   */
  public abstract void setLifeCareBean(@Nullable LifeCareBean lifeCareBean);

  @Nullable
  public LifeCareBean getLifeCareBean() {
    return mLifeCareBean;
  }

  public abstract void setItemClick(@Nullable ItemClickListener itemClick);

  @Nullable
  public ItemClickListener getItemClick() {
    return mItemClick;
  }

  @NonNull
  public static ItemLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the parent is used only for the root view's layout parameters, and
    // the caller adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLifeCareBinding>inflateInternal(inflater, R.layout.item_life_care, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLifeCareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent the root's layout attributes have nothing to resolve against, and the view
    // is returned unattached.
    return ViewDataBinding.<ItemLifeCareBinding>inflateInternal(inflater, R.layout.item_life_care, null, false, component);
  }

  public static ItemLifeCareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLifeCareBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that already exists; the cast holds only if that view was inflated from
    // item_life_care.
    return (ItemLifeCareBinding)bind(component, view, R.layout.item_life_care);
  }
}
