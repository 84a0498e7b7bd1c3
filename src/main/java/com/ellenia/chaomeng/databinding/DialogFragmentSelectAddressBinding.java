/*
 * Typed handle to dialog_fragment_select_address: it holds the three id views and the three
 * variable values, and the subclass supplies the setters and the binding logic. The static inflate
 * and bind methods go through ViewDataBinding and the mapper, which picks the concrete binding by
 * the root view's tag.
 */
package com.ellenia.chaomeng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.R;

/**
 * Typed handle to dialog_fragment_select_address. The chosen area ("address") is shown in
 * tvSelectAddressContent, with "addressHint" as its hint; the street address ("detailAddress")
 * is edited in inputAddress.
 */
public abstract class DialogFragmentSelectAddressBinding extends ViewDataBinding {
  @NonNull
  public final EditText inputAddress;

  /**
   * No variable is bound to this view; it is exposed for direct use.
   */
  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSelectAddressContent;

  /**
   * Backing field for the "address" variable. It is null until setAddress runs.
   */
  @Bindable
  protected ObservableField<String> mAddress;

  /**
   * A plain String rather than an observable, so a new hint reaches the view only through
   * setAddressHint.
   */
  @Bindable
  protected String mAddressHint;

  /**
   * Null until setDetailAddress runs; while it is null, edits to inputAddress are stored nowhere.
   */
  @Bindable
  protected ObservableField<String> mDetailAddress;

  /**
   * _localFieldCount is the number of observables the subclass tracks; the subclass passes 2.
   */
  protected DialogFragmentSelectAddressBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText inputAddress, TextView tvSave,
      TextView tvSelectAddressContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputAddress = inputAddress;
    this.tvSave = tvSave;
    this.tvSelectAddressContent = tvSelectAddressContent;
  }

  public abstract void setAddress(@Nullable ObservableField<String> address);

  @Nullable
  public ObservableField<String> getAddress() {
    return mAddress;
  }

  public abstract void setAddressHint(@Nullable String addressHint);

  @Nullable
  public String getAddressHint() {
    return mAddressHint;
  }

  public abstract void setDetailAddress(@Nullable ObservableField<String> detailAddress);

  @Nullable
  public ObservableField<String> getDetailAddress() {
    return mDetailAddress;
  }

  /**
   * The new root view is added to root only when attachToRoot is true; the default component held
   * by DataBindingUtil is passed along.
   */
  @NonNull
  public static DialogFragmentSelectAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentSelectAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root supplies layout parameters only.
    return ViewDataBinding.<DialogFragmentSelectAddressBinding>inflateInternal(inflater, R.layout.dialog_fragment_select_address, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added to one.
   */
  @NonNull
  public static DialogFragmentSelectAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentSelectAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentSelectAddressBinding>inflateInternal(inflater, R.layout.dialog_fragment_select_address, null, false, component);
  }

  /**
   * Wraps an inflated view, which has to come from dialog_fragment_select_address.
   */
  public static DialogFragmentSelectAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view's root tag must be "layout/dialog_fragment_select_address_0"; the mapper throws for a
   * missing or different tag.
   */
  @Deprecated
  public static DialogFragmentSelectAddressBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogFragmentSelectAddressBinding)bind(component, view, R.layout.dialog_fragment_select_address);
  }
}
