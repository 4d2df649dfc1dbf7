/*
 * Holds the two text views of the item_update_explain layout and offers static factories to
 * inflate that layout or bind an existing view of it. It declares no variables, so the caller sets
 * text through tvExplain and tvNum directly.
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

public abstract class ItemUpdateExplainBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvExplain;

  @NonNull
  public final TextView tvNum;

  /**
   * The superclass receives the component, root and observable field count. The two views are
   * stored once and never reassigned.
   */
  protected ItemUpdateExplainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvExplain, TextView tvNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvExplain = tvExplain;
    this.tvNum = tvNum;
  }

  @NonNull
  public static ItemUpdateExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever component DataBindingUtil currently holds as default, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemUpdateExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Layout id item_update_explain decides which binding class inflateInternal builds.
    return ViewDataBinding.<ItemUpdateExplainBinding>inflateInternal(inflater, R.layout.item_update_explain, root, attachToRoot, component);
  }

  @NonNull
  public static ItemUpdateExplainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemUpdateExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller places the returned root itself.
    return ViewDataBinding.<ItemUpdateExplainBinding>inflateInternal(inflater, R.layout.item_update_explain, null, false, component);
  }

  /**
   * Use this for a view that was inflated without data binding, such as one from a plain
   * LayoutInflater call.
   */
  public static ItemUpdateExplainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemUpdateExplainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast matches the type mapped to item_update_explain.
    return (ItemUpdateExplainBinding)bind(component, view, R.layout.item_update_explain);
  }
}
