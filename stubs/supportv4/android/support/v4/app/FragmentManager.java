// Stand-in for the support library's android.support.v4.app.FragmentManager (not served), named by
// Glide 3.7; see Fragment.java.
package android.support.v4.app;

public abstract class FragmentManager {

    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}
