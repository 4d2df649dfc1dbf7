/*
 * Maps this module's layout resource ids to the binding classes that serve them, so a binding can
 * be built for an inflated view. A static SparseIntArray turns each layout resource id into a
 * small local index. getDataBinder switches on that index, checks the root view's tag against the
 * expected layout tag and constructs the matching binding. getLayoutId goes the other way, from
 * tag string to resource id. collectDependencies adds the base-adapters mapper so its layouts are
 * resolved too.
 */
package com.calsalio.yl.login;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.databinding.ActivityAccountSafeBindingImpl;
import com.calsalio.yl.login.databinding.ActivityChangePasswordBindingImpl;
import com.calsalio.yl.login.databinding.ActivityLoginBindingImpl;
import com.calsalio.yl.login.databinding.ActivityPersonalCenterBindingImpl;
import com.calsalio.yl.login.databinding.ActivityPersonalIconBindingImpl;
import com.calsalio.yl.login.databinding.ActivitySetNicknameBindingImpl;
import com.calsalio.yl.login.databinding.ActivityWebviewBindingImpl;
import com.calsalio.yl.login.databinding.ItemPersonalCenterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an unknown key, which
   * getDataBinder treats as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYACCOUNTSAFE = 1;

  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYPERSONALCENTER = 4;

  private static final int LAYOUT_ACTIVITYPERSONALICON = 5;

  private static final int LAYOUT_ACTIVITYSETNICKNAME = 6;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 7;

  private static final int LAYOUT_ITEMPERSONALCENTER = 8;

  /**
   * Capacity 8 matches the eight layouts registered below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_safe, LAYOUT_ACTIVITYACCOUNTSAFE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_center, LAYOUT_ACTIVITYPERSONALCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_icon, LAYOUT_ACTIVITYPERSONALICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_nickname, LAYOUT_ACTIVITYSETNICKNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_personal_center, LAYOUT_ITEMPERSONALCENTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login maps to 3, while a layout from another module maps to 0
    // and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the root view's tag is read; child views are not inspected here.
      final Object tag = view.getTag();
      // The tag on the layout root identifies which layout variant was inflated; without it no
      // binding class can be chosen.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNTSAFE: {
          // Each case accepts only the _0 tag; any other tag on a view whose layout id matched is
          // reported as an invalid tag rather than returning null.
          if ("layout/activity_account_safe_0".equals(tag)) {
            return new ActivityAccountSafeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_safe is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ActivityChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONALCENTER: {
          if ("layout/activity_personal_center_0".equals(tag)) {
            return new ActivityPersonalCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_personal_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONALICON: {
          if ("layout/activity_personal_icon_0".equals(tag)) {
            return new ActivityPersonalIconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_personal_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETNICKNAME: {
          if ("layout/activity_set_nickname_0".equals(tag)) {
            return new ActivitySetNicknameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_nickname is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERSONALCENTER: {
          if ("layout/item_personal_center_0".equals(tag)) {
            return new ItemPersonalCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_personal_center is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This multi-root variant returns null in every case and throws only when a known layout's
    // first view has no tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same miss value used by the lookup table
    // above.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered; any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Added as a dependency so its layouts and variable ids are searched as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds only the _all entry, so variable ids 1 to 5 from BR have no string name in this mapper.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keyed by the same tag strings that getDataBinder compares, so a tag accepted there resolves
     * here to its layout resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_account_safe_0", com.calsalio.yl.login.R.layout.activity_account_safe);
      sKeys.put("layout/activity_change_password_0", com.calsalio.yl.login.R.layout.activity_change_password);
      sKeys.put("layout/activity_login_0", com.calsalio.yl.login.R.layout.activity_login);
      sKeys.put("layout/activity_personal_center_0", com.calsalio.yl.login.R.layout.activity_personal_center);
      sKeys.put("layout/activity_personal_icon_0", com.calsalio.yl.login.R.layout.activity_personal_icon);
      sKeys.put("layout/activity_set_nickname_0", com.calsalio.yl.login.R.layout.activity_set_nickname);
      sKeys.put("layout/activity_webview_0", com.calsalio.yl.login.R.layout.activity_webview);
      sKeys.put("layout/item_personal_center_0", com.calsalio.yl.login.R.layout.item_personal_center);
    }
  }
}
