package io.github.evnevan.android.load;

import androidx.annotation.NonNull;

/**
 * The page a list loads next: starts at the listener's default value, moves on after each
 * successful load and goes back with {@link #reset()}. Java, so that callers can read the
 * default both as {@code defaultValue} and as {@code getDefaultValue()}.
 */
public class Pager {

    private final Object defaultValue;
    private Object value;

    public Pager(@NonNull Object defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /** The page to load now. */
    @NonNull
    public Object getValue() {
        return value;
    }

    @NonNull
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void reset() {
        value = defaultValue;
    }

    /** Moves to the next page; pages are numbered with Int (or Long) values. */
    void next() {
        if (value instanceof Integer) {
            value = (Integer) value + 1;
        } else if (value instanceof Long) {
            value = (Long) value + 1L;
        } else {
            throw new IllegalStateException("Cannot move past page " + value + ": pages must be numbers");
        }
    }
}
