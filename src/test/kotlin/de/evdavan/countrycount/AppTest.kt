/*
 * Base class for the UI tests. Each test launches MainActivity under Robolectric on a 411 by 891
 * dp screen and waits until the seeded list appears; afterwards it closes and clears the database
 * singleton. The helpers find nodes by visible text: scrollTo moves the vertical list, checkbox
 * finds the toggle in a country's row and waitForText polls until some text appears.
 */
package de.evdavan.countrycount

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import de.evdavan.countrycount.data.CountryDatabase
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the real MainActivity on a fresh, seeded database and drives it as a user does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it reads the current activity's application on every use, including after
     * recreate.
     */
    val repository get() = (rule.activity.application as CountryCountApplication).repository

    @Before
    fun waitForSeed() {
        // The appearance of Algeria is taken as the sign that seeding has finished; up to 20
        // seconds are allowed.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Algeria").fetchSemanticsNodes().isNotEmpty() }
    }

    // Robolectric keeps statics between tests, so each test needs its own database.
    @After
    fun closeDatabase() {
        // INSTANCE is reached by reflection. Setting it to null after closing makes the next test
        // open a new database.
        val field = CountryDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as CountryDatabase?)?.close()
        field.set(null, null)
    }

    fun openTab(title: String) {
        rule.onNodeWithText(title).performClick()
        rule.waitForIdle()
    }

    /**
     * Matches the one node that scrolls vertically by index. onNode fails if more than one node
     * matches.
     */
    fun scrollTo(text: String) = rule.onNode(
        hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    ).performScrollToNode(hasText(text))

    /**
     * A toggleable whose parent also has a child with the name, which is the checkbox in the same
     * row as the label.
     */
    fun checkbox(name: String) = rule.onNode(isToggleable() and hasParent(hasAnyChild(hasText(name))))

    fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
