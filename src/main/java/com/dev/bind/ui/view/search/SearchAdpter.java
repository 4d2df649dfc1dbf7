/*
 * Binds each DevProductBean row of the search list: the product name and code go into two text
 * views, and the product icon is loaded from its URL into an image view.
 */
package com.dev.bind.ui.view.search;

import android.content.Context;

import com.dev.bind.ui.R;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class SearchAdpter extends HelperRecyclerViewAdapter<DevProductBean> {
    public SearchAdpter(List<DevProductBean> data, Context context, int... layoutId) {
        super(data, context, layoutId);
    }

    /**
     * Called for each bound row; the position is unused because all content comes from the item.
     */
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, DevProductBean item) {
        String name = item.getProductName();
        String productCode = item.getProductCode();
        viewHolder.setText(R.id.bind_brand_text_name, name);
        viewHolder.setText(R.id.bind_brand_text_mode, productCode);
        viewHolder.setImageUrl(R.id.bind_brand_img_icon, item.getProductIcon());
    }
}
