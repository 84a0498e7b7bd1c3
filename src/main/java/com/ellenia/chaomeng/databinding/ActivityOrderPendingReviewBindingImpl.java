/*
 * Concrete binding for the order pending-review layout. It maps nine identified views plus the
 * root into a ten-slot array, hands the typed views to the parent in name order and keeps the root
 * as a private field. Because the layout has no variables or observables, the dirty-flag
 * bookkeeping is minimal: invalidateAll sets one bit, executeBindings clears it, and
 * hasPendingBindings reports whether it is set.
 */
package com.ellenia.chaomeng.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ellenia.chaomeng.R;

public class ActivityOrderPendingReviewBindingImpl extends ActivityOrderPendingReviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers give each id's position in the array mapBindings returns. Slot 0 is left
        // for the root, so the ids fill slots 1 to 9.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.settingOrderNo, 2);
        sViewsWithIds.put(R.id.settingRequestType, 3);
        sViewsWithIds.put(R.id.settingRequestUserNaame, 4);
        sViewsWithIds.put(R.id.settingRequestOrderDetail, 5);
        sViewsWithIds.put(R.id.tvTitle, 6);
        sViewsWithIds.put(R.id.tvReason, 7);
        sViewsWithIds.put(R.id.tvNotPass, 8);
        sViewsWithIds.put(R.id.tvPass, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityOrderPendingReviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus nine ids. If an id is added to the table, this count must grow
        // to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityOrderPendingReviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. Each cast follows the table, so settingOrderNo comes from slot 2,
        // and tvTitle, the last parameter, comes from slot 6.
        super(bindingComponent, root, 0
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[2]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[5]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[3]
            , (com.ellenia.chaomeng.widget.UISettingView) bindings[4]
            , (com.ellenia.chaomeng.widget.UITitleBar) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag attaches this binding to it, so the view can
        // later be traced back to the binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so after construction the flags hold exactly 0x1
                // instead of the all-ones starting value.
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
        // With no declared variables, the arguments are unused and every id gets true.
        boolean variableSet = true;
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
            dirtyFlags = mDirtyFlags;
            // Swapping the flags to zero under the lock is the whole rebind: afterwards
            // hasPendingBindings is false and no view is changed.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
