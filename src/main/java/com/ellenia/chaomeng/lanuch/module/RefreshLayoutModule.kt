/*
 * Sets SmartRefreshLayout's process-wide default header creator when the component module is
 * created. The creator builds a ClassicsHeader from the given context and ignores the lambda's
 * second argument.
 */
package com.ellenia.chaomeng.lanuch.module

import android.app.Application

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import io.github.evnevan.android.ComponentModuleProvider

internal class RefreshLayoutModule : ComponentModuleProvider {

    override fun createComponentModule(application: Application) {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }
    }
}
