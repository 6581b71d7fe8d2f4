package com.cyvitra.minitiktok.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvaro.common.config.AppStatusManager

/**
 * The app's start: marks the app as started (every BaseAty checks it) and opens the main screen,
 * handing on the extras it was started with (`notice`, `app_notice`).
 */
class LaunchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppStatusManager.getInstance().appStatus = 1
        val main = Intent(this, MainActivity::class.java)
        intent.extras?.let { main.putExtras(it) }
        startActivity(main)
        finish()
    }
}
