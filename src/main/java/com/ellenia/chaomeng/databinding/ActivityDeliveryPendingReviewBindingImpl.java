/*
 * Concrete binding for the delivery pending-review layout. It collects the root and eight
 * identified views in one mapBindings pass and passes them to the abstract parent. After that it
 * keeps a single dirty bit. The layout binds no variables or observables, so a rebind only clears
 * that bit and leaves every view as it was, and hasPendingBindings just reports whether the bit is
 * still set.
 */
package com.ellenia.chaomeng.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.R;

public class ActivityDeliveryPendingReviewBindingImpl extends ActivityDeliveryPendingReviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a slot in the array that mapBindings fills. Slot 0 is kept for the root
        // LinearLayout, which is why the numbering starts at 1.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.settingRequestUser, 2);
        sViewsWithIds.put(R.id.settingRequestUserType, 3);
        sViewsWithIds.put(R.id.settingRequestDate, 4);
        sViewsWithIds.put(R.id.settingIDCard, 5);
        sViewsWithIds.put(R.id.settingHealthIDCard, 6);
        sViewsWithIds.put(R.id.tvNotPass, 7);
        sViewsWithIds.put(R.id.tvPass, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDeliveryPendingReviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root in slot 0 plus the eight ids in slots 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityDeliveryPendingReviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields are registered, hence the 0. The casts pick slots from the table
        // above, so bindings[6] (settingHealthIDCard) comes first because the parent takes views
        // sorted by name.
        super(bindingComponent, root, 0
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[6]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[5]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[4]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[2]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[3]
            , (com.ellenia.chaomeng.widget.UITitleBar) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's marker tag, then setRootTag stores this binding on the root so a later
        // bind on that view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: when the constructor calls this, it replaces the
                // initial all-ones value with the single bit 0x1.
                mDirtyFlags = 0x1L;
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
            // There is no variable to store, so the id and value are ignored and true is returned
            // for every id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under the lock makes hasPendingBindings return false afterwards.
            // Nothing else follows because no view depends on data.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
