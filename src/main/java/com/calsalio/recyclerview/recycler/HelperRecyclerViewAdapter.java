/*
 * Base adapter for rows bound through HelperRecyclerViewHolder. Constructors hand the list,
 * context and layout ids to BaseRecyclerViewAdapter, and the base's onBindData call is passed on
 * to the subclass's HelperBindData with the same holder, position and item.
 */
package com.calsalio.recyclerview.recycler;

import android.content.Context;

import java.util.List;

/**
 * Adapter whose subclasses only fill a row: HelperBindData gets the row's holder, with its view
 * helpers (setText, setImageUrl, ...), and the item.
 */
public abstract class HelperRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public HelperRecyclerViewAdapter(List<T> list, Context context, int... layoutIds) {
        super(list, context, layoutIds);
    }

    public HelperRecyclerViewAdapter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }

    /**
     * Final, so a subclass cannot replace this step and fills rows only by implementing
     * HelperBindData.
     */
    @Override
    protected final void onBindData(HelperRecyclerViewHolder viewHolder, int position, T item) {
        HelperBindData(viewHolder, position, item);
    }

    protected abstract void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, T item);
}
