/*
 * Drives a two-pane device picker: a vertical list of device type names in R.id.lv_menu and a
 * three-column product grid in R.id.lv_home. initView must run first, because it binds both
 * recycler views and creates the menu adapter that loadData and setSpeciaItem refresh. loadData
 * merges duplicate products, then rebuilds the name list from devs in the same order, so a menu
 * position indexes devs directly. Choosing a type, by tap or by name, notifies onMenuItemClick and
 * then rebuilds the grid through chooseItem.
 */
package com.dev.bind.ui.activity.index;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.index.callback.OnMenuItemClick;
import com.dev.bind.ui.activity.index.callback.OnProductItemClick;
import com.dev.bind.ui.activity.index.callback.OnProductItemLongClick;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 左侧滚动
 */
public class MenuView implements IMenuView {

    /**
     * 设备类型
     */
    private List<String> menuList = new ArrayList<>();
    /**
     * 设备集合
     */
    private List<DevTypeIdBean> devs = new ArrayList<>();
    /**
     * 活动实例
     */
    private Activity activity;
    /**
     * 主视图
     */
    private XRecyclerView lv_home, lv_menu;

    /**
     * A new instance replaces this one on every chooseItem call, so listeners set on it last only
     * until the next selection.
     */
    private HomeAdapter homeAdapter;
    private MenuAdapter menuAdapter;

    private OnMenuItemClick onMenuItemClick;
    private OnProductItemClick onProductItemClick;

    private OnProductItemLongClick onProductItemLongClickListener;

    private DevTypeIdBean selectItem;

    /**
     * Position of the selected type in both devs and menuList. loadData does not reset it, so a
     * reload keeps the previous selection while that position still exists.
     */
    private int menuIndex = 0;

    /**
     * 菜单点击事件
     */
    @Override
    public void setMenuItemClick(OnMenuItemClick lister) {
        this.onMenuItemClick = lister;
    }

    /**
     * 产品点击事件
     */
    @Override
    public void setProductItemClick(OnProductItemClick lister) {
        this.onProductItemClick = lister;
    }

    /**
     * Only affects grids built after this call, because chooseItem attaches a long-click handler
     * only when this field is already non-null.
     */
    public void setOnProductItemLongClickListener(OnProductItemLongClick listener) {
        this.onProductItemLongClickListener = listener;
    }


    /**
     * 初始化
     */
    @Override
    public void initView(Activity activity) {
        this.activity = activity;

        initListView();
    }


    /**
     * 初始化视图
     */
    private void initListView() {

        lv_menu = (XRecyclerView) activity.findViewById(R.id.lv_menu);

        menuAdapter = new MenuAdapter(menuList, activity, R.layout.item_menu);
        menuAdapter.setListAll(menuList);
        // Pull-to-refresh and load-more are switched off, since both lists show only what loadData
        // supplies.
        lv_menu.setPullRefreshEnabled(false);
        lv_menu.setLoadingMoreEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        lv_menu.setLayoutManager(linearLayoutManager);
        lv_menu.setAdapter(menuAdapter);

        menuAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                if (data == null) {
                    return;
                }
                // position can index devs because menuList was filled from devs in the same order.
                menuIndex = position;
                //刷新适配器
                menuAdapter.setSelectItem(menuIndex);
                menuAdapter.notifyDataSetChanged();

                DevTypeIdBean item = devs.get(position);
                if (onMenuItemClick != null) {
                    onMenuItemClick.onMenuItemClick(item);
                }
                // The listener hears of the new type before the grid is rebuilt for it.
                chooseItem(item);
            }
        });

        lv_home = (XRecyclerView) activity.findViewById(R.id.lv_home);
        lv_home.setPullRefreshEnabled(false);
        lv_home.setLoadingMoreEnabled(false);
        // Three products per row. No adapter is set here; the first one comes from chooseItem.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        lv_home.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void loadData(List<DevTypeIdBean> dev) {

        // Runs before the copy into devs, so the grid shows the merged product lists. The beans in
        // the caller's list are changed in place.
        processRecvData(dev);

        //清空目录视图数据
        menuList.clear();
        devs.clear();
        devs.addAll(dev);

        //目录视图绑定数据
        for (int i = 0; i < devs.size(); i++) {
            DevTypeIdBean dataBean = devs.get(i);
            menuList.add(dataBean.getDeviceTypeName());
        }


        // Example: menuIndex is 4 and the reload brings 3 types, so 4 < 3 fails. No type is chosen
        // and the grid keeps its previous adapter, which is also what happens on an empty reload.
        if (menuIndex < devs.size()) {
            chooseItem(devs.get(menuIndex));
        }
        menuAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean isEmpty() {
        return menuList.isEmpty();
    }

    @Override
    public void setSpeciaItem(String itemName) {
        if (itemName == null || itemName.length() == 0) {
            return;
        }

        // Only the first type whose name equals itemName is selected. With no match, the
        // selection, the listeners and the grid stay unchanged.
        for (int i = 0; i < devs.size(); i++) {
            DevTypeIdBean dataBean = devs.get(i);
            String deviceTypeName = dataBean.getDeviceTypeName();
            if (!itemName.equals(deviceTypeName)) {
                continue;
            }
            //记录下标
            menuIndex = i;
            //刷新适配器
            menuAdapter.setSelectItem(menuIndex);
            menuAdapter.notifyDataSetChanged();

            DevTypeIdBean item = devs.get(menuIndex);
            if (onMenuItemClick != null) {
                onMenuItemClick.onMenuItemClick(item);
            }
            chooseItem(dataBean);
            break;
        }

    }


    /**
     * 选中某个目录
     */
    private void chooseItem(final DevTypeIdBean item) {

        this.selectItem = item;

        homeAdapter = new HomeAdapter(activity, item);
        lv_home.setAdapter(homeAdapter);
        //刷新适配器
        homeAdapter.notifyDataSetChanged();

        homeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DevProductBean>() {
            @Override
            public void onItemClick(View view, DevProductBean data, int position) {
                if (data == null) {
                    return;
                }

                onProductItemClick.onProductItemClick(data);
            }

        });

        if (onProductItemLongClickListener != null) {
            Logc.d("Set on long click listener");
            // 长按的时候触发这个事件
            homeAdapter.setOnItemLongClickListener((view, data, position) -> {
                // The field is read again when the press happens, so the handler does nothing if
                // the listener has since been cleared.
                if (data != null && onProductItemLongClickListener!= null) {
                    if (data instanceof DevProductBean) {
                        Logc.d("Calling on long click listener");
                        onProductItemLongClickListener
                                .onProductItemLongClick(view, (DevProductBean) data);
                    } else {
                        Logc.d("Error data type, expected DevProductBean, got " + data);
                    }
                } else {
                    Logc.d("Long click listener not set, skip long click" + data + onProductItemLongClickListener);
                }
            });
        }

    }

    private void processRecvData(List<DevTypeIdBean> devTypeIdBeans) {
        if (devTypeIdBeans != null) {
            for (DevTypeIdBean devTypeIdBean : devTypeIdBeans) {
                if (devTypeIdBean.getShowType() == 2) {
                    List<DevProductBean> devProductBeans = processProduct(devTypeIdBean.getProduct());
                    // setProduct is skipped only for a null or empty product list, because a
                    // non-empty input always merges to at least one bean.
                    if (devProductBeans != null && !devProductBeans.isEmpty()) {
                        devTypeIdBean.setProduct(devProductBeans);
                    }
                }
            }
        }
    }

    /**
     * Collapses products that share device type id, subtype id and module id into one entry. Every
     * product is marked mergeComm 1. For each key the first bean seen is kept, and each later bean
     * with that key sets protocolVersion 0 and brandId 1 on the kept bean and is then dropped.
     * Example: keys A, A, B give two beans; the first A carries protocol 0 and brand 1, and B is
     * unchanged apart from mergeComm.
     */
    private List<DevProductBean> processProduct(List<DevProductBean> devProductBeans) {
        if (devProductBeans == null || devProductBeans.size() == 0) {
            return devProductBeans;
        }
        HashMap<String, DevProductBean> arr = new HashMap<>();
        if (devProductBeans != null && devProductBeans.size() > 0) {
            for (DevProductBean devProductBean : devProductBeans) {
                String key = devProductBean.getDeviceTypeId()
                        + "-"
                        + devProductBean.getDeviceSubtypeId()
                        + "-"
                        + devProductBean.getModuleId();

                DevProductBean devProductBean2 = arr.get(key);
                devProductBean.setMergeComm(1);

                if (devProductBean2 == null) {
                    arr.put(key, devProductBean);
                } else {

                    devProductBean2.setMergeComm(1);
                    devProductBean2.setProtocolVersion(0);
                    devProductBean2.setBrandId(1);
                }
            }
        }


        // The list follows HashMap iteration order rather than input order, so merged products may
        // appear reordered in the grid.
        List<DevProductBean> temp = new ArrayList<DevProductBean>(arr.values());


        return temp;
    }
}
