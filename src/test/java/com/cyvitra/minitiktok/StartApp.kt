package com.cyvitra.minitiktok

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.dg.AdDialog
import com.cyvitra.minitiktok.main.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the stand-in server, launches the app from its launcher,
 * answers the start-up dialogs as a user would ("Later", then closes the ads), lets the main
 * screen load, prints what it shows and saves it as a PNG (-Dstart.png=..., default
 * target/start-screen.png). Not part of the test suite: run it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val server = startServer()
        try {
            val main = launch()
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_no)?.performClick()
            idleUntil(3000) { ShadowDialog.getLatestDialog() is AdDialog }
            while ((ShadowDialog.getLatestDialog() as? AdDialog)?.isShowing == true)
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgv_close).performClick()
            idleUntil(4000) { false }
            val root = main.window.decorView
            println("Screen of " + main.javaClass.simpleName + ":")
            texts(root).forEach { println("  " + it) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("start.png", "target/start-screen.png")).absoluteFile
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved " + out + " (" + bitmap.width + "x" + bitmap.height + ")")
        } finally {
            server.stop()
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
