/*
 * Declares the binding for the item_mine_menu row, which holds six views (three ImageViews, two
 * TextViews and a plain View) and declares no bindable variables. With no variables, code fills
 * the row through the public view fields. The static inflate and bind overloads all pass
 * R.layout.item_mine_menu to ViewDataBinding, and each uses DataBindingUtil's default component
 * when none is supplied.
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

public abstract class ItemMineMenuBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivMenuArrow;

  @NonNull
  public final ImageView ivMenuIcon;

  @NonNull
  public final ImageView ivTipRedCircle;

  @NonNull
  public final TextView tvMenuName;

  @NonNull
  public final TextView tvRightNumber;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewMenuBottomLine;

  /**
   * The subclass passes in each view already found and cast; _localFieldCount is the number of
   * observable fields the base watches.
   */
  protected ItemMineMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivMenuArrow, ImageView ivMenuIcon, ImageView ivTipRedCircle, TextView tvMenuName,
      TextView tvRightNumber, View viewMenuBottomLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMenuArrow = ivMenuArrow;
    this.ivMenuIcon = ivMenuIcon;
    this.ivTipRedCircle = ivTipRedCircle;
    this.tvMenuName = tvMenuName;
    this.tvRightNumber = tvRightNumber;
    this.viewMenuBottomLine = viewMenuBottomLine;
  }

  @NonNull
  public static ItemMineMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only shapes layout parameters, and the caller adds the
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMineMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemMineMenuBinding>inflateInternal(inflater, R.layout.item_mine_menu, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMineMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMineMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the caller places the view.
    return ViewDataBinding.<ItemMineMenuBinding>inflateInternal(inflater, R.layout.item_mine_menu, null, false, component);
  }

  public static ItemMineMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMineMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view; the cast assumes it was inflated from item_mine_menu.
    return (ItemMineMenuBinding)bind(component, view, R.layout.item_mine_menu);
  }
}
