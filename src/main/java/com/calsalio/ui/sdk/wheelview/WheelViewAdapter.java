package com.calsalio.ui.sdk.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items a {@link WheelView} shows.
 */
public interface WheelViewAdapter {
    /**
     * @return the number of items
     */
    int getItemsCount();

    /**
     * @param index       item index, from 0 to getItemsCount() - 1
     * @param convertView a view handed out earlier that may be reused, or null
     * @param parent      the parent the view is drawn for, may be null
     * @return the view that shows the item
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
