/*
 * Lists menu strings with a single highlighted row: the row whose position equals selectItem gets
 * a white background and the selected text colour, and all others get the normal background and
 * text colour. Colours are resolved once in the constructor.
 */
package com.dev.bind.ui.activity.index;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.dev.bind.ui.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

public class MenuAdapter extends HelperRecyclerViewAdapter<String> {

    private Context context;

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectItem = 0;

    private int preSelItem = 0;

    private int menu_text_sel;
    private int background;
    private int menu_text;

    public MenuAdapter(List<String> data, Context c, int... layoutId) {
        super(data, c, layoutId);
        this.context = c;

        this.menu_text_sel = ContextCompat.getColor(c, R.color.menu_text_sel);
        this.background = ContextCompat.getColor(context, R.color.background);
        this.menu_text = ContextCompat.getColor(context, R.color.menu_text);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, String devName) {


        //设置选中状态的背景和文字颜色
        if (position == selectItem) {
            select(helperRecyclerViewHolder);
        } else {
            unselect(helperRecyclerViewHolder);
        }

        helperRecyclerViewHolder.setText(R.id.item_name, devName);


    }


    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Only stores the position; rows change colour when they are next bound, so callers must
     * refresh the adapter.
     */
    public void setSelectItem(int item) {
        this.selectItem = item;
    }

    private void select(HelperRecyclerViewHolder helperRecyclerViewHolder) {
        helperRecyclerViewHolder.setBackgroundColor(R.id.item_name, Color.WHITE);
        helperRecyclerViewHolder.setTextColor(R.id.item_name, menu_text_sel);
    }

    /**
     * Both background and text colour are reset so a recycled row that was highlighted loses its
     * highlight.
     */
    private void unselect(HelperRecyclerViewHolder helperRecyclerViewHolder) {
        helperRecyclerViewHolder.setBackgroundColor(R.id.item_name, background);
        helperRecyclerViewHolder.setTextColor(R.id.item_name, menu_text);
    }


}
