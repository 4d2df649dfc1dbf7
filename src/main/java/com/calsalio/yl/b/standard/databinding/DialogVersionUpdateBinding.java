/*
 * Offers typed fields for the five TextViews and the MaxHeightRecyclerView in
 * R.layout.dialog_version_update. A binding is created either by inflating that layout or by
 * binding to a view inflated from it. Every factory passes that layout id to ViewDataBinding, and
 * the shorter overloads add DataBindingUtil.getDefaultComponent() before delegating. Field values
 * are set once in the constructor and never change.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;
import com.calsalio.yl.b.standard.view.MaxHeightRecyclerView;

public abstract class DialogVersionUpdateBinding extends ViewDataBinding {
  @NonNull
  public final MaxHeightRecyclerView listExplain;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCurVersion;

  @NonNull
  public final TextView tvNewVersion;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvVersionExplain;

  /**
   * A subclass must pass the views in this order. All five TextViews share a type, so a swap would
   * not be caught at compile time.
   */
  protected DialogVersionUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaxHeightRecyclerView listExplain, TextView tvCancel, TextView tvCurVersion,
      TextView tvNewVersion, TextView tvUpdate, TextView tvVersionExplain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listExplain = listExplain;
    this.tvCancel = tvCancel;
    this.tvCurVersion = tvCurVersion;
    this.tvNewVersion = tvNewVersion;
    this.tvUpdate = tvUpdate;
    this.tvVersionExplain = tvVersionExplain;
  }

  @NonNull
  public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, so both paths inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the tree is added to root. Otherwise root only lends its
    // LayoutParams.
    return ViewDataBinding.<DialogVersionUpdateBinding>inflateInternal(inflater, R.layout.dialog_version_update, root, attachToRoot, component);
  }

  @NonNull
  public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller decides later where the tree is placed, for instance
    // as a dialog's content view.
    return ViewDataBinding.<DialogVersionUpdateBinding>inflateInternal(inflater, R.layout.dialog_version_update, null, false, component);
  }

  public static DialogVersionUpdateBinding bind(@NonNull View view) {
    // Wraps an existing tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogVersionUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogVersionUpdateBinding)bind(component, view, R.layout.dialog_version_update);
  }
}
