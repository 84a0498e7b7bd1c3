package androidx.databinding;

/**
 * The component interface the data-binding compiler generates for each app. No binding adapter
 * of this app needs an instance method, so it has no members.
 */
public interface DataBindingComponent {
}
