/*
 * Keeps a list of items and creates one view holder per row from an indexed set of layouts. Each
 * bind attaches click and long-click listeners that report the item and its current index, then
 * calls the subclass's onBindData. The list can be swapped whole or grown in place, and each
 * change sends the matching RecyclerView notification, which XRecyclerView shifts past its header.
 */
package com.calsalio.recyclerview.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, each shown with a row layout, telling listeners which item was
 * clicked or long-clicked. Positions are those of this adapter's list, also inside an
 * XRecyclerView.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<HelperRecyclerViewHolder> {

    protected List<T> mList;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Row layouts; the view type is the index of the one used (0 unless getItemViewType is
     * overridden).
     */
    protected int[] layoutIds;

    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRecyclerViewAdapter(List<T> list, Context context, int... layoutIds) {
        // A null list becomes an empty ArrayList, so mList starts non-null and getItemCount starts
        // at 0.
        this.mList = list == null ? new ArrayList<T>() : list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.layoutIds = layoutIds;
    }

    public BaseRecyclerViewAdapter(Context context, int... layoutIds) {
        this(null, context, layoutIds);
    }

    /**
     * Binds one item to its row.
     */
    protected abstract void onBindData(HelperRecyclerViewHolder viewHolder, int position, T item);

    @NonNull
    @Override
    public HelperRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutIds == null || layoutIds.length == 0) {
            throw new IllegalStateException("No row layout given to the adapter");
        }
        // An unknown view type falls back to the first layout; with two layouts, type 5 or -1 uses
        // layoutIds[0].
        int index = viewType >= 0 && viewType < layoutIds.length ? viewType : 0;
        View itemView = mInflater.inflate(layoutIds[index], parent, false);
        return new HelperRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final HelperRecyclerViewHolder holder, final int position) {
        final T item = getData(position);
        // Listeners are set again on every bind and capture that bind's item and position, so a
        // reused row never reports its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item, currentPosition(item, position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, item, currentPosition(item, position));
                    // The long press is consumed only when a listener handles it; otherwise
                    // returning false lets a plain click follow.
                    return true;
                }
                return false;
            }
        });
        onBindData(holder, position, item);
    }

    /**
     * Where the item is now: rows moved by an insert above them are not bound again, so the
     * position they were bound with can be stale.
     */
    private int currentPosition(T item, int boundPosition) {
        // Items are matched by identity, not equals. The bound position is tried first; after that
        // the first match from the start wins, even if the same object appears twice. A null item,
        // or one no longer in the list, gets the bound position back. For example, an item bound
        // at 2 with 3 items then inserted at 0: list[2] is not the item, so the search finds it at
        // 5.
        if (mList != null && item != null) {
            if (boundPosition >= 0 && boundPosition < mList.size() && mList.get(boundPosition) == item) {
                return boundPosition;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i) == item) {
                    return i;
                }
            }
        }
        return boundPosition;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getData(int position) {
        // Out-of-range positions give null instead of throwing.
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Shows this list; null shows none. The list itself is kept, so changes the caller makes to it
     * show after notifyDataSetChanged.
     */
    public void setListAll(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /**
     * Inserts items at position (0 puts them first).
     */
    public void addAll(int position, List<T> list) {
        // With nothing to insert there is no change and no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // The position is clamped to the list, so -3 inserts at 0 and 10 on a 4-item list appends
        // at 4; the notification uses the clamped start.
        int start = Math.max(0, Math.min(position, mList.size()));
        mList.addAll(start, list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T data, int position);
    }
}
