/*
 * Switches the status bar icons between dark and light on two vendor systems by setting vendor
 * window flags through reflection. setLightMode checks for MIUI first and returns after trying
 * that route, so the Flyme branch runs only when MIUI is not detected. On any other system nothing
 * changes. Reflection failures are caught and ignored, leaving the window as it was.
 */
package com.zaldelor.architecture.ui.widget

import android.view.Window
import android.view.WindowManager

import com.zaldelor.architecture.util.SystemChecker

/**
 * 状态栏帮助类
 */
class StatusBarHelper {
    companion object {
        fun setLightMode(window: Window, dark: Boolean) {
            if(SystemChecker.isMIUI()) {
                val clazz = window.javaClass
                try {
                    val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    // The flag is a static field, so the object passed to getInt is ignored.
                    val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)

                    val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                    if(dark) {
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                    } else {
                        extraFlagField.invoke(window, 0, darkModeFlag)
                    }
                } catch (e: Exception) {
                    // ignore
                }

                return
            }

            if(SystemChecker.isFlyme()) {
                try {
                    // 第一步
                    val attrs = window.attributes
                    val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                    // Both fields come from getDeclaredField and may be non-public, so access is
                    // forced before reading.
                    darkFlag.isAccessible = true
                    meizuFlags.isAccessible = true
                    // Static field, so null serves as the receiver.
                    val bit = darkFlag.getInt(null)
                    var value = meizuFlags.getInt(attrs)
                    if(dark) {
                        value = value or bit
                    } else {
                        // Clears only the dark-icon bit: value 0b1011 with bit 0b0010 gives
                        // 0b1001, and the other flags are kept.
                        value = bit.inv() and value
                    }
                    // 第二步
                    meizuFlags.setInt(attrs, value)
                    // 第三步
                    window.attributes = attrs
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }
}
