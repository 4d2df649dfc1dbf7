/*
 * Binds twelve views of R.layout.fragment_home_mine to final fields, among them five
 * MineMenuItemView entries, a PaiBanCalendarView, and groupInfo, which is typed only as View.
 * Callers obtain a binding from the static inflate overloads or from bind on an already-inflated
 * view. Each route reaches ViewDataBinding with the layout id and casts the result to this type.
 * Overloads without a component fill in DataBindingUtil.getDefaultComponent().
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
import com.calsalio.yl.b.standard.view.MineMenuItemView;
import com.calsalio.yl.b.standard.view.PaiBanCalendarView;

public abstract class FragmentHomeMineBinding extends ViewDataBinding {
  /**
   * Declared as View, so only View methods such as setVisibility or setOnClickListener are
   * available without a cast.
   */
  @NonNull
  public final View groupInfo;

  @NonNull
  public final MineMenuItemView ivFeedback;

  @NonNull
  public final ImageView ivHeaderArrow;

  @NonNull
  public final MineMenuItemView ivMenuMessageCenter;

  @NonNull
  public final MineMenuItemView ivMenuQuestionnaireMessage;

  @NonNull
  public final MineMenuItemView ivMenuQuestionnaireRecords;

  @NonNull
  public final MineMenuItemView ivMenuSetting;

  @NonNull
  public final ImageView ivMineHeader;

  @NonNull
  public final ImageView ivUserPortrait;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final PaiBanCalendarView viewPaiBanCalendar;

  /**
   * Fields are set from the arguments by name. Several parameters share a type, such as the five
   * MineMenuItemViews, so the argument order must match exactly.
   */
  protected FragmentHomeMineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View groupInfo, MineMenuItemView ivFeedback, ImageView ivHeaderArrow,
      MineMenuItemView ivMenuMessageCenter, MineMenuItemView ivMenuQuestionnaireMessage,
      MineMenuItemView ivMenuQuestionnaireRecords, MineMenuItemView ivMenuSetting,
      ImageView ivMineHeader, ImageView ivUserPortrait, TextView tvUserName, TextView tvUserPhone,
      PaiBanCalendarView viewPaiBanCalendar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupInfo = groupInfo;
    this.ivFeedback = ivFeedback;
    this.ivHeaderArrow = ivHeaderArrow;
    this.ivMenuMessageCenter = ivMenuMessageCenter;
    this.ivMenuQuestionnaireMessage = ivMenuQuestionnaireMessage;
    this.ivMenuQuestionnaireRecords = ivMenuQuestionnaireRecords;
    this.ivMenuSetting = ivMenuSetting;
    this.ivMineHeader = ivMineHeader;
    this.ivUserPortrait = ivUserPortrait;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
    this.viewPaiBanCalendar = viewPaiBanCalendar;
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies LayoutParams but the returned view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeMineBinding>inflateInternal(inflater, R.layout.fragment_home_mine, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component and inflates without any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeMineBinding>inflateInternal(inflater, R.layout.fragment_home_mine, null, false, component);
  }

  public static FragmentHomeMineBinding bind(@NonNull View view) {
    // No inflation happens here; the binding wraps the given tree, which must come from
    // R.layout.fragment_home_mine.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeMineBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the ViewDataBinding that bind returns for this layout id to this type.
    return (FragmentHomeMineBinding)bind(component, view, R.layout.fragment_home_mine);
  }
}
