/*
 * Gives typed final access to the nine views of the activity_order_pending_review layout and
 * static factories that produce the binding. The inflate overloads differ only in whether a
 * parent, an attach flag and a component are supplied. All of them reach
 * ViewDataBinding.inflateInternal with the same layout id, while bind goes through
 * ViewDataBinding.bind and casts the result. The shorter overloads plug in DataBindingUtil's
 * default component before delegating, so only the deprecated forms take one from the caller.
 */
package com.ellenia.chaomeng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.R;
import com.ellenia.chaomeng.widget.UISettingView;
import com.ellenia.chaomeng.widget.UITitleBar;

/**
 * Holds no bindable variables; the nine view references set once in the constructor are all its
 * state.
 */
public abstract class ActivityOrderPendingReviewBinding extends ViewDataBinding {
  @NonNull
  public final UISettingView settingOrderNo;

  @NonNull
  public final UISettingView settingRequestOrderDetail;

  @NonNull
  public final UISettingView settingRequestType;

  @NonNull
  public final UISettingView settingRequestUserNaame;

  @NonNull
  public final UITitleBar titleBar;

  @NonNull
  public final TextView tvNotPass;

  @NonNull
  public final TextView tvPass;

  @NonNull
  public final TextView tvReason;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters follow the fields' alphabetical order, including settingRequestUserNaame as
   * spelled. A subclass must match each argument to its field by position, since the fields are
   * final.
   */
  protected ActivityOrderPendingReviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UISettingView settingOrderNo, UISettingView settingRequestOrderDetail,
      UISettingView settingRequestType, UISettingView settingRequestUserNaame,
      UITitleBar titleBar, TextView tvNotPass, TextView tvPass, TextView tvReason,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingOrderNo = settingOrderNo;
    this.settingRequestOrderDetail = settingRequestOrderDetail;
    this.settingRequestType = settingRequestType;
    this.settingRequestUserNaame = settingRequestUserNaame;
    this.titleBar = titleBar;
    this.tvNotPass = tvNotPass;
    this.tvPass = tvPass;
    this.tvReason = tvReason;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityOrderPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless the app registered one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOrderPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; when false, root only
    // supplies layout parameters.
    return ViewDataBinding.<ActivityOrderPendingReviewBinding>inflateInternal(inflater, R.layout.activity_order_pending_review, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOrderPendingReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOrderPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false flag leave the view detached with unresolved layout parameters, for
    // use as an activity's content.
    return ViewDataBinding.<ActivityOrderPendingReviewBinding>inflateInternal(inflater, R.layout.activity_order_pending_review, null, false, component);
  }

  public static ActivityOrderPendingReviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOrderPendingReviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is valid only for a view whose binding was created from this same layout.
    return (ActivityOrderPendingReviewBinding)bind(component, view, R.layout.activity_order_pending_review);
  }
}
