package io.github.evnevan.android.ext;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;

import io.github.evnevan.android.utilities.LifecycleEnd;
import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;

/**
 * A model of the screen that created it: its streams end when the model is cleared, that is when
 * the screen is gone for good. A screen recreated after a configuration change keeps the model, so
 * the streams are not bound to the destroyed owner. Java, so that callers can read the context as
 * {@code context} and as {@code getContext()}.
 */
public class LifeCycleViewModule extends AndroidViewModel {

    private final LifecycleEnd lifecycleEnd;

    public LifeCycleViewModule(@NonNull Application application, @NonNull LifecycleOwner lifecycleOwner) {
        super(application);
        this.lifecycleEnd = new LifecycleEnd(null);
    }

    @NonNull
    public Context getContext() {
        return getApplication();
    }

    /** Ends with the model, subscribes on io and delivers on the main thread. */
    @NonNull
    public <T> ObservableTransformer<T, T> observableBindLifecycleWithSwitchSchedule() {
        return lifecycleEnd.observable(true);
    }

    @NonNull
    public <T> FlowableTransformer<T, T> flowableBindLifecycleWithSwitchSchedule() {
        return lifecycleEnd.flowable(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        lifecycleEnd.end();
    }
}
