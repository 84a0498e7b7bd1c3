/* Stand-in for Tencent Bugly's upgrade description (see Bugly.java). */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
}
