/*
 * Exercises the Settings tab through Compose UI tests built on AppTest, which supplies rule,
 * repository, openTab, waitForText and scrollTo. One test opens Info and comes back. The other
 * seeds two visits, exports them to a temp file, and clears them. It then checks that a non-export
 * file is refused without changing the count, and imports the export to restore both the count and
 * the visit date. pick must run after a button has launched the picker, because it consumes the
 * next activity started for result.
 */
package de.evdavan.countrycount

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

class SettingsTest : AppTest() {

    // Answers the system picker that the last button opened with the given file.
    private fun pick(file: File) {
        rule.runOnIdle {
            val shadow = shadowOf(rule.activity)
            // The request that the button click started; receiveResult hands the file URI back to
            // it as a successful result.
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun infoOpensAndBackReturns() {
        openTab("Settings")
        rule.onNodeWithText("Info").performClick()
        rule.onNodeWithText("Human Development Index").assertIsDisplayed()
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Import/Export").assertIsDisplayed()
    }

    @Test
    fun exportsImportsAndRefusesOtherFiles() {
        // clear() zeroes every field, so this is local midnight on 1 March 2019, the exact millis
        // value later searched for in the JSON.
        val march2019 = Calendar.getInstance().apply { clear(); set(2019, Calendar.MARCH, 1) }.timeInMillis
        runBlocking {
            repository.updateVisitedStatus("DE", true)
            repository.updateVisitDate("DE", march2019)
            repository.updateVisitedStatus("JP", true)
        }
        // 2 of 193 is 1.036%, shown as 1.0%.
        waitForText("2 / 193 · 1.0%")
        openTab("Settings")
        rule.onNodeWithText("Import/Export").performClick()

        val export = File.createTempFile("visits", ".json")
        rule.onNodeWithText("Export").performClick()
        pick(export)
        waitForText("Exported 2 countries")
        val text = export.readText()
        // The file text is passed as the failure message, so a failed check shows what was
        // written.
        listOf("\"DE\"", "\"JP\"", "$march2019").forEach { assertTrue(text, text.contains(it)) }

        runBlocking { listOf("DE", "JP").forEach { repository.updateVisitedStatus(it, false) } }
        waitForText("0 / 193 · 0.0%")
        val hello = File.createTempFile("hello", ".txt").apply { writeText("hello") }
        rule.onNodeWithText("Import").performClick()
        pick(hello)
        waitForText("Not a Country Count export; nothing was imported")
        // The count stays at zero, proving the refusal imported nothing.
        rule.onNodeWithText("0 / 193 · 0.0%").assertIsDisplayed()

        rule.onNodeWithText("Import").performClick()
        pick(export)
        waitForText("Imported 2 countries")
        waitForText("2 / 193 · 1.0%")
        openTab("Countries")
        scrollTo("Germany")
        // March 2019 shows as 03/19, so the visit date survived the round trip.
        rule.onNodeWithText("03/19").assertIsDisplayed()
    }
}
