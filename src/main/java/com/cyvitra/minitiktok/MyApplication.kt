/*
 * On process start, initialises the xUtils and utilcode libraries, then copies the server base URL
 * and upload URL from string resources into shared config fields.
 */
package com.cyvitra.minitiktok

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.cnapp221201.cn221201.R
import com.syvaro.common.config.AppConfig
import com.syvaro.common.net.APIConstant
import org.xutils.x

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        x.Ext.init(this)
        Utils.init(this)
        APIConstant.BASE_URL = getString(R.string.base_url)
        AppConfig.upload_url = getString(R.string.upload_url)
    }
}
