package io.github.evnevan.android.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.ellenia.chaomeng.R;

import io.github.evnevan.android.utilities.LifecycleEnd;
import io.reactivex.ObservableTransformer;

/**
 * A dialog whose content is the layout {@link #getResId()} (bound when the layout has a binding
 * class). The dialog is built first (size from {@link #setWidthAndHeight()}, {@link #gravity()},
 * {@link #getWindowAnim()}, dim {@link #getBackgroundDimAmount()}; -1 keeps the window's own
 * value), then the view, then {@link #initVariables} runs with it. A touch outside a cancelable
 * dialog calls {@link #onTouchOutside()} and dismisses it.
 *
 * <p>Java, so that subclasses may declare the size as {@code Array<Int>}, {@code Array<Int?>} or
 * {@code Array<Int>?}, and callers may read {@code backgroundDimAmount} both ways.
 */
public abstract class AbstractDialogFragment<B extends ViewDataBinding> extends DialogFragment {

    @Nullable
    private B binding;
    private Context contextHolder;
    @Nullable
    private LifecycleEnd lifecycleEnd;
    @Nullable
    private Lifecycle endedLifecycle;

    @LayoutRes
    public abstract int getResId();

    public abstract void initVariables(View container);

    /** Where the dialog sits on the screen. */
    public int gravity() {
        return Gravity.CENTER;
    }

    /** {width, height} of the dialog window, in pixels, MATCH_PARENT or WRAP_CONTENT; null wraps. */
    public Integer[] setWidthAndHeight() {
        return new Integer[]{WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT};
    }

    public int width() {
        return sizeAt(0);
    }

    public int height() {
        return sizeAt(1);
    }

    private int sizeAt(int index) {
        Integer[] size = setWidthAndHeight();
        if (size == null || size.length <= index || size[index] == null) {
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }
        return size[index];
    }

    /** The window animation style; -1 keeps the theme's. */
    public int getWindowAnim() {
        return -1;
    }

    public float getBackgroundDimAmount() {
        return 0.5f;
    }

    /** The context this fragment was attached to; kept after it is detached. */
    public Context getContextHolder() {
        return contextHolder;
    }

    /** Called for a touch outside the dialog, just before it is dismissed. */
    public void onTouchOutside() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        contextHolder = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getActivity() != null ? getActivity() : contextHolder;
        InnerDialog dialog = new InnerDialog(context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            float dimAmount = getBackgroundDimAmount();
            if (dimAmount != -1) {
                window.setDimAmount(dimAmount);
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = gravity();
            int windowAnim = getWindowAnim();
            if (windowAnim != -1) {
                attributes.windowAnimations = windowAnim;
            }
            window.setAttributes(attributes);
        }
        return dialog;
    }

    /** Sizes the window here: installing the content resets a floating window to wrap it. */
    @Override
    public void onStart() {
        Dialog dialog = super.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width(), height());
        }
        super.onStart();
    }

    /** The dialog; present from onCreateDialog on, which runs before onCreateView. */
    @NonNull
    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = null;
        View view = inflater.inflate(getResId(), container, false);
        if (isBindingLayout(view)) {
            // Inflated again through DataBindingUtil, which hands the views to the binding class.
            binding = DataBindingUtil.inflate(inflater, getResId(), container, false);
            if (binding != null) {
                return binding.getRoot();
            }
        }
        return view;
    }

    /** Data-binding layouts have their root tagged {@code layout/<name>_0}; others have no binding class. */
    private static boolean isBindingLayout(View root) {
        Object tag = root.getTag();
        return tag instanceof String && ((String) tag).startsWith("layout/");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariables(view);
    }

    /** Declared here so that subclasses may take the dialog as nullable. */
    @Override
    public void onDismiss(@Nullable DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /** The view with {@code id} in this dialog's content. */
    public <T extends View> T findViewById(@IdRes int id) {
        View root = getView();
        if (root == null) {
            throw new IllegalStateException(getClass().getName() + " has no view yet");
        }
        return root.findViewById(id);
    }

    /** The binding of the layout; only layouts with a binding class have one. */
    @NonNull
    public B getDataBinding() {
        if (binding == null) {
            throw new IllegalStateException(getClass().getName() + ": no view or its layout has no binding class");
        }
        return binding;
    }

    /** Ends when this fragment is destroyed; callers add their own schedulers. */
    @NonNull
    public <T> ObservableTransformer<T, T> bindObservableLifeCycle() {
        return lifecycleEnd().observable(false);
    }

    /** Bound to the current lifecycle: a fragment added again after removal gets a new one. */
    private LifecycleEnd lifecycleEnd() {
        Lifecycle lifecycle = getLifecycle();
        if (lifecycleEnd == null || endedLifecycle != lifecycle) {
            lifecycleEnd = new LifecycleEnd(lifecycle);
            endedLifecycle = lifecycle;
        }
        return lifecycleEnd;
    }

    private class InnerDialog extends Dialog {

        InnerDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            if (isCancelable() && isShowing() && event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(event)) {
                onTouchOutside();
                dismiss();
                return true;
            }
            return false;
        }

        /** Outside the window's bounds widened by the window touch slop. */
        private boolean isTouchOutside(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
        }
    }
}
