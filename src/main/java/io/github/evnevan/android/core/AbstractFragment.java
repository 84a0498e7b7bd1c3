package io.github.evnevan.android.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import io.github.evnevan.android.utilities.LifecycleEnd;
import io.reactivex.ObservableTransformer;

/**
 * A fragment whose view is the layout {@link #getResId()} (bound when the layout has a binding
 * class). {@link #initVariables} runs once the view is created, so views can be looked up there;
 * {@link #lazyLoad} runs after it, the first time that view is visible to the user (a ViewPager
 * page when it is selected, any other fragment at once).
 *
 * <p>Java, so that callers can read {@code applicationContext} and {@code getApplicationContext()},
 * and override {@code lazyLoad} with a nullable or non-null view.
 */
public abstract class AbstractFragment<B extends ViewDataBinding> extends Fragment {

    @Nullable
    private B binding;
    private boolean viewReady;
    private boolean lazyLoaded;
    @Nullable
    private LifecycleEnd lifecycleEnd;
    @Nullable
    private Lifecycle endedLifecycle;

    @LayoutRes
    public abstract int getResId();

    public abstract void initVariables(View container, Bundle savedInstanceState);

    /** Runs once per created view, when it is first visible to the user. */
    public void lazyLoad(View container) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewReady = false;
        lazyLoaded = false;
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
        initVariables(view, savedInstanceState);
        viewReady = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        View view = getView();
        if (viewReady && !lazyLoaded && getUserVisibleHint() && view != null) {
            lazyLoaded = true;
            lazyLoad(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        binding = null;
    }

    /** The view with {@code id} in this fragment's view. */
    public <T extends View> T findViewById(@IdRes int id) {
        return requireView().findViewById(id);
    }

    /** The binding of the layout; only layouts with a binding class have one. */
    @NonNull
    public B getDataBinding() {
        if (binding == null) {
            throw new IllegalStateException(getClass().getName() + ": no view or its layout has no binding class");
        }
        return binding;
    }

    @NonNull
    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    /** Subscribes on io, delivers on the main thread and ends when this fragment is destroyed. */
    @NonNull
    public <T> ObservableTransformer<T, T> observableBindLifecycleWithSwitchSchedule() {
        return lifecycleEnd().observable(true);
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
}
