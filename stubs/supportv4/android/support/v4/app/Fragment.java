// Stand-in for the support library's android.support.v4.app.Fragment (not served; the app uses
// androidx). Glide 3.7 names the support-library types in its request-manager classes, which
// can't be loaded without them; no activity or fragment of this app is a support-library one, so
// Glide never takes those paths. This fragment is never attached: it has no activity, no parent
// and no child fragments.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {

    public Fragment() {
    }

    /** The activity it is attached to: none. */
    public final FragmentActivity getActivity() {
        return null;
    }

    public final Fragment getParentFragment() {
        return null;
    }

    public final FragmentManager getChildFragmentManager() {
        throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
    }

    public void onAttach(Activity activity) {
    }

    public void onDetach() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
