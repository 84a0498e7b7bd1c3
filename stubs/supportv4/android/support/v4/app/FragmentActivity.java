// Stand-in for the support library's android.support.v4.app.FragmentActivity (not served; the
// app's activities are androidx ones). It exists so that Glide 3.7's classes, which name it, load;
// see Fragment.java.
package android.support.v4.app;

import android.app.Activity;

public abstract class FragmentActivity extends Activity {

    public abstract FragmentManager getSupportFragmentManager();
}
