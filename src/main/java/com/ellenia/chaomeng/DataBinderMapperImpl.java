/*
 * Resolves a layout resource id, together with the tag on its inflated root view, to the matching
 * binding class, and answers the reverse lookups from tag to layout id and from variable id to
 * name. A layout id first becomes a small local number through INTERNAL_LAYOUT_ID_LOOKUP, and a
 * switch then checks the root tag before building the binding. All lookup tables are static and
 * filled once. collectDependencies hands over the adapters-library mapper to be consulted next to
 * this one.
 */
package com.ellenia.chaomeng;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.databinding.ActivityDeliveryPendingReviewBindingImpl;
import com.ellenia.chaomeng.databinding.ActivityOrderPendingReviewBindingImpl;
import com.ellenia.chaomeng.databinding.ActivityReportBindingImpl;
import com.ellenia.chaomeng.databinding.DialogFragmentDeliveryNotPassBindingImpl;
import com.ellenia.chaomeng.databinding.DialogFragmentSelectAddressBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this app's data-binding layouts to their binding classes. The root view of each such
 * layout carries the tag "layout/<layout name>_0"; any other layout id gives null, which tells
 * DataBindingUtil that the layout has no binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not one of these layouts"; a constant of 0 would make its layout
   * unreachable.
   */
  private static final int LAYOUT_ACTIVITYDELIVERYPENDINGREVIEW = 1;

  private static final int LAYOUT_ACTIVITYORDERPENDINGREVIEW = 2;

  private static final int LAYOUT_ACTIVITYREPORT = 3;

  private static final int LAYOUT_DIALOGFRAGMENTDELIVERYNOTPASS = 4;

  private static final int LAYOUT_DIALOGFRAGMENTSELECTADDRESS = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_delivery_pending_review, LAYOUT_ACTIVITYDELIVERYPENDINGREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_pending_review, LAYOUT_ACTIVITYORDERPENDINGREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_report, LAYOUT_ACTIVITYREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_delivery_not_pass, LAYOUT_DIALOGFRAGMENTDELIVERYNOTPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_select_address, LAYOUT_DIALOGFRAGMENTSELECTADDRESS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_report gives 3, so the switch takes LAYOUT_ACTIVITYREPORT, while
    // a layout id from another module gives 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be told apart, so this throws instead of
      // returning null, which would read as "no binding".
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYDELIVERYPENDINGREVIEW: {
          // The tag has to match exactly, "_0" suffix included; a root tagged for any other layout
          // throws IllegalArgumentException naming the expected layout and the tag received.
          if ("layout/activity_delivery_pending_review_0".equals(tag)) {
            return new ActivityDeliveryPendingReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_delivery_pending_review is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYORDERPENDINGREVIEW: {
          if ("layout/activity_order_pending_review_0".equals(tag)) {
            return new ActivityOrderPendingReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_pending_review is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYREPORT: {
          if ("layout/activity_report_0".equals(tag)) {
            return new ActivityReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGFRAGMENTDELIVERYNOTPASS: {
          if ("layout/dialog_fragment_delivery_not_pass_0".equals(tag)) {
            return new DialogFragmentDeliveryNotPassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_delivery_not_pass is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGFRAGMENTSELECTADDRESS: {
          if ("layout/dialog_fragment_select_address_0".equals(tag)) {
            return new DialogFragmentSelectAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_select_address is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * None of these layouts has a <merge> root, so there is never more than one root view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup. For a known layout the first view's tag
    // is still checked and a missing tag throws, but even a tagged array ends in null.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0; the unboxing below runs only for a tag found in
    // the table.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/activity_report_0" gives R.layout.activity_report, the inverse of the tag
    // test in getDataBinder.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry: 5 gives "model", 6 gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class, so this table is built on the first call to convertBrIdToString rather
   * than when the mapper loads; it needs one entry per BR constant, 0 to 5.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.address, "address");
      sKeys.put(BR.addressHint, "addressHint");
      sKeys.put(BR.detailAddress, "detailAddress");
      sKeys.put(BR.input, "input");
      sKeys.put(BR.model, "model");
    }
  }

  /**
   * Has to list the same five layouts as INTERNAL_LAYOUT_ID_LOOKUP, or a layout would bind by id
   * but not be found by tag, or the other way round.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_delivery_pending_review_0", R.layout.activity_delivery_pending_review);
      sKeys.put("layout/activity_order_pending_review_0", R.layout.activity_order_pending_review);
      sKeys.put("layout/activity_report_0", R.layout.activity_report);
      sKeys.put("layout/dialog_fragment_delivery_not_pass_0", R.layout.dialog_fragment_delivery_not_pass);
      sKeys.put("layout/dialog_fragment_select_address_0", R.layout.dialog_fragment_select_address);
    }
  }
}
