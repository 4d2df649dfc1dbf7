/*
 * Data-binding class for the view_paiban_calendar layout. It exposes a calendar widget, two image
 * views for stepping to the previous and next month, and two text views. The inflate and bind
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads. Those give R.layout.view_paiban_calendar to ViewDataBinding's inflateInternal or
 * bind. Instances come from these factories, since the constructor is protected.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.haibin.calendarview.CalendarView;
import com.calsalio.yl.b.standard.R;

public abstract class ViewPaibanCalendarBinding extends ViewDataBinding {
  /**
   * Calendar widget from the com.haibin.calendarview library; this class only holds the reference.
   */
  public final CalendarView calendarView;

  public final ImageView ivNextMonth;

  public final ImageView ivPreMonth;

  public final TextView tvDateInfo;

  public final TextView tvPaiBanInfo;

  protected ViewPaibanCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CalendarView calendarView, ImageView ivNextMonth, ImageView ivPreMonth, TextView tvDateInfo,
      TextView tvPaiBanInfo) {
    // The superclass constructor must run first, and the five view references are then stored
    // exactly as passed.
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarView = calendarView;
    this.ivNextMonth = ivNextMonth;
    this.ivPreMonth = ivPreMonth;
    this.tvDateInfo = tvDateInfo;
    this.tvPaiBanInfo = tvPaiBanInfo;
  }

  public static ViewPaibanCalendarBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPaibanCalendarBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // root and attachToRoot pass through to the inflation unchanged.
    return ViewDataBinding.<ViewPaibanCalendarBinding>inflateInternal(inflater, R.layout.view_paiban_calendar, root, attachToRoot, component);
  }

  public static ViewPaibanCalendarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPaibanCalendarBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null root with attachToRoot false gives a detached view.
    return ViewDataBinding.<ViewPaibanCalendarBinding>inflateInternal(inflater, R.layout.view_paiban_calendar, null, false, component);
  }

  public static ViewPaibanCalendarBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPaibanCalendarBinding bind(View view, Object component) {
    // The cast assumes the view came from view_paiban_calendar.
    return (ViewPaibanCalendarBinding)bind(component, view, R.layout.view_paiban_calendar);
  }
}
