/*
 * Adds pull-to-refresh and load-more to a RecyclerView. WrapAdapter wraps the host adapter and
 * puts one header row before the host's rows and one footer row after them, while DataObserver
 * forwards the host's change events with positions shifted past the header. At the top of the
 * list, touch moves are scaled and passed to the refresh header, and on lift the header decides
 * whether to refresh; load-more is checked whenever scrolling stops. The isLoadingData and
 * isNoMore flags and the header state keep onRefresh and onLoadMore from firing twice or together,
 * and the host clears them with loadMoreComplete, setNoMore or refreshComplete.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh and load-more. Pulling the list down at its top shows the
 * refresh header; letting go past the header's height calls LoadingListener.onRefresh, and the
 * host ends it with refreshComplete(). Scrolling to the last row calls onLoadMore (when enabled),
 * ended with loadMoreComplete() or setNoMore(true).
 * The adapter given to setAdapter is wrapped, so its positions stay its own.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Finger travel is divided by this before it reaches the header, so a 90-pixel drag opens the
     * header 30 pixels.
     */
    private static final float DRAG_RATE = 3;
    /**
     * These view types are reserved for the two extra rows; if the host adapter returns either
     * one, getItemViewType throws.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;

    /**
     * True from onLoadMore until loadMoreComplete or setNoMore, so later idle scrolls at the end
     * do not call onLoadMore again.
     */
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private int mRefreshProgressStyle = 0;
    private int mLoadingMoreProgressStyle = 0;
    private WrapAdapter mWrapAdapter;
    /**
     * -1 means there is no previous touch point; onTouchEvent then takes the current raw Y before
     * it measures a delta.
     */
    private float mLastY = -1;
    private LoadingListener mLoadingListener;
    private BaseRefreshHeader mRefreshHeader;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private LoadingMoreFooter mFootView;
    /**
     * A single observer instance, so setAdapter can unregister it from the previous host adapter.
     */
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The header and footer exist from construction, so the style and arrow setters work
        // before any adapter is set. Each is one view, reused as the only holder of its row.
        mRefreshHeader = new ArrowRefreshHeader(context);
        mRefreshHeader.setProgressStyle(mRefreshProgressStyle);
        mFootView = new LoadingMoreFooter(context);
        mFootView.setProgressStyle(mLoadingMoreProgressStyle);
    }

    /**
     * Replaces the refresh header (e.g. one from RefreshLoadingManager); set it before setAdapter.
     */
    public void setRefreshHeader(BaseRefreshHeader refreshHeader) {
        if (refreshHeader == null) {
            return;
        }
        mRefreshHeader = refreshHeader;
        mRefreshHeader.setProgressStyle(mRefreshProgressStyle);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // Switching this adds or removes the header row and shifts every host position by one,
        // which is why the whole data set is notified.
        if (pullRefreshEnabled != enabled) {
            pullRefreshEnabled = enabled;
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled != enabled) {
            loadingMoreEnabled = enabled;
            // Hides the footer so no loading text stays on screen once load-more is off; the
            // footer row itself goes away with the notification below.
            if (!enabled) {
                mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
            }
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
        mFootView.setProgressStyle(style);
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Ends a load-more: the footer hides and the next scroll to the end loads again.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * With true, the footer says there is nothing more and load-more stops until set back to false
     * (or a refresh completes).
     */
    public void setNoMore(boolean noMore) {
        // Also ends any load in progress, so the footer state and isLoadingData always match.
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * With true (and pull-to-refresh on and a listener set), shows the header refreshing and calls
     * onRefresh, as if the user had pulled the list.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && pullRefreshEnabled && mLoadingListener != null) {
            // The header opens to its full height when it enters the refreshing state.
            mRefreshHeader.setState(BaseRefreshHeader.STATE_REFRESHING);
            mLoadingListener.onRefresh();
        }
    }

    /**
     * Ends a refresh: the header shows it is done and hides; load-more is possible again.
     */
    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        // A finished refresh clears the no-more flag and any pending load, so the reloaded list
        // can page again.
        setNoMore(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer must leave the old host adapter first; otherwise that adapter's changes
        // would still be forwarded, shifted, to the new wrapper.
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Registered after super.setAdapter, so forwarded notifications reach a wrapper the list
        // already uses.
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only when scrolling stops, a listener is set, no load is running
        // and the feature is on.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisibleItemPosition;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest one counts;
            // spans ending at 12 and 14 give 14.
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
            lastVisibleItemPosition = into[0];
            for (int value : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, value);
            }
        } else {
            // Other layout managers never trigger load-more.
            return;
        }
        // These positions include the header and footer rows. With a header, 5 host rows and a
        // footer there are 7 items, so position 6 (the footer) must be visible. Requiring
        // itemCount above childCount stops a list that fits on screen from loading, and no load
        // starts while the header is refreshing or done.
        if (layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && !isNoMore
                && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            // The flag is set before the listener runs, so the guard above already holds during
            // onLoadMore.
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset has no previous point, so it starts from here and a move
        // then gives a delta of zero.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The drag goes to the header, scaled by DRAG_RATE, only while the header is laid
                // out at the top and pull-to-refresh is on.
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // The pull is taken by the header, not scrolled.
                        return false;
                    }
                }
                break;
            // Any other action, lift and cancel included, ends the gesture: the last point is
            // cleared and the header decides through releaseAction whether a refresh starts.
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled) {
                    if (mRefreshHeader.releaseAction()) {
                        // Without a listener, the header's answer is ignored and onRefresh is not
                        // called.
                        if (mLoadingListener != null) {
                            mLoadingListener.onRefresh();
                        }
                    }
                }
                break;
        }
        // Moves the header does not keep, and all other actions, still reach RecyclerView, so the
        // list scrolls and flings as usual.
        return super.onTouchEvent(ev);
    }

    /**
     * The list is at its top when the refresh header is laid out.
     */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    /**
     * Forwards host adapter changes to the wrapper, adding the header count to each position; with
     * the header on, a host insert at 0 becomes an insert at 1.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeInserted(positionStart + mWrapAdapter.getHeadersCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.getHeadersCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.getHeadersCount(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeRemoved(positionStart + mWrapAdapter.getHeadersCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (mWrapAdapter != null) {
                int headers = mWrapAdapter.getHeadersCount();
                // A move of several items is sent as single moves, each offset by i; for example,
                // 2 items moved from 0 to 5 with a header become 1 to 6 and 2 to 7.
                for (int i = 0; i < itemCount; i++) {
                    mWrapAdapter.notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
                }
            }
        }
    }

    /**
     * The host's adapter with the refresh header in front and the load-more footer behind.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;
        /**
         * spanLookup is the lookup this wrapper puts on a GridLayoutManager; originalLookup is the
         * one that was there before, and it is restored on detach.
         */
        private GridLayoutManager.SpanSizeLookup spanLookup;
        private GridLayoutManager.SpanSizeLookup originalLookup;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * These counts follow the enabled flags as they change, so switching a flag moves
         * positions at once; this is why the setters notify the list.
         */
        int getHeadersCount() {
            return pullRefreshEnabled ? 1 : 0;
        }

        private int getFootersCount() {
            return loadingMoreEnabled ? 1 : 0;
        }

        boolean isRefreshHeader(int position) {
            return pullRefreshEnabled && position == 0;
        }

        /**
         * The footer is always the last position. With a header, 5 host rows and a footer, the
         * count is 7, the footer is at 6, and host row r sits at r + 1.
         */
        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Header and footer rows reuse the same single view every time instead of
                // inflating one; host rows are created by the host with the real parent.
                return new SimpleViewHolder(detach(mRefreshHeader));
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(detach(mFootView));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        /**
         * A header or footer kept from an earlier adapter may still hang in an old parent.
         */
        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The header and footer need no binding, since their content follows their own state.
            if (isRefreshHeader(position) || isFooter(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position - getHeadersCount());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isRefreshHeader(position) || isFooter(position)) {
                return;
            }
            // An empty payload list means a full bind, so the host's two-argument method is used.
            if (payloads.isEmpty()) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            } else {
                adapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + getHeadersCount() + getFootersCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            // The host sees its own positions, moved back by the header count.
            int type = adapter.getItemViewType(position - getHeadersCount());
            if (type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER) {
                throw new IllegalStateException("XRecyclerView reserves view types " + TYPE_REFRESH_HEADER
                        + " and " + TYPE_FOOTER);
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            if (isRefreshHeader(position) || isFooter(position)) {
                // The extra rows report no stable id.
                return NO_ID;
            }
            return adapter.getItemId(position - getHeadersCount());
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // Wraps whatever lookup the grid already has, so the header and footer each take a
                // whole row while host rows keep their own spans, looked up by host position. With
                // no earlier lookup, every host row spans 1.
                final GridLayoutManager.SpanSizeLookup original = gridManager.getSpanSizeLookup();
                originalLookup = original;
                spanLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isRefreshHeader(position) || isFooter(position)) {
                            return gridManager.getSpanCount();
                        }
                        return original == null ? 1 : original.getSpanSize(position - getHeadersCount());
                    }
                };
                gridManager.setSpanSizeLookup(spanLookup);
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // The old lookup is restored only if ours is still installed, so a lookup the host set
            // later is left alone.
            if (manager instanceof GridLayoutManager && spanLookup != null
                    && ((GridLayoutManager) manager).getSpanSizeLookup() == spanLookup) {
                ((GridLayoutManager) manager).setSpanSizeLookup(originalLookup);
            }
            spanLookup = null;
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int position = holder.getLayoutPosition();
            // In a staggered grid, the header and footer are made full-span each time they attach,
            // because full span is set on each view's layout params.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && (isRefreshHeader(position) || isFooter(position))) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // Header and footer holders do not belong to the host, so the host adapter is never
            // told about them.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                return adapter.onFailedToRecycleView(holder);
            }
            // Header and footer holders are not kept when recycling fails.
            return false;
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }
}
