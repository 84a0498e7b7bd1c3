/*
 * Keeps the select-address dialog's views in step with three variables: address and its hint feed
 * tvSelectAddressContent, and detailAddress feeds inputAddress, with a text watcher writing each
 * edit back. Setters and field-change callbacks only set bits in mDirtyFlags and ask for a rebind;
 * executeBindings later takes and clears the bits and updates only the views whose bits are set.
 * Bit 3 means a full refresh and is the only case that attaches the watcher.
 */
package com.ellenia.chaomeng.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.BR;
import com.ellenia.chaomeng.R;

/**
 * "address" is shown one way in tvSelectAddressContent (with "addressHint" as the hint);
 * "detailAddress" is bound two ways to inputAddress, so typed text lands in the field.
 */
public class DialogFragmentSelectAddressBindingImpl extends DialogFragmentSelectAddressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These indexes must agree with the casts of bindings[] in the private constructor: 1 is
        // the EditText, 2 and 3 are the two TextViews.
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, found through its "layout/..._0" tag. The two bound views are found
        // by "binding_1"/"binding_2" tags when present, otherwise by their ids.
        sViewsWithIds.put(R.id.inputAddress, 1);
        sViewsWithIds.put(R.id.tvSelectAddressContent, 2);
        sViewsWithIds.put(R.id.tvSave, 3);
    }
    // views
    @NonNull
    private final android.view.View mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener inputAddressandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies edited text back into detailAddress. With no field set, the edit is dropped.
        @Override
        public void onChange() {
            // Inverse of detailAddress.get()
            //         is detailAddress.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputAddress);
            // The field is read at the moment of the edit, not when the listener was made, so
            // after setDetailAddress swaps the field, later edits land in the new one.
            androidx.databinding.ObservableField<java.lang.String> detailAddress = mDetailAddress;

            if (detailAddress != null) {
                detailAddress.set(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public DialogFragmentSelectAddressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root plus the three id views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogFragmentSelectAddressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observables are tracked: address (local id 0) and detailAddress (local id 1).
        super(bindingComponent, root, 2
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.inputAddress.setTag(null);
        this.tvSelectAddressContent.setTag(null);
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is assigned, because it schedules executeBindings,
        // which reads them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the initial all-ones value; bit 3 alone
                // is enough because every mask in executeBindings includes 0x8.
                mDirtyFlags = 0x8L;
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
        // Returns false for an id this layout does not declare, such as BR.input (4); a value of
        // the wrong type fails its cast with ClassCastException.
        boolean variableSet = true;
        if (BR.address == variableId) {
            setAddress((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else if (BR.addressHint == variableId) {
            setAddressHint((java.lang.String) variable);
        }
        else if (BR.detailAddress == variableId) {
            setDetailAddress((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registering under local id 0 routes set() on this field to onChangeAddress; passing null
     * drops the listener on the previous field.
     */
    public void setAddress(@Nullable androidx.databinding.ObservableField<java.lang.String> Address) {
        updateRegistration(0, Address);
        this.mAddress = Address;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.address);
        super.requestRebind();
    }

    public void setDetailAddress(@Nullable androidx.databinding.ObservableField<java.lang.String> DetailAddress) {
        updateRegistration(1, DetailAddress);
        this.mDetailAddress = DetailAddress;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.detailAddress);
        super.requestRebind();
    }

    /**
     * No registration here: the hint is a plain String, so changing it takes another call to this
     * setter.
     */
    public void setAddressHint(@Nullable java.lang.String AddressHint) {
        this.mAddressHint = AddressHint;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.addressHint);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDetailAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAddress(androidx.databinding.ObservableField<java.lang.String> Address, int fieldId) {
        // ObservableField.set reports its change with BR._all (0), so that is the only id acted
        // on; returning true lets the binding schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDetailAddress(androidx.databinding.ObservableField<java.lang.String> DetailAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copied and cleared under the setters' lock, so a change made during this pass sets fresh
        // bits and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> address = mAddress;
        androidx.databinding.ObservableField<java.lang.String> detailAddress = mDetailAddress;
        java.lang.String addressHint = mAddressHint;
        java.lang.String addressGet = null;
        java.lang.String detailAddressGet = null;

        // 0x9 is address (0x1) or full refresh (0x8). Example: after only setAddressHint,
        // dirtyFlags is 0x4, so this block and the address text are skipped and only the hint is
        // set.
        if ((dirtyFlags & 0x9L) != 0) {
            updateRegistration(0, address);

            if (address != null) {
                // read address.get()
                addressGet = address.get();
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            updateRegistration(1, detailAddress);

            if (detailAddress != null) {
                // read detailAddress.get()
                detailAddressGet = detailAddress.get();
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // With no address field, addressGet stays null and the view shows no text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectAddressContent, addressGet);
        }
        // 0xc is addressHint (0x4) or full refresh; a null hint removes any hint shown.
        if ((dirtyFlags & 0xcL) != 0) {
            this.tvSelectAddressContent.setHint(addressHint);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // An edit written back by the watcher fires detailAddress and reaches here with the
            // same text; setText leaves equal text alone, so the cursor stays put and the edit
            // does not loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputAddress, detailAddressGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Guarded by bit 3 only, so the watcher is not attached again on each detailAddress
            // change.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputAddress, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputAddressandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): address
        flag 1 (0x2L): detailAddress
        flag 2 (0x4L): addressHint
        flag 3 (0x8L): null
    flag mapping end*/
}
