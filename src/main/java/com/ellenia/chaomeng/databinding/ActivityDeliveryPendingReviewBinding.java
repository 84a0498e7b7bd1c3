/*
 * Exposes the views of the activity_delivery_pending_review layout as typed final fields and
 * provides static ways to get a binding, either by inflating the layout or by attaching to a view
 * that is already inflated. Each inflate overload ends in ViewDataBinding.inflateInternal with
 * this layout's id. Each bind overload ends in ViewDataBinding.bind. The short overloads fill in
 * DataBindingUtil's default component. A concrete subclass hands the located views to the
 * constructor, so callers read the fields instead of searching by id.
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
 * Declares no bindable variables, so the eight view references are its only state.
 */
public abstract class ActivityDeliveryPendingReviewBinding extends ViewDataBinding {
  @NonNull
  public final UISettingView settingHealthIDCard;

  @NonNull
  public final UISettingView settingIDCard;

  @NonNull
  public final UISettingView settingRequestDate;

  @NonNull
  public final UISettingView settingRequestUser;

  @NonNull
  public final UISettingView settingRequestUserType;

  @NonNull
  public final UITitleBar titleBar;

  @NonNull
  public final TextView tvNotPass;

  @NonNull
  public final TextView tvPass;

  /**
   * The views arrive in field-name order, not layout order, and the fields are final. A subclass
   * must put each view in its matching slot, because the fields cannot be reassigned later.
   */
  protected ActivityDeliveryPendingReviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UISettingView settingHealthIDCard, UISettingView settingIDCard,
      UISettingView settingRequestDate, UISettingView settingRequestUser,
      UISettingView settingRequestUserType, UITitleBar titleBar, TextView tvNotPass,
      TextView tvPass) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingHealthIDCard = settingHealthIDCard;
    this.settingIDCard = settingIDCard;
    this.settingRequestDate = settingRequestDate;
    this.settingRequestUser = settingRequestUser;
    this.settingRequestUserType = settingRequestUserType;
    this.titleBar = titleBar;
    this.tvNotPass = tvNotPass;
    this.tvPass = tvPass;
  }

  @NonNull
  public static ActivityDeliveryPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent returns null unless the app has set one, so the common path passes null
    // through as the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeliveryPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeliveryPendingReviewBinding>inflateInternal(inflater, R.layout.activity_delivery_pending_review, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeliveryPendingReviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached and its layout parameters are not resolved
    // against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeliveryPendingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDeliveryPendingReviewBinding>inflateInternal(inflater, R.layout.activity_delivery_pending_review, null, false, component);
  }

  public static ActivityDeliveryPendingReviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeliveryPendingReviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view was inflated from this same layout id.
    return (ActivityDeliveryPendingReviewBinding)bind(component, view, R.layout.activity_delivery_pending_review);
  }
}
