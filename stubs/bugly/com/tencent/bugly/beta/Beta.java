/* Stand-in for Tencent Bugly's upgrade module (see Bugly.java): keeps the upgrade dialog settings. */
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.ui.UILifecycleListener;

public final class Beta {
    public static int upgradeDialogLayoutId;
    public static boolean canShowApkInfo = true;
    public static UILifecycleListener<UpgradeInfo> upgradeDialogLifecycleListener;

    private Beta() {
    }
}
