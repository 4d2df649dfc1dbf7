/*
 * Gathers the ten views of the item_work_table layout, among them a ConstraintLayout section, a
 * RecyclerView, several text views and a divider-style plain View, and offers static factories
 * that inflate the layout or bind an existing view. No binding variables are declared, so callers
 * fill and wire the views through the public fields. Compared with ItemWorkTable2Binding it shares
 * bgItemHeader, bgItemTitle, listFunctionMenu and tvItemTitle and adds the rest.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalio.yl.b.standard.R;

public abstract class ItemWorkTableBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bgItemHeader;

  @NonNull
  public final ImageView bgItemTitle;

  /**
   * Typed as ConstraintLayout, so callers can reach the container itself, for example to toggle
   * its visibility or attach a click listener.
   */
  @NonNull
  public final ConstraintLayout clOnSiteService;

  @NonNull
  public final RecyclerView listFunctionMenu;

  @NonNull
  public final TextView tvBook;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final TextView tvReorder;

  @NonNull
  public final TextView tvSignIn;

  @NonNull
  public final TextView tvSignOut;

  /**
   * Typed as a plain View because no widget-specific methods are needed from it.
   */
  @NonNull
  public final View viewItemLine;

  /**
   * The ten views arrive in the order of this parameter list. Each one is stored once in a final
   * field, and _localFieldCount goes to the superclass.
   */
  protected ItemWorkTableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bgItemHeader, ImageView bgItemTitle, ConstraintLayout clOnSiteService,
      RecyclerView listFunctionMenu, TextView tvBook, TextView tvItemTitle, TextView tvReorder,
      TextView tvSignIn, TextView tvSignOut, View viewItemLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgItemHeader = bgItemHeader;
    this.bgItemTitle = bgItemTitle;
    this.clOnSiteService = clOnSiteService;
    this.listFunctionMenu = listFunctionMenu;
    this.tvBook = tvBook;
    this.tvItemTitle = tvItemTitle;
    this.tvReorder = tvReorder;
    this.tvSignIn = tvSignIn;
    this.tvSignOut = tvSignOut;
    this.viewItemLine = viewItemLine;
  }

  @NonNull
  public static ItemWorkTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is fetched on each call, so a later
    // DataBindingUtil.setDefaultComponent affects new inflations.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ItemWorkTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // R.layout.item_work_table selects which binding class inflateInternal returns.
    return ViewDataBinding.<ItemWorkTableBinding>inflateInternal(inflater, R.layout.item_work_table, root, attachToRoot, component);
  }

  @NonNull
  public static ItemWorkTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ItemWorkTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parentless inflation; adding the returned root to a container is up to the caller.
    return ViewDataBinding.<ItemWorkTableBinding>inflateInternal(inflater, R.layout.item_work_table, null, false, component);
  }

  public static ItemWorkTableBinding bind(@NonNull View view) {
    // Binds a view already inflated from item_work_table by using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ItemWorkTableBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is correct only for a view whose layout is item_work_table.
    return (ItemWorkTableBinding)bind(component, view, R.layout.item_work_table);
  }
}
