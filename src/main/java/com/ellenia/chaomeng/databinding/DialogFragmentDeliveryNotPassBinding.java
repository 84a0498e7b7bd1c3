/*
 * Binds the dialog_fragment_delivery_not_pass layout: an input EditText, cancel and submit
 * TextViews and a title. It also carries one bindable ObservableField of String for the input
 * text. setInput is abstract, so the concrete class decides how the field is tied to etInput.
 * getInput returns whatever field was last set. The static inflate and bind factories delegate to
 * ViewDataBinding with this layout's id, and the short forms fill in DataBindingUtil's default
 * component.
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

public abstract class DialogFragmentDeliveryNotPassBinding extends ViewDataBinding {
  @NonNull
  public final EditText etInput;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final TextView tvTitle;

  /**
   * The field object itself is held, not a copy of its text, so whoever passed it in can read the
   * current input through it. It stays null until setInput runs.
   */
  @Bindable
  protected ObservableField<String> mInput;

  /**
   * Views arrive in field-name order; each final field is assigned once from its matching
   * argument.
   */
  protected DialogFragmentDeliveryNotPassBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText etInput, TextView tvCancel, TextView tvSubmit,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etInput = etInput;
    this.tvCancel = tvCancel;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
  }

  /**
   * An implementation receives the whole observable. Passing null leaves the binding with no input
   * holder, and getInput then returns null.
   */
  public abstract void setInput(@Nullable ObservableField<String> input);

  @Nullable
  public ObservableField<String> getInput() {
    // Returns the same ObservableField instance given to setInput, so calling get on it yields the
    // text it currently holds.
    return mInput;
  }

  @NonNull
  public static DialogFragmentDeliveryNotPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, null unless the app set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentDeliveryNotPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentDeliveryNotPassBinding>inflateInternal(inflater, R.layout.dialog_fragment_delivery_not_pass, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentDeliveryNotPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentDeliveryNotPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the dialog's view is returned detached for the caller to
    // place.
    return ViewDataBinding.<DialogFragmentDeliveryNotPassBinding>inflateInternal(inflater, R.layout.dialog_fragment_delivery_not_pass, null, false, component);
  }

  public static DialogFragmentDeliveryNotPassBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentDeliveryNotPassBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only for a view inflated from dialog_fragment_delivery_not_pass.
    return (DialogFragmentDeliveryNotPassBinding)bind(component, view, R.layout.dialog_fragment_delivery_not_pass);
  }
}
