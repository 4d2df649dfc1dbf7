/*
 * Supplies product rows to a classic AdapterView. getCount and getItem tolerate a null list, and
 * getView inflates item_home_category once per recycled view, caching its three child views in a
 * ViewHold tag. mergeDev reduces a product list to one entry per device type and subtype pair.
 */
package com.dev.bind.ui.activity.index;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.bind.bean.device.DevProductBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeItemAdapter extends BaseAdapter {

    private Context context;
    private List<DevProductBean> foodDatas;

    public HomeItemAdapter(Context context,List<DevProductBean> list) {
        this.context = context;
        this.foodDatas = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        int count;
        if (foodDatas != null) {
            count = foodDatas.size();
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (foodDatas != null) {
            return foodDatas.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (foodDatas != null) {
            DevProductBean bean = foodDatas.get(position);
            ViewHold viewHold;
            // Inflating and looking up child views happens only for a fresh row; a recycled row's
            // holder comes back from its tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_home_category, null);
                viewHold = new ViewHold();
                viewHold.tv_name = (TextView) convertView.findViewById(R.id.item_home_name);
                viewHold.tv_code = (TextView) convertView.findViewById(R.id.item_home_code);
                viewHold.iv_icon=(SimpleDraweeView) convertView.findViewById(R.id.item_album);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.tv_name.setText(bean.getProductName());
            viewHold.tv_code.setText(bean.getProductCode());

            // The icon is parsed to a Uri for the drawee view only when the URL is non-empty.
            if (!TextUtils.isEmpty(bean.getProductIcon())) {
                Uri uri= Uri.parse(bean.getProductIcon());
                viewHold.iv_icon.setImageURI(uri);
            }

        }

        return convertView;
    }

    private static class ViewHold {
        private TextView tv_name,tv_code;
        private SimpleDraweeView iv_icon;
    }





    /**
     * Keeps the last bean seen for each type-subtype key; for example, two beans with type 3 and
     * subtype 1 both map to "3-1" and only the later survives. Result order follows the HashMap,
     * not the input, and null or empty input returns null.
     */
    private List<DevProductBean<?>> mergeDev(List<DevProductBean<?>> defDevList) {
        if (defDevList == null || defDevList.isEmpty()) {
            return null;
        }

        Map<String, DevProductBean<?>> devTypeMap = new HashMap<>();
        DevProductBean<?> devTemp = null;
        String key;
        for (DevProductBean<?> bean : defDevList) {
            devTemp = bean;
            key = bean.getDeviceTypeId() + "-" + bean.getDeviceSubtypeId();
            devTypeMap.put(key, devTemp);
        }

        return new ArrayList<>(devTypeMap.values());

    }
}
