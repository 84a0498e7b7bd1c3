/*
 * Keeps etReportInput and model.errorTypeContent in sync in both directions. executeBindings reads
 * the model's ObservableField, registers for its changes in local field slot 0 and pushes its
 * value into the EditText. The inverse listener copies each edit back into the same field. Three
 * dirty bits separate a changed field value, a new model and a full invalidation. Only a full
 * invalidation installs the text watcher, while either of the other two only rewrites the text.
 */
package com.ellenia.chaomeng.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.R;

public class ActivityReportBindingImpl extends ActivityReportBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 2 because slot 0 holds the root and slot 1 holds etReportInput, which has
        // no entry here and is found through its marker tag.
        sViewsWithIds.put(R.id.titleBar, 2);
        sViewsWithIds.put(R.id.inputBackground, 3);
        sViewsWithIds.put(R.id.settingOrderNo, 4);
        sViewsWithIds.put(R.id.space1, 5);
        sViewsWithIds.put(R.id.settingOrderErrorType, 6);
        sViewsWithIds.put(R.id.space2, 7);
        sViewsWithIds.put(R.id.tvRequestReasonLabel, 8);
        sViewsWithIds.put(R.id.inputSpace, 9);
        sViewsWithIds.put(R.id.tvHistoryReport, 10);
        sViewsWithIds.put(R.id.recyclerView, 11);
        sViewsWithIds.put(R.id.tvCommit, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener etReportInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the user edits etReportInput. If the model or its errorTypeContent is null,
        // the edit is dropped and nothing is stored.
        @Override
        public void onChange() {
            // Inverse of model.errorTypeContent.get()
            //         is model.errorTypeContent.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etReportInput);
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.errorTypeContent
            androidx.databinding.ObservableField<java.lang.String> modelErrorTypeContent = null;
            // model.errorTypeContent != null
            boolean modelErrorTypeContentJavaLangObjectNull = false;
            // model
            com.ellenia.chaomeng.module.detail.ReportModel model = mModel;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {


                modelErrorTypeContent = model.getErrorTypeContent();

                modelErrorTypeContentJavaLangObjectNull = (modelErrorTypeContent) != (null);
                if (modelErrorTypeContentJavaLangObjectNull) {




                    // Setting the field notifies this binding through onFieldChange, which marks
                    // bit 0x1. The next rebind's setText sees unchanged text and leaves the view
                    // alone, so the round trip does not loop.
                    modelErrorTypeContent.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public ActivityReportBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots: root, etReportInput, and the eleven ids in slots 2 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, which updateRegistration(0, ...) uses for
        // errorTypeContent.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.Space) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[6]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (com.ellenia.chaomeng.widget.UITitleBar) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the marker tag that let mapBindings find the EditText in slot 1.
        this.etReportInput.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x4, which forces both the text refresh and the one-time text
                // watcher setup. The constructor relies on this to replace the all-ones initial
                // flags.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the id of the "model" variable
        if (5 == variableId) {
            setModel((com.ellenia.chaomeng.module.detail.ReportModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.ellenia.chaomeng.module.detail.ReportModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x2 means the model reference changed. The next executeBindings reads
            // errorTypeContent from the new model and moves the change registration to it.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of the binding that the model property changed, using the same id
        // setVariable checks.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable, so any other slot reports no change.
                return onChangeModelErrorTypeContent((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelErrorTypeContent(androidx.databinding.ObservableField<java.lang.String> ModelErrorTypeContent, int fieldId) {
        // Only fieldId 0 counts as a change of the whole value, marking bit 0x1; other ids return
        // false and schedule nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing the flags together under the lock means a change arriving during
            // this pass sets fresh bits and triggers another pass rather than being lost.
            mDirtyFlags = 0;
        }
        java.lang.String modelErrorTypeContentGet = null;
        com.ellenia.chaomeng.module.detail.ReportModel model = mModel;
        androidx.databinding.ObservableField<java.lang.String> modelErrorTypeContent = null;

        // The mask 0x7 covers all three bits. For example, setModel alone leaves 0x2, which passes
        // here but fails the 0x4 check below, so the text updates without reinstalling the
        // watcher.
        if ((dirtyFlags & 0x7L) != 0) {



                if (model != null) {
                    // read model.errorTypeContent
                    modelErrorTypeContent = model.getErrorTypeContent();
                }
            // Registers the current field, or null when the model is missing, in slot 0. This
            // drops the listener on a previous model's field so its later changes are ignored.
            updateRegistration(0, modelErrorTypeContent);


            if (modelErrorTypeContent != null) {
                // read model.errorTypeContent.get()
                modelErrorTypeContentGet = modelErrorTypeContent.get();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null value clears the text when there is no model or field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etReportInput, modelErrorTypeContentGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Installs only the inverse listener, with no before, on or after callbacks, and only
            // on a full invalidation, so the watcher is set up once rather than on every text
            // refresh.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etReportInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etReportInputandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.errorTypeContent
        flag 1 (0x2L): model
        flag 2 (0x4L): null
    flag mapping end*/
}
