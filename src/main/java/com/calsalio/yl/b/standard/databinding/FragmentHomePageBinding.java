/*
 * Exposes the 23 views of the fragment_home_page layout as final fields for code that drives the
 * home page. A concrete subclass finds the views in the inflated tree and passes them to the
 * protected constructor, which stores each one once. The static inflate overloads create the view
 * tree and its binding through ViewDataBinding.inflateInternal; the bind overloads wrap a tree
 * that is already inflated. Each short overload fills in DataBindingUtil's default component and
 * calls the deprecated overload that takes an explicit component.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentHomePageBinding extends ViewDataBinding {
    /**
     * Fields run in ASCII order of their names, and the constructor's parameters follow the same
     * order. Several parameters share a type, such as the three ConstraintLayouts, the five
     * ImageViews and the five TextViews. A caller that swaps two of them still compiles but wires
     * the wrong view.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clLifeCare;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clMedicationService;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clTranPlan;
    @NonNull
    public final android.widget.EditText edSearch;
    @NonNull
    public final android.widget.EditText edSportSearch;
    @NonNull
    public final android.widget.ImageView ivEditDelete;
    @NonNull
    public final android.widget.ImageView ivLifeCare;
    @NonNull
    public final android.widget.ImageView ivMedicationService;
    @NonNull
    public final android.widget.ImageView ivSportEditDelete;
    @NonNull
    public final android.widget.ImageView ivTranningPlan;
    /**
     * These three lists use the app's MaxHeightRecyclerView type, so the views the subclass passes
     * in must be inflated as that class and not as a plain RecyclerView.
     */
    @NonNull
    public final com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listLifeCare;
    @NonNull
    public final com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listMedicationService;
    @NonNull
    public final com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listSportRehibilitation;
    @NonNull
    public final android.widget.LinearLayout llNoData;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final android.widget.TextView tvLifeCareTitle;
    @NonNull
    public final android.widget.TextView tvMedicationServiceTitle;
    @NonNull
    public final android.widget.TextView tvSearchNoData;
    @NonNull
    public final android.widget.TextView tvSearchSportNoData;
    @NonNull
    public final android.widget.TextView tvsportRehabilitationTitle;
    /**
     * viewExpandable, viewExpandable2 and viewExpandableSport are distinct ExpandableView
     * instances, each matched by its own id.
     */
    @NonNull
    public final com.calsalio.yl.b.standard.view.ExpandableView viewExpandable;
    @NonNull
    public final com.calsalio.yl.b.standard.view.ExpandableView viewExpandable2;
    @NonNull
    public final com.calsalio.yl.b.standard.view.ExpandableView viewExpandableSport;
/**
 * _localFieldCount tells ViewDataBinding how many observable fields it must track. The concrete
 * page binding passes 0.
 */
protected FragmentHomePageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout clLifeCare
        , androidx.constraintlayout.widget.ConstraintLayout clMedicationService
        , androidx.constraintlayout.widget.ConstraintLayout clTranPlan
        , android.widget.EditText edSearch
        , android.widget.EditText edSportSearch
        , android.widget.ImageView ivEditDelete
        , android.widget.ImageView ivLifeCare
        , android.widget.ImageView ivMedicationService
        , android.widget.ImageView ivSportEditDelete
        , android.widget.ImageView ivTranningPlan
        , com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listLifeCare
        , com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listMedicationService
        , com.calsalio.yl.b.standard.view.MaxHeightRecyclerView listSportRehibilitation
        , android.widget.LinearLayout llNoData
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout
        , android.widget.TextView tvLifeCareTitle
        , android.widget.TextView tvMedicationServiceTitle
        , android.widget.TextView tvSearchNoData
        , android.widget.TextView tvSearchSportNoData
        , android.widget.TextView tvsportRehabilitationTitle
        , com.calsalio.yl.b.standard.view.ExpandableView viewExpandable
        , com.calsalio.yl.b.standard.view.ExpandableView viewExpandable2
        , com.calsalio.yl.b.standard.view.ExpandableView viewExpandableSport
) {
    // The base constructor must run before any field is set. After it, each field is assigned
    // exactly once, which the final modifiers enforce.
    super(_bindingComponent, _root, _localFieldCount);
        this.clLifeCare = clLifeCare;
        this.clMedicationService = clMedicationService;
        this.clTranPlan = clTranPlan;
        this.edSearch = edSearch;
        this.edSportSearch = edSportSearch;
        this.ivEditDelete = ivEditDelete;
        this.ivLifeCare = ivLifeCare;
        this.ivMedicationService = ivMedicationService;
        this.ivSportEditDelete = ivSportEditDelete;
        this.ivTranningPlan = ivTranningPlan;
        this.listLifeCare = listLifeCare;
        this.listMedicationService = listMedicationService;
        this.listSportRehibilitation = listSportRehibilitation;
        this.llNoData = llNoData;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvLifeCareTitle = tvLifeCareTitle;
        this.tvMedicationServiceTitle = tvMedicationServiceTitle;
        this.tvSearchNoData = tvSearchNoData;
        this.tvSearchSportNoData = tvSearchSportNoData;
        this.tvsportRehabilitationTitle = tvsportRehabilitationTitle;
        this.viewExpandable = viewExpandable;
        this.viewExpandable2 = viewExpandable2;
        this.viewExpandableSport = viewExpandableSport;
    }
        /**
         * When attachToRoot is true the new tree is added to root. Otherwise root, if given, only
         * supplies layout parameters for the new top view.
         */
        @NonNull
    public static FragmentHomePageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomePageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable java.lang.Object component) {
        // inflateInternal inflates R.layout.fragment_home_page and returns the binding created for
        // it. The cast holds because that layout's binding extends this class.
        return (FragmentHomePageBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_home_page, root, attachToRoot, component);
    }
        @NonNull
    public static FragmentHomePageBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // With no parent, the tree comes back detached and its top view gets default layout
        // parameters.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomePageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable java.lang.Object component) {
        // Passes null and false, so the tree is never attached, whatever component is given.
        return (FragmentHomePageBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_home_page, null, false, component);
    }
        @NonNull
    public static FragmentHomePageBinding bind(@NonNull View view) {
        // Use this for a view already inflated from fragment_home_page, for example one created by
        // a fragment without going through these inflate methods.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomePageBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding.bind with this layout's id, then casts the binding it
        // returns to this type.
        return (FragmentHomePageBinding)bind(component, view, com.calsalio.yl.b.standard.R.layout.fragment_home_page);
    }
}
