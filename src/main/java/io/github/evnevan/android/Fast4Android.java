package io.github.evnevan.android;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up of the framework: holds the application context, the component services and runs the
 * component modules. Written in Java so that callers can read the context both as the static
 * field {@code CONTEXT} and through {@code getCONTEXT()}.
 */
public final class Fast4Android {

    /** The Application; set by {@link #init} before any screen opens. */
    public static Context CONTEXT;

    private static final Map<Class<?>, ComponentServiceProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private Fast4Android() {
    }

    @NonNull
    public static Context getCONTEXT() {
        Context context = CONTEXT;
        if (context == null) {
            throw new IllegalStateException("Fast4Android.init has not run yet");
        }
        return context;
    }

    /**
     * Keeps the application, registers the service providers (each service is created on its first
     * request), then runs the modules in the given order.
     */
    public static void init(@NonNull Application application,
                            @NonNull List<? extends ComponentModuleProvider> modules,
                            @NonNull List<? extends ComponentServiceProvider<?>> services) {
        CONTEXT = application;
        synchronized (SERVICES) {
            SERVICES.clear();
            PROVIDERS.clear();
            for (ComponentServiceProvider<?> provider : services) {
                PROVIDERS.put(provider.providerComponentServiceClass(), provider);
            }
        }
        for (ComponentModuleProvider module : modules) {
            module.createComponentModule(application);
        }
    }

    /** The service registered for {@code clazz}, created by its provider on the first call. */
    @NonNull
    public static <T> T getComponentService(@NonNull Class<T> clazz) {
        synchronized (SERVICES) {
            Object service = SERVICES.get(clazz);
            if (service == null) {
                ComponentServiceProvider<?> provider = PROVIDERS.get(clazz);
                if (provider == null) {
                    throw new IllegalStateException("No component service is registered for " + clazz.getName());
                }
                service = provider.provideComponentService((Application) getCONTEXT());
                SERVICES.put(clazz, service);
            }
            return clazz.cast(service);
        }
    }
}
