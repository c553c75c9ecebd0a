/*
 * Maps Android layout resource ids and root-view tags to the binding classes of this module's
 * layouts for the data binding framework. getDataBinder turns a resource id into a small local
 * number through INTERNAL_LAYOUT_ID_LOOKUP, then checks the view's tag to choose the binding
 * class. This lets the zh variants of two list-item layouts get their own classes. getLayoutId
 * goes the other way, from tag to resource id, convertBrIdToString names binding variable ids, and
 * collectDependencies returns the mappers of two libraries.
 */
package com.valnora.sensor.client;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnora.sensor.client.databinding.ActivityHtAlarmSettingBindingImpl;
import com.valnora.sensor.client.databinding.ActivityHtIndustrialSettingBindingImpl;
import com.valnora.sensor.client.databinding.ActivitySetBroadcastIntervalBindingImpl;
import com.valnora.sensor.client.databinding.DialogFragmentBroadcastIntervalBindingImpl;
import com.valnora.sensor.client.databinding.DialogFragmentBroadcastPowerBindingImpl;
import com.valnora.sensor.client.databinding.DialogFragmentSelectHourMinuteSecondsBindingImpl;
import com.valnora.sensor.client.databinding.DialogFragmentSelectHourTimeBindingImpl;
import com.valnora.sensor.client.databinding.FragmentTypeDevicesListBindingImpl;
import com.valnora.sensor.client.databinding.ItemScanIndustrialHtListBindingImpl;
import com.valnora.sensor.client.databinding.ItemScanIndustrialHtListBindingZhImpl;
import com.valnora.sensor.client.databinding.ItemScanIndustrialTListBindingImpl;
import com.valnora.sensor.client.databinding.ItemScanIndustrialTListBindingZhImpl;
import com.valnora.sensor.client.databinding.ItemSensorTypeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYHTALARMSETTING = 1;

  private static final int LAYOUT_ACTIVITYHTINDUSTRIALSETTING = 2;

  private static final int LAYOUT_ACTIVITYSETBROADCASTINTERVAL = 3;

  private static final int LAYOUT_DIALOGFRAGMENTBROADCASTINTERVAL = 4;

  private static final int LAYOUT_DIALOGFRAGMENTBROADCASTPOWER = 5;

  private static final int LAYOUT_DIALOGFRAGMENTSELECTHOURMINUTESECONDS = 6;

  private static final int LAYOUT_DIALOGFRAGMENTSELECTHOURTIME = 7;

  private static final int LAYOUT_FRAGMENTTYPEDEVICESLIST = 8;

  private static final int LAYOUT_ITEMSCANINDUSTRIALHTLIST = 9;

  private static final int LAYOUT_ITEMSCANINDUSTRIALTLIST = 10;

  private static final int LAYOUT_ITEMSENSORTYPE = 11;

  /**
   * Sized for the eleven layouts. Keys are R.layout ids and values are the local numbers above,
   * which the switch in getDataBinder dispatches on.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ht_alarm_setting, LAYOUT_ACTIVITYHTALARMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ht_industrial_setting, LAYOUT_ACTIVITYHTINDUSTRIALSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_broadcast_interval, LAYOUT_ACTIVITYSETBROADCASTINTERVAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_broadcast_interval, LAYOUT_DIALOGFRAGMENTBROADCASTINTERVAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_broadcast_power, LAYOUT_DIALOGFRAGMENTBROADCASTPOWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_select_hour_minute_seconds, LAYOUT_DIALOGFRAGMENTSELECTHOURMINUTESECONDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_select_hour_time, LAYOUT_DIALOGFRAGMENTSELECTHOURTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_type_devices_list, LAYOUT_FRAGMENTTYPEDEVICESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_scan_industrial_ht_list, LAYOUT_ITEMSCANINDUSTRIALHTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_scan_industrial_t_list, LAYOUT_ITEMSCANINDUSTRIALTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_sensor_type, LAYOUT_ITEMSENSORTYPE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id not in the table maps to 0, so the whole block is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A root view without a tag cannot be matched to a layout variant, so it raises an error
      // instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYHTALARMSETTING: {
          // Only the exact tag string matches; any other tag on a view inflated for this id throws
          // IllegalArgumentException rather than binding the wrong class.
          if ("layout/activity_ht_alarm_setting_0".equals(tag)) {
            return new ActivityHtAlarmSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ht_alarm_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHTINDUSTRIALSETTING: {
          if ("layout/activity_ht_industrial_setting_0".equals(tag)) {
            return new ActivityHtIndustrialSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ht_industrial_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETBROADCASTINTERVAL: {
          if ("layout/activity_set_broadcast_interval_0".equals(tag)) {
            return new ActivitySetBroadcastIntervalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_broadcast_interval is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTBROADCASTINTERVAL: {
          if ("layout/dialog_fragment_broadcast_interval_0".equals(tag)) {
            return new DialogFragmentBroadcastIntervalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_broadcast_interval is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTBROADCASTPOWER: {
          if ("layout/dialog_fragment_broadcast_power_0".equals(tag)) {
            return new DialogFragmentBroadcastPowerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_broadcast_power is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTSELECTHOURMINUTESECONDS: {
          if ("layout/dialog_fragment_select_hour_minute_seconds_0".equals(tag)) {
            return new DialogFragmentSelectHourMinuteSecondsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_select_hour_minute_seconds is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTSELECTHOURTIME: {
          if ("layout/dialog_fragment_select_hour_time_0".equals(tag)) {
            return new DialogFragmentSelectHourTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_select_hour_time is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTYPEDEVICESLIST: {
          if ("layout/fragment_type_devices_list_0".equals(tag)) {
            return new FragmentTypeDevicesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_type_devices_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSCANINDUSTRIALHTLIST: {
          // One resource id has two variants here: the layout-zh tag selects the Zh binding class
          // and the default tag selects the plain one. Tags are compared exactly, so at most one
          // branch can match and the order of the checks does not matter.
          if ("layout-zh/item_scan_industrial_ht_list_0".equals(tag)) {
            return new ItemScanIndustrialHtListBindingZhImpl(component, view);
          }
          if ("layout/item_scan_industrial_ht_list_0".equals(tag)) {
            return new ItemScanIndustrialHtListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_scan_industrial_ht_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSCANINDUSTRIALTLIST: {
          // Checks the default variant before the zh one, the reverse of the case above; since
          // each tag matches only one branch, the result is the same.
          if ("layout/item_scan_industrial_t_list_0".equals(tag)) {
            return new ItemScanIndustrialTListBindingImpl(component, view);
          }
          if ("layout-zh/item_scan_industrial_t_list_0".equals(tag)) {
            return new ItemScanIndustrialTListBindingZhImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_scan_industrial_t_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSENSORTYPE: {
          if ("layout/item_sensor_type_0".equals(tag)) {
            return new ItemSensorTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sensor_type is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP, because every matched case
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Form for layouts with several root views; null or empty arrays give null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. The switch has no cases, so a known id with a tagged
      // view still falls through to null, while an untagged view still throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null maps to 0, the same value a tag missing from the table returns.
    if (tag == null) {
      return 0;
    }
    // Both tags of each of the two variant layouts lead to the same resource id, so the reverse
    // lookup cannot tell the variants apart.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0–4 return null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds new instances on every call: the base-adapters mapper first, then the
    // com.chad.library mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Id 0 holds "_all"; ids 1–4 hold the binding variable names, in the order used by the
     * generated BR constants.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "power");
      sKeys.put(2, "sensor");
      sKeys.put(3, "sensorType");
      sKeys.put(4, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Thirteen tags for eleven layouts, because item_scan_industrial_ht_list and
     * item_scan_industrial_t_list each have a default tag and a layout-zh tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_ht_alarm_setting_0", R.layout.activity_ht_alarm_setting);
      sKeys.put("layout/activity_ht_industrial_setting_0", R.layout.activity_ht_industrial_setting);
      sKeys.put("layout/activity_set_broadcast_interval_0", R.layout.activity_set_broadcast_interval);
      sKeys.put("layout/dialog_fragment_broadcast_interval_0", R.layout.dialog_fragment_broadcast_interval);
      sKeys.put("layout/dialog_fragment_broadcast_power_0", R.layout.dialog_fragment_broadcast_power);
      sKeys.put("layout/dialog_fragment_select_hour_minute_seconds_0", R.layout.dialog_fragment_select_hour_minute_seconds);
      sKeys.put("layout/dialog_fragment_select_hour_time_0", R.layout.dialog_fragment_select_hour_time);
      sKeys.put("layout/fragment_type_devices_list_0", R.layout.fragment_type_devices_list);
      sKeys.put("layout-zh/item_scan_industrial_ht_list_0", R.layout.item_scan_industrial_ht_list);
      sKeys.put("layout/item_scan_industrial_ht_list_0", R.layout.item_scan_industrial_ht_list);
      sKeys.put("layout/item_scan_industrial_t_list_0", R.layout.item_scan_industrial_t_list);
      sKeys.put("layout-zh/item_scan_industrial_t_list_0", R.layout.item_scan_industrial_t_list);
      sKeys.put("layout/item_sensor_type_0", R.layout.item_sensor_type);
    }
  }
}
