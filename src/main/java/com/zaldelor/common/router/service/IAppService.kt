/*
 * ARouter provider interface through which common code can ask the app to refresh store
 * information.
 */
package com.zaldelor.common.router.service

import com.alibaba.android.arouter.facade.template.IProvider

interface IAppService : IProvider {
    fun updateStoreInfo()
}
