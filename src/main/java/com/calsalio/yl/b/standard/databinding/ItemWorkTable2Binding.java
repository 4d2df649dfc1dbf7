/*
 * Exposes the header image, title image, title text and a RecyclerView of the item_work_table_2
 * layout, with static factories that inflate the layout or wrap an existing view. No variables are
 * declared, so content reaches these views only through the public fields, for example by giving
 * listFunctionMenu an adapter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.calsalio.yl.b.standard.R;

public abstract class ItemWorkTable2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView bgItemHeader;

  @NonNull
  public final ImageView bgItemTitle;

  /**
   * The RecyclerView is handed over as is; setting its layout manager and adapter is left to the
   * caller.
   */
  @NonNull
  public final RecyclerView listFunctionMenu;

  @NonNull
  public final TextView tvItemTitle;

  /**
   * The subclass passes in the four views after mapping the tree; the count of observable fields
   * goes to the superclass unchanged.
   */
  protected ItemWorkTable2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bgItemHeader, ImageView bgItemTitle, RecyclerView listFunctionMenu,
      TextView tvItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgItemHeader = bgItemHeader;
    this.bgItemTitle = bgItemTitle;
    this.listFunctionMenu = listFunctionMenu;
    this.tvItemTitle = tvItemTitle;
  }

  @NonNull
  public static ItemWorkTable2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemWorkTable2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated tree is added to root as well as taking layout
    // params from it.
    return ViewDataBinding.<ItemWorkTable2Binding>inflateInternal(inflater, R.layout.item_work_table_2, root, attachToRoot, component);
  }

  @NonNull
  public static ItemWorkTable2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemWorkTable2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root's XML layout_ attributes are not applied until the
    // view is added to one.
    return ViewDataBinding.<ItemWorkTable2Binding>inflateInternal(inflater, R.layout.item_work_table_2, null, false, component);
  }

  public static ItemWorkTable2Binding bind(@NonNull View view) {
    // Wraps a view already inflated from item_work_table_2 instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemWorkTable2Binding bind(@NonNull View view, @Nullable Object component) {
    return (ItemWorkTable2Binding)bind(component, view, R.layout.item_work_table_2);
  }
}
