/*
 * Launches the app through its package's launch intent on a Robolectric screen of 411×891 dp. It
 * waits for the country list, then draws the window into a PNG under target. NATIVE graphics mode
 * is what makes draw produce real pixels. The empty compose rule binds to whichever activity the
 * scenario starts.
 */
package de.evdavan.countrycount

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android's launcher does, under Robolectric, and writes its first screen to a
 * PNG: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! throws if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            rule.waitUntil(20_000) { rule.onAllNodesWithText("Algeria").fetchSemanticsNodes().isNotEmpty() }
            // Lets pending recompositions and layout settle, so the drawn frame matches what is
            // shown.
            rule.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Sized to the decor view's laid-out pixel size, so the whole window fits.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory; absoluteFile makes the printed
                // path usable anywhere.
                val file = File("target/country-count-start.png").absoluteFile
                // PNG is lossless, so the quality of 100 has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("First screen: $file")
            }
        }
    }
}
