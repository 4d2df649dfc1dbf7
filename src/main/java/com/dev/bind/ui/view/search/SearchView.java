/*
 * A compound search widget made of a text box over a list of products that DbUtils loads once at
 * construction. Each product is turned into a SortModel kept in arrs. Every edit of the text
 * rebuilds the shared list, either from the full cache when the box is empty or by substring
 * matching against arrs. That list is the one handed to SearchAdpter, so each change ends in
 * setAndNotifyDataChanged, which also toggles the no-data view. Taps and long taps on rows go to
 * the two OnSearchItemClick listeners when they are set.
 */
package com.dev.bind.ui.view.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dev.bind.ui.R;
import com.github.promeg.pinyinhelper.Hanzi;
import com.github.promeg.pinyinhelper.SortModel;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.DbUtils;
import com.calsalio.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchView extends LinearLayout {

    private Context context;
    private XRecyclerView recyclerView;
    private EditText et_search;
    private View search_no_data_id;

    /**
     * Rows currently shown; given to the adapter in initView and always refilled in place by
     * queryData and filterResultByFilter rather than reassigned.
     */
    private List<DevProductBean> list = new ArrayList<>();
    private SearchAdpter searchAdpter;
    private Float textSizeSearch;
    private int textColorSearch;
    private String textHintSearch;
    private LinearLayout search_block;
    private int searchBlockColor;
    private int searchBlockHeight;

    private OnSearchItemClick onSearchItemClick;
    private OnSearchItemClick onSearchItemLongClick;

    /**
     * All products from DbUtils, replaced in initData; it may become null if DbUtils returns null,
     * which queryData checks.
     */
    private List<DevProductBean> cache = new ArrayList<>();

    /**
     * One SortModel per cached product that Hanzi could convert; products yielding null are left
     * out, so search can never find them.
     */
    private List<SortModel> arrs = new ArrayList<>();

    /**
     * Without attributes initAttrs is skipped: textSizeSearch stays null so the layout's text size
     * is kept, and the block height and color stay 0.
     */
    public SearchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs);
        init();
    }

    public void setOnSearchItemClick(OnSearchItemClick onSearchItemClick) {
        this.onSearchItemClick = onSearchItemClick;
    }

    public void setOnSearchItemLongClick(OnSearchItemClick onSearchItemClick) {
        this.onSearchItemLongClick = onSearchItemClick;
    }

    public interface IFilterList<T> {
        List<T> onFilterList(List<T> dataList);
    }

    /**
     * Narrows the rows currently shown, not the cache; the next text edit calls queryData and
     * rebuilds the list without the filter. The result is copied in after list is cleared, so a
     * filter that returns its input list itself would leave it empty. A null filter does nothing.
     */
    public void filterResultByFilter(IFilterList<DevProductBean> filter) {
        if (filter != null) { // 先过滤
            List<DevProductBean> result = filter.onFilterList(list);
            list.clear();
            list.addAll(result);
            setAndNotifyDataChanged();
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Search_View);
        // Read in pixels; defaults to 20sp when the attribute is absent.
        textSizeSearch = a.getDimension(R.styleable.Search_View_textSizeSearch,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
        //获取到默认值
        int defaultValue = ContextCompat.getColor(context, R.color.colorText);
        textColorSearch = a.getColor(R.styleable.Search_View_textColorSearch, defaultValue);
        textHintSearch = a.getString(R.styleable.Search_View_textHintSearch);
        // Used as a raw pixel height in initView; for example, the default 150 makes the block 150
        // px tall whatever the screen density.
        searchBlockHeight = a.getInteger(R.styleable.Search_View_searchBlockHeight, 150);
        //获取到默认值
        int defaultColor = ContextCompat.getColor(context, R.color.colorDefault);
        searchBlockColor = a.getColor(R.styleable.Search_View_searchBlockColor, defaultColor);
        a.recycle();
    }

    /**
     * initView must run first because queryData needs the recycler view and adapter, and initData
     * must fill cache and arrs before the first queryData("") shows the full list.
     */
    private void init() {
        initView();
        initData();
        queryData("");
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the box, reruns the query with the whole text.
                String tempName = et_search.getText().toString();
                queryData(tempName);
            }
        });

        // Only non-null DevProductBean rows are forwarded, and nothing happens when no listener is
        // set.
        searchAdpter.setOnItemClickListener((view, data, i) -> {
            if (data == null) {
                return;
            }
            if (data instanceof DevProductBean) {
                DevProductBean<?> info = (DevProductBean) data;
                if (onSearchItemClick != null) {
                    onSearchItemClick.onItemClick(info);
                }
            }
        });

        // Long taps reuse the OnSearchItemClick type through a separate listener field.
        searchAdpter.setOnItemLongClickListener((view, data, i) -> {
            if (data instanceof DevProductBean) {
                DevProductBean<?> info = (DevProductBean) data;
                if (onSearchItemLongClick != null) {
                    onSearchItemLongClick.onItemClick(info);
                }
            }

        });
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        et_search = findViewById(R.id.et_search);
        // textSizeSearch is already in pixels, so the unit must be PX to avoid scaling it a second
        // time.
        if (textSizeSearch != null) {
            et_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSearch);
        }
        et_search.setTextColor(textColorSearch);
        et_search.setHint(textHintSearch);

        search_block = findViewById(R.id.search_block);
        // The cast requires search_block's parent in search_layout to be a LinearLayout; otherwise
        // a ClassCastException is thrown.
        LinearLayout.LayoutParams search_layoutParams = (LinearLayout.LayoutParams) search_block.getLayoutParams();
        search_layoutParams.height = searchBlockHeight;
        search_block.setBackgroundColor(searchBlockColor);
        search_block.setLayoutParams(search_layoutParams);

        recyclerView = findViewById(R.id.listView);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        searchAdpter = new SearchAdpter(list, context, R.layout.search_item);

        search_no_data_id = findViewById(R.id.search_no_data_id);
    }

    private void queryData(String tempName) {
        list.clear();
        // Empty text shows the whole cache, so 5 cached products give 5 rows. When cache is null
        // or empty the search path runs instead, and because every string contains "", it returns
        // every item in arrs.
        if (TextUtils.isEmpty(tempName) && cache != null && !cache.isEmpty()) {
            list.addAll(cache);
        } else {
            List<DevProductBean> ret = search(tempName);
            list.addAll(ret);
        }

        setAndNotifyDataChanged();
    }

    private void setAndNotifyDataChanged() {
        recyclerView.setAdapter(searchAdpter);
        searchAdpter.notifyDataSetChanged();

        // The no-data view is visible exactly when no rows remain.
        if (list.isEmpty()) {
            search_no_data_id.setVisibility(VISIBLE);

        } else {
            search_no_data_id.setVisibility(GONE);
        }
    }

    /**
     * Runs once from init; a null result leaves arrs empty, so every search then returns nothing.
     */
    private void initData() {
        cache = DbUtils.getAllProducts();
        if (cache == null) {
            return;
        }
        for (DevProductBean item : cache) {
            SortModel model = Hanzi.getSortModel(item);
            if (model == null) {
                continue;
            }
            arrs.add(model);
            System.out.println("##zz## " + model.sortToken.toString());
        }
    }

    /**
     * Case-insensitive substring match on the raw name and both spellings of each SortModel, with
     * both sides lowercased in the Chinese locale; for example, "ab" matches a name "AB-100".
     * Results keep the order of arrs.
     */
    private List<DevProductBean> search(String content) {
        List<DevProductBean> contactList = new ArrayList<>();
        for (SortModel contact : arrs) {
            if (contact.name == null) {
                continue;
            }

            // match against the name, the pinyin initials and the full pinyin
            boolean isNameContains = contact.name.toLowerCase(Locale.CHINESE)
                    .contains(content.toLowerCase(Locale.CHINESE));
            boolean isSimpleSpellContains = contact.sortToken.simpleSpell
                    .toLowerCase(Locale.CHINESE)
                    .contains(content.toLowerCase(Locale.CHINESE));
            boolean isWholeSpellContains = contact.sortToken.wholeSpell
                    .toLowerCase(Locale.CHINESE)
                    .contains(content.toLowerCase(Locale.CHINESE));
            if (isNameContains || isSimpleSpellContains || isWholeSpellContains) {
                if (contactList.contains(contact)) {
                    continue;
                } else {
                    // contact.data is cast to DevProductBean; any other type stored there throws
                    // ClassCastException.
                    contactList.add((DevProductBean) contact.data);
                }
            }
        }

        return contactList;
    }

    /**
     * Receives the tapped product for both normal and long taps.
     */
    public interface OnSearchItemClick {
        void onItemClick(DevProductBean info);
    }

}
