/*
 * Declares the base for the item_medication_service row binding. It holds six views and two
 * bindable variables, a MedicationServiceBean and an ItemClickListener; a concrete subclass stores
 * the variables and writes them into the views. The static inflate and bind overloads all pass
 * R.layout.item_medication_service to ViewDataBinding, and each uses DataBindingUtil's default
 * component when none is given.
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
import com.calsalio.yl.b.standard.model.MedicationServiceBean;

public abstract class ItemMedicationServiceBinding extends ViewDataBinding {
  /**
   * The arrow is referenced here only as a view field; it takes no value from either variable.
   */
  @NonNull
  public final ImageView ivItemArrow;

  @NonNull
  public final ImageView ivSeniorPic;

  @NonNull
  public final TextView tvDrugInfo;

  /**
   * tvProgress is kept apart from tvProgressVal; only tvProgressVal receives bean data.
   */
  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvProgressVal;

  @NonNull
  public final TextView tvSeniorName;

  /**
   * The abstract setters assign these fields, and the getters return them as they are, with no
   * rebind.
   */
  @Bindable
  protected MedicationServiceBean mMedicationServiceBean;

  @Bindable
  protected ItemClickListener mItemClick;

  /**
   * The subclass looks up and casts each view before calling this; _localFieldCount is the number
   * of observable fields the base should watch.
   */
  protected ItemMedicationServiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivItemArrow, ImageView ivSeniorPic, TextView tvDrugInfo, TextView tvProgress,
      TextView tvProgressVal, TextView tvSeniorName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivItemArrow = ivItemArrow;
    this.ivSeniorPic = ivSeniorPic;
    this.tvDrugInfo = tvDrugInfo;
    this.tvProgress = tvProgress;
    this.tvProgressVal = tvProgressVal;
    this.tvSeniorName = tvSeniorName;
  }

  /**
   * The implementation stores the bean, marks it dirty and requests a rebind, so the views update
   * on the next pass.
   */
  public abstract void setMedicationServiceBean(@Nullable MedicationServiceBean medicationServiceBean);

  @Nullable
  public MedicationServiceBean getMedicationServiceBean() {
    return mMedicationServiceBean;
  }

  public abstract void setItemClick(@Nullable ItemClickListener itemClick);

  @Nullable
  public ItemClickListener getItemClick() {
    return mItemClick;
  }

  @NonNull
  public static ItemMedicationServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only provides layout parameters, and the caller adds the
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicationServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemMedicationServiceBinding>inflateInternal(inflater, R.layout.item_medication_service, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMedicationServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicationServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view is inflated with no parent and is not attached, so the caller places it.
    return ViewDataBinding.<ItemMedicationServiceBinding>inflateInternal(inflater, R.layout.item_medication_service, null, false, component);
  }

  public static ItemMedicationServiceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMedicationServiceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_medication_service; a view from another layout
    // fails here.
    return (ItemMedicationServiceBinding)bind(component, view, R.layout.item_medication_service);
  }
}
