// Stand-in for the support library's android.support.v4.app.FragmentTransaction (not served),
// named by Glide 3.7; see Fragment.java.
package android.support.v4.app;

public abstract class FragmentTransaction {

    public abstract FragmentTransaction add(Fragment fragment, String tag);

    public abstract int commitAllowingStateLoss();
}
