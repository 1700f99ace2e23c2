/*
 * A start command, not a test. It builds the manifest's launcher activity the way Android would,
 * prints the visible texts of the screen that results, and can also save that window as a PNG.
 * System properties change the launch intent: query turns it into a search, and word turns it into
 * the view intent of a suggestion. If the first activity starts another screen, that screen is
 * built and printed instead.
 */
package com.cyvitor.common

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * README's start command (not part of the test run): starts the launcher activity that the
 * manifest names, as Android would, and prints the texts that its screen shows.
 * -Dquery=<text> sends an ACTION_SEARCH instead, -Dword=<name> the ACTION_VIEW of a suggestion,
 * -Dpng=<file> also draws the window to a PNG (with -Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The query is sent as SearchManager.QUERY on an ACTION_SEARCH intent.
        System.getProperty("query")?.let {
            intent.action = Intent.ACTION_SEARCH
            intent.putExtra(SearchManager.QUERY, it)
        }
        // This block runs after the query block, so when both properties are set the view intent
        // replaces the search action.
        System.getProperty("word")?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("content://" + app.packageName + ".MOBDbSearchProvider/dictionary/" + Uri.encode(it))
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Follows one started activity only. A start made by that second screen is not followed.
        shadowOf(activity).nextStartedActivity?.let { next ->
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== " + activity.javaClass.simpleName + " ==")
        printTexts(activity.window.decorView)
        System.getProperty("png")?.let { path ->
            val root = activity.window.decorView
            // createBitmap rejects a width or height of zero, which a window that was never laid
            // out would report.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect.
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("window drawn to $path")
        }
    }

    /**
     * Walks the view tree depth-first and prints non-blank TextView texts in layout order. A view
     * that is not shown is skipped along with all of its children.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
