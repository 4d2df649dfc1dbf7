/*
 * Gives typed access to one item_personal_center row: two TextViews, two ImageViews and a plain
 * View. The row has no bound data, so callers fill in its text and images themselves. A binding
 * comes from one of the inflate overloads, usually with a parent for list or container use, or
 * from bind on a row that is already inflated. Both go through ViewDataBinding and the layout id.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;

/**
 * Abstract typed handle for item_personal_center; the concrete object is
 * ItemPersonalCenterBindingImpl, built by the mapper.
 */
public abstract class ItemPersonalCenterBinding extends ViewDataBinding {
  /**
   * All five fields are final and filled once by the constructor from the mapped slots.
   */
  @NonNull
  public final ImageView ivItemArrow;

  @NonNull
  public final ImageView ivItemRightPic;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvItemValue;

  /**
   * Typed as a plain View, so without a cast only View methods such as setVisibility are
   * available.
   */
  @NonNull
  public final View viewItemBottomLine;

  /**
   * The view parameters follow field-name order, not layout order. The concrete binding therefore
   * reorders its slots: ivItemArrow sits in slot 4 but is the first view argument.
   */
  protected ItemPersonalCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivItemArrow, ImageView ivItemRightPic, TextView tvItemName, TextView tvItemValue,
      View viewItemBottomLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivItemArrow = ivItemArrow;
    this.ivItemRightPic = ivItemRightPic;
    this.tvItemName = tvItemName;
    this.tvItemValue = tvItemValue;
    this.viewItemBottomLine = viewItemBottomLine;
  }

  @NonNull
  public static ItemPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a parent and attachToRoot false, the row gets the parent's layout parameters but is not
    // added. This suits adapters, which attach rows themselves.
    return ViewDataBinding.<ItemPersonalCenterBinding>inflateInternal(inflater, R.layout.item_personal_center, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPersonalCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation with the default component, so the row has no parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemPersonalCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ItemPersonalCenterBinding>inflateInternal(inflater, R.layout.item_personal_center, null, false, component);
  }

  public static ItemPersonalCenterBinding bind(@NonNull View view) {
    // For an already inflated row. The binding is built from that view and the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPersonalCenterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ItemPersonalCenterBindingImpl for this layout and
    // throws if the view tag does not match.
    return (ItemPersonalCenterBinding)bind(component, view, R.layout.item_personal_center);
  }
}
