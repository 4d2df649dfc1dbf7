/*
 * Base presenter that holds a model, a view and its own RxManage. setVM() must come first because
 * onStart() reads mModel and mView, and onDestroy() releases only what went through mRxManage.
 */
package com.calsalio.basic.base;

/**
 * Presenter of a screen contract. It gets its model and view through setVM(), makes its requests
 * through mModel and keeps their subscriptions and event registrations in mRxManage, which
 * onDestroy() releases.
 *
 * @param <M> the contract's model
 * @param <V> the contract's view
 */
public abstract class BasePresenter<M, V> {
    public M mModel;
    public V mView;
    /**
     * Each presenter has its own manager, so clearing it leaves the requests of other presenters
     * running.
     */
    public RxManage mRxManage = new RxManage();

    /**
     * Stores view and model, then calls onStart().
     */
    public void setVM(V view, M model) {
        this.mView = view;
        this.mModel = model;
        onStart();
    }

    /**
     * Called once view and model are set.
     */
    public abstract void onStart();

    /**
     * Cancels running requests and drops the event registrations of this presenter.
     */
    public void onDestroy() {
        mRxManage.clear();
    }
}
