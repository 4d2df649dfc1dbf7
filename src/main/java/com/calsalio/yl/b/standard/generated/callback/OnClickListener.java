/*
 * Holds a listener and a source id fixed at construction. On each click it passes both the id and
 * the clicked view to Listener._internalCallbackOnClick, and it keeps no other state.
 */
package com.calsalio.yl.b.standard.generated.callback;

/**
 * Click callback the bindings attach to their views. A binding creates one per click expression
 * with its own source id and receives every click back through Listener, where it reads its
 * current variables (item bean, itemClick) at click time.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        // The source id tells the binding which of its click expressions fired.
        mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
    }

    public interface Listener {
        /**
         * Receives the id the listener was built with and the clicked view.
         */
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
