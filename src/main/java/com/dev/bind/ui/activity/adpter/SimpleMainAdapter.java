/*
 * Binds each DevProductBean to a simple list row, showing its product code, product name and icon
 * URL in the row layout passed to the constructor.
 */
package com.dev.bind.ui.activity.adpter;

import android.content.Context;

import com.dev.bind.ui.R;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 适配器主页面
 */
public class SimpleMainAdapter extends HelperRecyclerViewAdapter<DevProductBean> {

    /**
     * 设备品牌标签
     */
    private boolean showBrandLable = true;


    /**
     * 品牌颜色
     */
    private   Map<String, Integer> brandColors = new HashMap<>();
    private   int index=0;

    public SimpleMainAdapter(Context context, int layoutId) {
        super(context, layoutId);
        brandColors.clear();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, DevProductBean item) {
        // Unlike the popup rows, the content slot holds the product code, not the MAC address;
        // there is no null check here, so item must not be null.
        String devcontent =  item.getProductCode();
        viewHolder.setText(R.id.simple_main_content,devcontent);

        String name =  item.getProductName();
        viewHolder.setText(R.id.simple_main_name,name);

        viewHolder.setImageUrl(R.id.simple_main_icon,item.getProductIcon());
    }
}
