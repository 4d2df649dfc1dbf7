/*
 * Maps this module's Android layout resources to their binding classes and back, for the data
 * binding library's DataBinderMapper contract. A layout resource id is first turned into a small
 * local code by a static table. A switch on that code then checks the root view's tag string and
 * builds the matching binding object. Reverse lookups turn a tag string into a layout id and a
 * variable id into its name, each through a nested holder class whose table fills on first use.
 * All tables are static, filled once in static initializers and only read afterwards.
 */
package com.calsalio.yl.b.standard;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.databinding.ActivityAboutUsBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityCommonTakingPhotoBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityFaceCheckBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityFaceRecognitionBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityIdCardPhotoBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityMainBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityMessageCenterBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivitySettingBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivitySplashBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivitySwitchBindingImpl;
import com.calsalio.yl.b.standard.databinding.ActivityTakingPicturesBindingImpl;
import com.calsalio.yl.b.standard.databinding.DialogVersionUpdateBindingImpl;
import com.calsalio.yl.b.standard.databinding.FragmentHomeMineBindingImpl;
import com.calsalio.yl.b.standard.databinding.FragmentHomePageBindingImpl;
import com.calsalio.yl.b.standard.databinding.FragmentHomeWorkTableBindingImpl;
import com.calsalio.yl.b.standard.databinding.FragmentWarningMessageBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemFunctionMenuBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemHomeTabBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemLifeCareBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemMedicationServiceBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemMineMenuBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemModuleMenuBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemTraningPlanBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemUpdateExplainBindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemWorkTable2BindingImpl;
import com.calsalio.yl.b.standard.databinding.ItemWorkTableBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewExpandableBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewHomeLifeCareBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewHomeMedicationServiceBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewHomePageNoDataBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewHomePageTitleBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewPaibanCalendarBindingImpl;
import com.calsalio.yl.b.standard.databinding.ViewWorkTableNoDataBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each supported layout must appear in four places that agree: a LAYOUT_ constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder, and a tag entry in
 * InnerLayoutIdLookup. A layout missing from the lookup makes getDataBinder return null. One
 * missing from InnerLayoutIdLookup makes getLayoutId return 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes run from 1 to 33 with no gaps or repeats. They must stay above zero, because
   * getDataBinder reads the 0 that SparseIntArray.get returns for a missing key as a layout this
   * mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYABOUTUS = 1;

  private static final int LAYOUT_ACTIVITYCOMMONTAKINGPHOTO = 2;

  private static final int LAYOUT_ACTIVITYFACECHECK = 3;

  private static final int LAYOUT_ACTIVITYFACERECOGNITION = 4;

  private static final int LAYOUT_ACTIVITYIDCARDPHOTO = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYMESSAGECENTER = 7;

  private static final int LAYOUT_ACTIVITYSETTING = 8;

  private static final int LAYOUT_ACTIVITYSPLASH = 9;

  private static final int LAYOUT_ACTIVITYSWITCH = 10;

  private static final int LAYOUT_ACTIVITYTAKINGPICTURES = 11;

  private static final int LAYOUT_DIALOGVERSIONUPDATE = 12;

  private static final int LAYOUT_FRAGMENTHOMEMINE = 13;

  private static final int LAYOUT_FRAGMENTHOMEPAGE = 14;

  private static final int LAYOUT_FRAGMENTHOMEWORKTABLE = 15;

  private static final int LAYOUT_FRAGMENTWARNINGMESSAGE = 16;

  private static final int LAYOUT_ITEMFUNCTIONMENU = 17;

  private static final int LAYOUT_ITEMHOMETAB = 18;

  private static final int LAYOUT_ITEMLIFECARE = 19;

  private static final int LAYOUT_ITEMMEDICATIONSERVICE = 20;

  private static final int LAYOUT_ITEMMINEMENU = 21;

  private static final int LAYOUT_ITEMMODULEMENU = 22;

  private static final int LAYOUT_ITEMTRANINGPLAN = 23;

  private static final int LAYOUT_ITEMUPDATEEXPLAIN = 24;

  private static final int LAYOUT_ITEMWORKTABLE = 25;

  private static final int LAYOUT_ITEMWORKTABLE2 = 26;

  private static final int LAYOUT_VIEWEXPANDABLE = 27;

  private static final int LAYOUT_VIEWHOMELIFECARE = 28;

  private static final int LAYOUT_VIEWHOMEMEDICATIONSERVICE = 29;

  private static final int LAYOUT_VIEWHOMEPAGENODATA = 30;

  private static final int LAYOUT_VIEWHOMEPAGETITLE = 31;

  private static final int LAYOUT_VIEWPAIBANCALENDAR = 32;

  private static final int LAYOUT_VIEWWORKTABLENODATA = 33;

  /**
   * Keys are R.layout resource ids and values are the local codes above; the initial capacity of
   * 33 matches the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(33);

  static {
    // Runs once, when the class is initialized and before any getDataBinder call can read the
    // table; after that the table is only read.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about_us, LAYOUT_ACTIVITYABOUTUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_common_taking_photo, LAYOUT_ACTIVITYCOMMONTAKINGPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_face_check, LAYOUT_ACTIVITYFACECHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_face_recognition, LAYOUT_ACTIVITYFACERECOGNITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_id_card_photo, LAYOUT_ACTIVITYIDCARDPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_center, LAYOUT_ACTIVITYMESSAGECENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_switch, LAYOUT_ACTIVITYSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_taking_pictures, LAYOUT_ACTIVITYTAKINGPICTURES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_version_update, LAYOUT_DIALOGVERSIONUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_mine, LAYOUT_FRAGMENTHOMEMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_page, LAYOUT_FRAGMENTHOMEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_work_table, LAYOUT_FRAGMENTHOMEWORKTABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_warning_message, LAYOUT_FRAGMENTWARNINGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_function_menu, LAYOUT_ITEMFUNCTIONMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_tab, LAYOUT_ITEMHOMETAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_life_care, LAYOUT_ITEMLIFECARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_medication_service, LAYOUT_ITEMMEDICATIONSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_mine_menu, LAYOUT_ITEMMINEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_module_menu, LAYOUT_ITEMMODULEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_traning_plan, LAYOUT_ITEMTRANINGPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_update_explain, LAYOUT_ITEMUPDATEEXPLAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_work_table, LAYOUT_ITEMWORKTABLE);
    // item_work_table_2 gets code 26, separate from item_work_table at 25, so the two layouts
    // resolve to different binding classes.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_work_table_2, LAYOUT_ITEMWORKTABLE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_expandable, LAYOUT_VIEWEXPANDABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_life_care, LAYOUT_VIEWHOMELIFECARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_medication_service, LAYOUT_VIEWHOMEMEDICATIONSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_page_no_data, LAYOUT_VIEWHOMEPAGENODATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_page_title, LAYOUT_VIEWHOMEPAGETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_paiban_calendar, LAYOUT_VIEWPAIBANCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_work_table_no_data, LAYOUT_VIEWWORKTABLENODATA);
  }

  /**
   * Resolves a single inflated root view to its binding in three steps: layout id to local code,
   * then a tag check, then a new binding built from the component and the view. Example:
   * R.layout.activity_main looks up code 6, the switch picks LAYOUT_ACTIVITYMAIN, and a view
   * tagged "layout/activity_main_0" yields a new ActivityMainBindingImpl. A layout id not in the
   * table gives code 0, and the method returns null without reading the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // True only for the 33 registered layouts; the view's tag is read only in that case.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a missing tag throws instead of returning null, so an untagged root
      // view fails here rather than later.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws, so no case falls through to the next.
      // The final return null is reached only when the code is 0.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUTUS: {
          // The test is an exact String.equals on the literal. A tag that is not a String, or a
          // String belonging to another layout, fails it and leads to the throw below.
          if ("layout/activity_about_us_0".equals(tag)) {
            return new ActivityAboutUsBindingImpl(component, view);
          }
          // The message carries the received tag, so a view inflated from a different layout can
          // be identified from the exception text.
          throw new IllegalArgumentException("The tag for activity_about_us is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMONTAKINGPHOTO: {
          if ("layout/activity_common_taking_photo_0".equals(tag)) {
            return new ActivityCommonTakingPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_common_taking_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACECHECK: {
          if ("layout/activity_face_check_0".equals(tag)) {
            return new ActivityFaceCheckBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_face_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACERECOGNITION: {
          if ("layout/activity_face_recognition_0".equals(tag)) {
            return new ActivityFaceRecognitionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_face_recognition is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIDCARDPHOTO: {
          if ("layout/activity_id_card_photo_0".equals(tag)) {
            return new ActivityIdCardPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_id_card_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGECENTER: {
          if ("layout/activity_message_center_0".equals(tag)) {
            return new ActivityMessageCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSWITCH: {
          if ("layout/activity_switch_0".equals(tag)) {
            return new ActivitySwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTAKINGPICTURES: {
          if ("layout/activity_taking_pictures_0".equals(tag)) {
            return new ActivityTakingPicturesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_taking_pictures is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVERSIONUPDATE: {
          if ("layout/dialog_version_update_0".equals(tag)) {
            return new DialogVersionUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_version_update is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEMINE: {
          if ("layout/fragment_home_mine_0".equals(tag)) {
            return new FragmentHomeMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEPAGE: {
          if ("layout/fragment_home_page_0".equals(tag)) {
            return new FragmentHomePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEWORKTABLE: {
          if ("layout/fragment_home_work_table_0".equals(tag)) {
            return new FragmentHomeWorkTableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_work_table is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWARNINGMESSAGE: {
          if ("layout/fragment_warning_message_0".equals(tag)) {
            return new FragmentWarningMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_warning_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFUNCTIONMENU: {
          if ("layout/item_function_menu_0".equals(tag)) {
            return new ItemFunctionMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_function_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMETAB: {
          if ("layout/item_home_tab_0".equals(tag)) {
            return new ItemHomeTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIFECARE: {
          if ("layout/item_life_care_0".equals(tag)) {
            return new ItemLifeCareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_life_care is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDICATIONSERVICE: {
          if ("layout/item_medication_service_0".equals(tag)) {
            return new ItemMedicationServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_medication_service is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMINEMENU: {
          if ("layout/item_mine_menu_0".equals(tag)) {
            return new ItemMineMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mine_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMODULEMENU: {
          if ("layout/item_module_menu_0".equals(tag)) {
            return new ItemModuleMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_module_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTRANINGPLAN: {
          if ("layout/item_traning_plan_0".equals(tag)) {
            return new ItemTraningPlanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_traning_plan is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUPDATEEXPLAIN: {
          if ("layout/item_update_explain_0".equals(tag)) {
            return new ItemUpdateExplainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_update_explain is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKTABLE: {
          if ("layout/item_work_table_0".equals(tag)) {
            return new ItemWorkTableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_work_table is invalid. Received: " + tag);
        }
        // This case needs the tag "layout/item_work_table_2_0". A view tagged
        // "layout/item_work_table_0" would throw here rather than be bound as the other item
        // layout.
        case  LAYOUT_ITEMWORKTABLE2: {
          if ("layout/item_work_table_2_0".equals(tag)) {
            return new ItemWorkTable2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_work_table_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWEXPANDABLE: {
          if ("layout/view_expandable_0".equals(tag)) {
            return new ViewExpandableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_expandable is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOMELIFECARE: {
          if ("layout/view_home_life_care_0".equals(tag)) {
            return new ViewHomeLifeCareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home_life_care is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOMEMEDICATIONSERVICE: {
          if ("layout/view_home_medication_service_0".equals(tag)) {
            return new ViewHomeMedicationServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home_medication_service is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOMEPAGENODATA: {
          if ("layout/view_home_page_no_data_0".equals(tag)) {
            return new ViewHomePageNoDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home_page_no_data is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOMEPAGETITLE: {
          if ("layout/view_home_page_title_0".equals(tag)) {
            return new ViewHomePageTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home_page_title is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPAIBANCALENDAR: {
          if ("layout/view_paiban_calendar_0".equals(tag)) {
            return new ViewPaibanCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_paiban_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWORKTABLENODATA: {
          if ("layout/view_work_table_no_data_0".equals(tag)) {
            return new ViewWorkTableNoDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_work_table_no_data is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP; null means this mapper
    // has no binding for the id.
    return null;
  }

  /**
   * Variant for layouts with several root views. It returns null for a null or empty array.
   * Otherwise it also returns null after its checks, because no layout here has a multi-root case,
   * so every path ends in null or an exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method; a result of 0 skips the tag check and goes straight
    // to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a known layout, a missing tag there throws the
      // same RuntimeException as the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check above: turns a root-view tag into a layout resource id. Example:
   * "layout/item_home_tab_0" gives R.layout.item_home_tab, which getDataBinder then maps to code
   * 18.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null returns 0 before the lookup; the table holds no null key, so the lookup could not
    // succeed anyway.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unknown tags also give 0. Unboxing happens only after the null check, since unboxing a null
    // Integer would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric variable id from InnerBrLookup into its name. For example, 1 gives
   * "itemClick", while any id outside 0 to 5 gives null, because SparseArray.get returns null for
   * a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers that sit beside this one; a fresh list and fresh mapper instances are
   * built on each call, and the capacity of 2 matches the two entries added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The base adapters mapper is added first, then the login package's mapper. Both are written
    // with full class names because they share this class's simple name.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calsalio.yl.login.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: the JVM initializes it, and so builds its table, only on the first access to
   * sKeys, which happens in convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Keys 0 to 5 are dense ids, each paired with one variable name; the capacity of 6 matches
     * that count.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Id 0 is paired with "_all" and kept in the same table as the named variables.
      sKeys.put(0, "_all");
      sKeys.put(1, "itemClick");
      sKeys.put(2, "lifeCareBean");
      sKeys.put(3, "medicationServiceBean");
      sKeys.put(4, "permissionsMenuBean");
      sKeys.put(5, "traningPlainBean");
    }
  }

  /**
   * Holder class for the tag-to-layout table. Like InnerBrLookup, it is initialized on the first
   * access to sKeys, here from getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the requested capacity of 33 up to 64 buckets. At the default load factor,
     * the resize threshold is 48, which is above the 33 entries, so filling the map causes no
     * rehash.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(33);

    static {
      // Each key must be exactly the tag string that getDataBinder compares against for the same
      // layout. Changing one without the other breaks the round trip from tag to layout id to
      // binding.
      sKeys.put("layout/activity_about_us_0", R.layout.activity_about_us);
      sKeys.put("layout/activity_common_taking_photo_0", R.layout.activity_common_taking_photo);
      sKeys.put("layout/activity_face_check_0", R.layout.activity_face_check);
      sKeys.put("layout/activity_face_recognition_0", R.layout.activity_face_recognition);
      sKeys.put("layout/activity_id_card_photo_0", R.layout.activity_id_card_photo);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_message_center_0", R.layout.activity_message_center);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_switch_0", R.layout.activity_switch);
      sKeys.put("layout/activity_taking_pictures_0", R.layout.activity_taking_pictures);
      sKeys.put("layout/dialog_version_update_0", R.layout.dialog_version_update);
      sKeys.put("layout/fragment_home_mine_0", R.layout.fragment_home_mine);
      sKeys.put("layout/fragment_home_page_0", R.layout.fragment_home_page);
      sKeys.put("layout/fragment_home_work_table_0", R.layout.fragment_home_work_table);
      sKeys.put("layout/fragment_warning_message_0", R.layout.fragment_warning_message);
      sKeys.put("layout/item_function_menu_0", R.layout.item_function_menu);
      sKeys.put("layout/item_home_tab_0", R.layout.item_home_tab);
      sKeys.put("layout/item_life_care_0", R.layout.item_life_care);
      sKeys.put("layout/item_medication_service_0", R.layout.item_medication_service);
      sKeys.put("layout/item_mine_menu_0", R.layout.item_mine_menu);
      sKeys.put("layout/item_module_menu_0", R.layout.item_module_menu);
      sKeys.put("layout/item_traning_plan_0", R.layout.item_traning_plan);
      sKeys.put("layout/item_update_explain_0", R.layout.item_update_explain);
      sKeys.put("layout/item_work_table_0", R.layout.item_work_table);
      // This key and "layout/item_work_table_0" differ only in "_2". HashMap compares whole
      // strings, so each resolves to its own layout resource.
      sKeys.put("layout/item_work_table_2_0", R.layout.item_work_table_2);
      sKeys.put("layout/view_expandable_0", R.layout.view_expandable);
      sKeys.put("layout/view_home_life_care_0", R.layout.view_home_life_care);
      sKeys.put("layout/view_home_medication_service_0", R.layout.view_home_medication_service);
      sKeys.put("layout/view_home_page_no_data_0", R.layout.view_home_page_no_data);
      sKeys.put("layout/view_home_page_title_0", R.layout.view_home_page_title);
      sKeys.put("layout/view_paiban_calendar_0", R.layout.view_paiban_calendar);
      sKeys.put("layout/view_work_table_no_data_0", R.layout.view_work_table_no_data);
    }
  }
}
