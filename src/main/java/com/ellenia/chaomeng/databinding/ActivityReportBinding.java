/*
 * Binds the activity_report layout. It exposes twelve views as final fields and one bindable
 * ReportModel that drives the screen's text input. setModel is left abstract, so the concrete
 * subclass decides how a new model marks the binding dirty. getModel just returns the stored
 * reference. The inflate and bind factories route to ViewDataBinding.inflateInternal and
 * ViewDataBinding.bind with the activity_report layout id, and the short forms supply
 * DataBindingUtil's default component.
 */
package com.ellenia.chaomeng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ellenia.chaomeng.R;
import com.ellenia.chaomeng.module.detail.ReportModel;
import com.ellenia.chaomeng.widget.UISettingView;
import com.ellenia.chaomeng.widget.UITitleBar;

/**
 * Unlike a variable-free binding, this one carries state that changes after construction: the
 * model reference.
 */
public abstract class ActivityReportBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etReportInput;

  @NonNull
  public final View inputBackground;

  @NonNull
  public final Space inputSpace;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final UISettingView settingOrderErrorType;

  @NonNull
  public final UISettingView settingOrderNo;

  @NonNull
  public final View space1;

  @NonNull
  public final View space2;

  @NonNull
  public final UITitleBar titleBar;

  @NonNull
  public final TextView tvCommit;

  @NonNull
  public final TextView tvHistoryReport;

  @NonNull
  public final TextView tvRequestReasonLabel;

  /**
   * Holds whatever setModel last received and is null until then. The subclass reads it both when
   * refreshing views and when copying user edits back.
   */
  @Bindable
  protected ReportModel mModel;

  /**
   * Views come in field-name order; inputBackground, space1 and space2 are typed as plain View.
   * The fields are final, so each must be passed in its matching position.
   */
  protected ActivityReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText etReportInput, View inputBackground, Space inputSpace,
      RecyclerView recyclerView, UISettingView settingOrderErrorType,
      UISettingView settingOrderNo, View space1, View space2, UITitleBar titleBar,
      TextView tvCommit, TextView tvHistoryReport, TextView tvRequestReasonLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etReportInput = etReportInput;
    this.inputBackground = inputBackground;
    this.inputSpace = inputSpace;
    this.recyclerView = recyclerView;
    this.settingOrderErrorType = settingOrderErrorType;
    this.settingOrderNo = settingOrderNo;
    this.space1 = space1;
    this.space2 = space2;
    this.titleBar = titleBar;
    this.tvCommit = tvCommit;
    this.tvHistoryReport = tvHistoryReport;
    this.tvRequestReasonLabel = tvRequestReasonLabel;
  }

  /**
   * The shown implementation stores the model, marks it dirty, notifies observers and requests a
   * rebind, so the input text reflects the new model on the next pass.
   */
  public abstract void setModel(@Nullable ReportModel model);

  @Nullable
  public ReportModel getModel() {
    // Returns the stored reference as is, so it is null if no model has been set.
    return mModel;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, which is null unless the app configured one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityReportBinding>inflateInternal(inflater, R.layout.activity_report, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, suitable for setting as the activity's content view.
    return ViewDataBinding.<ActivityReportBinding>inflateInternal(inflater, R.layout.activity_report, null, false, component);
  }

  public static ActivityReportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityReportBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view that came from the activity_report layout.
    return (ActivityReportBinding)bind(component, view, R.layout.activity_report);
  }
}
