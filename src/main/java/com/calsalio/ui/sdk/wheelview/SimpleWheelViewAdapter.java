/*
 * Supplies a WheelView with single-line TextView rows built from a string list. It reuses the view
 * the wheel hands back and recolours it on every call, because the current index changes as the
 * wheel turns. Both colours are fixed in the constructor, but getItem reads the current item each
 * time, so the adapter must be bound to the same WheelView that draws it.
 */
package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;

import java.util.List;

/**
 * Shows a list of strings, one centred line each. The wheel's current item is drawn in the item
 * colour (itemColor such as "#FF6600", or the SDK's default when empty), the others in that
 * colour at half strength.
 */
public class SimpleWheelViewAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final WheelView mWheelView;
    private final List<String> mItems;
    private final int mSelectedColor;
    private final int mNormalColor;

    public SimpleWheelViewAdapter(Context context, WheelView wheelView, List<String> items, String itemColor) {
        this.mContext = context;
        this.mWheelView = wheelView;
        this.mItems = items;
        if (!TextUtils.isEmpty(itemColor)) {
            mSelectedColor = Color.parseColor(itemColor);
            // Keeps the RGB and halves only the alpha byte. For example, opaque "#FF6600" (alpha
            // 255) becomes alpha 127, which is 0x7FFF6600.
            mNormalColor = (mSelectedColor & 0x00FFFFFF) | (((Color.alpha(mSelectedColor) / 2) & 0xFF) << 24);
        } else {
            mSelectedColor = context.getResources().getColor(R.color.het_ui_wheel_item_selected);
            mNormalColor = context.getResources().getColor(R.color.het_ui_wheel_item_normal);
        }
    }

    @Override
    public int getItemsCount() {
        // A null list counts as no items, so the wheel never asks it for a row.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView;
        // Only a TextView can be reused. Any other view handed back is replaced by a fresh one.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = createTextView();
        }
        textView.setText(mItems.get(index));
        textView.setTextColor(index == mWheelView.getCurrentItem() ? mSelectedColor : mNormalColor);
        return textView;
    }

    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        // The fixed text size plus the top and bottom padding decide the row height, which
        // WheelView takes from measuring item 0.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.het_ui_wheel_item_padding);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }
}
