/*
 * Binds the item_traning_plan layout, made of a progress bar, an image and five text views, to a
 * TraningPlanBean and an ItemClickListener. The two setters are abstract; in
 * ItemTraningPlanBindingImpl they store the value in the protected fields that the getters read,
 * and they schedule a rebind. The static inflate and bind overloads produce an instance for this
 * layout.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;
import com.calsalio.yl.b.standard.adapter.ItemClickListener;
import com.calsalio.yl.b.standard.model.TraningPlanBean;

public abstract class ItemTraningPlanBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar horizontalProgressBar;

  @NonNull
  public final ImageView ivSportBg;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvPersonnelName;

  @NonNull
  public final TextView tvTaskName;

  @NonNull
  public final TextView tvTaskType;

  @NonNull
  public final TextView tvUnit;

  @Bindable
  protected TraningPlanBean mTraningPlainBean;

  /**
   * In ItemTraningPlanBindingImpl this listener is called with the current bean when the item's
   * root view is clicked. When it is null, clicks do nothing.
   */
  @Bindable
  protected ItemClickListener mItemClick;

  protected ItemTraningPlanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar horizontalProgressBar, ImageView ivSportBg, TextView tvPercent,
      TextView tvPersonnelName, TextView tvTaskName, TextView tvTaskType, TextView tvUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.horizontalProgressBar = horizontalProgressBar;
    this.ivSportBg = ivSportBg;
    this.tvPercent = tvPercent;
    this.tvPersonnelName = tvPersonnelName;
    this.tvTaskName = tvTaskName;
    this.tvTaskType = tvTaskType;
    this.tvUnit = tvUnit;
  }

  /**
   * Accepts null. In ItemTraningPlanBindingImpl the setter also flags the bean as dirty and
   * requests a rebind, so the views change in a later binding pass rather than inside this call.
   */
  public abstract void setTraningPlainBean(@Nullable TraningPlanBean traningPlainBean);

  @Nullable
  public TraningPlanBean getTraningPlainBean() {
    // Returns the last value set, or null before any set.
    return mTraningPlainBean;
  }

  /**
   * Setting this in ItemTraningPlanBindingImpl changes no views, because the click handler reads
   * the field when the click happens.
   */
  public abstract void setItemClick(@Nullable ItemClickListener itemClick);

  @Nullable
  public ItemClickListener getItemClick() {
    return mItemClick;
  }

  @NonNull
  public static ItemTraningPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default data binding component on to the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemTraningPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTraningPlanBinding>inflateInternal(inflater, R.layout.item_traning_plan, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTraningPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemTraningPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent given, the root's layout_ attributes from the XML are not turned into layout
    // params until the view is added somewhere.
    return ViewDataBinding.<ItemTraningPlanBinding>inflateInternal(inflater, R.layout.item_traning_plan, null, false, component);
  }

  public static ItemTraningPlanBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemTraningPlanBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an item_traning_plan view that is already inflated, rather than inflating a new one.
    return (ItemTraningPlanBinding)bind(component, view, R.layout.item_traning_plan);
  }
}
