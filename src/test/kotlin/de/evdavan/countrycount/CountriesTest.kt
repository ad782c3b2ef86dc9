/*
 * UI tests of the Countries tab. They cover the four tabs and the "0 / 193" bar at start,
 * continent headers with flags, searching by name, ticking and unticking across activity
 * recreation, and the month-year picker's OK, Cancel and Clear. SchemaUpgradeTest places a version
 * 1 database file before the activity starts and expects the full seeded list to come up.
 */
package de.evdavan.countrycount

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

class CountriesTest : AppTest() {

    @Test
    fun startsOnFourTabsWithTheSeededStates() {
        listOf("Countries", "Statistics", "Explore", "Settings").forEach {
            rule.onNodeWithText(it).assertIsDisplayed()
        }
        // The bar shows visited / total and the share to one decimal.
        rule.onNodeWithText("0 / 193 · 0.0%").assertIsDisplayed()
    }

    @Test
    fun listsStatesUnderContinentHeadersWithFlags() {
        listOf(
            Triple("Africa", "Algeria", "🇩🇿"),
            Triple("Asia", "Japan", "🇯🇵"),
            Triple("Europe", "Germany", "🇩🇪"),
            Triple("North America", "Mexico", "🇲🇽"),
            Triple("Oceania", "Australia", "🇦🇺"),
            Triple("South America", "Uruguay", "🇺🇾"),
        ).forEach { (continent, name, flag) ->
            scrollTo(continent)
            // Reaching the continent header first checks that the header is in the list before its
            // country is looked up.
            scrollTo(name)
            rule.onNode(hasText(name) and hasAnySibling(hasText(flag))).assertIsDisplayed()
        }
    }

    @Test
    fun searchNarrowsByNameAndClearBringsAllBack() {
        rule.onNode(hasSetTextAction()).performTextInput("ger")
        // Four checkboxes means only the names containing "ger" in any case are listed: Algeria,
        // Germany, Niger and Nigeria.
        rule.onAllNodes(isToggleable()).assertCountEquals(4)
        listOf("Algeria", "Germany", "Niger", "Nigeria").forEach { rule.onNodeWithText(it).assertIsDisplayed() }

        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Angola").assertIsDisplayed()

        // A query of spaces only still lists every country.
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        rule.onNodeWithText("Angola").assertIsDisplayed()
    }

    @Test
    fun tickingStoresVisitsAndMovesTheBar() {
        scrollTo("Germany")
        checkbox("Germany").performClick()
        scrollTo("Japan")
        checkbox("Japan").performClick()
        // 2 / 193 is 1.036%, shown as 1.0%.
        waitForText("2 / 193 · 1.0%")

        // Recreating the activity checks that the ticks come from stored data rather than screen
        // state.
        rule.activityRule.scenario.recreate()
        waitForText("2 / 193 · 1.0%")
        scrollTo("Germany")
        checkbox("Germany").assertIsOn()
        scrollTo("Japan")
        checkbox("Japan").assertIsOn().performClick()
        // 1 / 193 is 0.518%, shown as 0.5%.
        waitForText("1 / 193 · 0.5%")
    }

    @Test
    fun dateChipSetsClearsAndCancels() {
        scrollTo("Germany")
        checkbox("Germany").performClick()
        // A visited country with no date shows a "Set Date" chip.
        waitForText("Set Date")
        rule.onNodeWithText("Set Date").performClick()
        // The picker opens on the current year, so pressing back (current year − 2019) times
        // reaches 2019.
        repeat(Calendar.getInstance().get(Calendar.YEAR) - 2019) {
            rule.onNodeWithContentDescription("Previous year").performClick()
        }
        rule.onNodeWithText("Mar").performClick()
        rule.onNodeWithText("OK").performClick()
        // The chip shows the date as a two-digit month and year.
        waitForText("03/19")
        // Built the same way as the dialog's OK: the first of March 2019 at local midnight.
        val march2019 = Calendar.getInstance().apply { clear(); set(2019, Calendar.MARCH, 1) }.timeInMillis
        // single() also checks that Germany is the only visited country.
        assertEquals(march2019, runBlocking { repository.visitedCountries.first() }.single().visitDate)

        rule.onNodeWithText("03/19").performClick()
        // Reopening the picker starts at the stored date's year, not the current year.
        rule.onNodeWithText("2019").assertIsDisplayed()
        rule.onNodeWithContentDescription("Next year").performClick()
        // Cancelling after changing the year keeps 03/19.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("03/19").assertIsDisplayed()

        rule.onNodeWithText("03/19").performClick()
        rule.onNodeWithText("Clear").performClick()
        waitForText("Set Date")
        assertEquals(0, rule.onAllNodesWithText("03/19").fetchSemanticsNodes().size)
    }
}

/**
 * Starts on the database file of an install with an older schema version, as after an app update.
 */
class SchemaUpgradeTest : AppTest() {
    /**
     * Order -2 runs this rule ahead of the activity rule, whose order is the default, so the old
     * file exists before the app opens its database.
     */
    @get:Rule(order = -2)
    val olderInstall = object : ExternalResource() {
        override fun before() {
            val file = RuntimeEnvironment.getApplication().getDatabasePath("country_database")
            file.parentFile!!.mkdirs()
            SQLiteDatabase.openOrCreateDatabase(file, null).use {
                // The table has only code and name columns, and the file is stamped version 1.
                it.execSQL("CREATE TABLE countries (code TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL)")
                it.version = 1
            }
        }
    }

    @Test
    fun reseedsTheStatesAfterTheUpdate() {
        // All 193 states with none visited shows the list was seeded again after the upgrade.
        rule.onNodeWithText("0 / 193 · 0.0%").assertIsDisplayed()
    }
}
