/*
 * Data-binding class for the view_home_medication_service layout. It holds the layout's image
 * view, list view, title text view and expandable view as final fields, and offers static
 * factories that inflate or bind that layout. The inflate and bind overloads without a component
 * add DataBindingUtil's default component and delegate to the deprecated overloads. Those pass
 * R.layout.view_home_medication_service to ViewDataBinding's inflateInternal or bind. The
 * constructor is protected, so callers get an instance through these factories rather than by new.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;
import com.calsalio.yl.b.standard.view.ExpandableView;
import com.calsalio.yl.b.standard.view.MaxHeightRecyclerView;

public abstract class ViewHomeMedicationServiceBinding extends ViewDataBinding {
  public final ImageView ivMedicationService;

  public final MaxHeightRecyclerView listMedicationService;

  public final TextView tvMedicationServiceTitle;

  public final ExpandableView viewExpandable2;

  /**
   * Each view argument is stored unchanged, and the three leading arguments go to ViewDataBinding
   * untouched.
   */
  protected ViewHomeMedicationServiceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivMedicationService,
      MaxHeightRecyclerView listMedicationService, TextView tvMedicationServiceTitle,
      ExpandableView viewExpandable2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMedicationService = ivMedicationService;
    this.listMedicationService = listMedicationService;
    this.tvMedicationServiceTitle = tvMedicationServiceTitle;
    this.viewExpandable2 = viewExpandable2;
  }

  public static ViewHomeMedicationServiceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomeMedicationServiceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot true and a non-null root, the inflated view is added to root, and root
    // also supplies its layout params.
    return ViewDataBinding.<ViewHomeMedicationServiceBinding>inflateInternal(inflater, R.layout.view_home_medication_service, root, attachToRoot, component);
  }

  public static ViewHomeMedicationServiceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomeMedicationServiceBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null root with attachToRoot false leaves the inflated view without a parent.
    return ViewDataBinding.<ViewHomeMedicationServiceBinding>inflateInternal(inflater, R.layout.view_home_medication_service, null, false, component);
  }

  public static ViewHomeMedicationServiceBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomeMedicationServiceBinding bind(View view,
      Object component) {
    // The cast assumes the view was inflated from view_home_medication_service.
    return (ViewHomeMedicationServiceBinding)bind(component, view, R.layout.view_home_medication_service);
  }
}
