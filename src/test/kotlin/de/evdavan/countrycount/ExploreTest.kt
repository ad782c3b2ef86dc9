/*
 * UI tests of the Explore tab against the real sorter data. They cover choosing, reversing,
 * combining and dropping sorters, and combining the continent, visited and search filters. A
 * ranked list is recognised by a "1." label next to the first country's name.
 */
package de.evdavan.countrycount

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Test

class ExploreTest : AppTest() {

    /**
     * A country is first when its row also holds the label "1.".
     */
    private fun assertFirst(name: String) =
        rule.onNode(hasText(name) and hasAnySibling(hasText("1."))).assertIsDisplayed()

    @Test
    fun sortersNumberReverseCombineAndGoAway() {
        openTab("Explore")
        scrollTo("Afghanistan")
        rule.onNodeWithText("Afghanistan").assertIsDisplayed()
        // With no sorter active, no rank numbers are shown.
        rule.onAllNodesWithText("1.").assertCountEquals(0)

        rule.onNodeWithText("Human Development Index").performScrollTo().performClick()
        assertFirst("Switzerland")
        // Countries with no HDI rank, such as North Korea, are listed under the Unranked heading.
        scrollTo("Unranked")
        scrollTo("North Korea")

        // The chip shows the current ordering; tapping it adds a reversed sorter, and the label
        // flips.
        rule.onNodeWithText("Highest HDI first").performScrollTo().performClick()
        rule.onNodeWithText("Lowest HDI first").assertIsDisplayed()
        // Scrolls back to rank 1, because the list was left near its end.
        scrollTo("1.")
        assertFirst("Somalia")

        // Lowest HDI first and happiest first: the WHR rank less the HDI rank.
        rule.onNodeWithText("World Happiness Report").performScrollTo().performClick()
        assertFirst("Mozambique")

        // Tapping both cards again removes both sorters, leaving no ranks and no Unranked section.
        rule.onNodeWithText("World Happiness Report").performScrollTo().performClick()
        rule.onNodeWithText("Human Development Index").performScrollTo().performClick()
        rule.onAllNodesWithText("1.").assertCountEquals(0)
        rule.onAllNodesWithText("Unranked").assertCountEquals(0)
        scrollTo("Afghanistan")
        rule.onNodeWithText("Afghanistan").assertIsDisplayed()
    }

    @Test
    fun continentVisitedAndSearchFiltersCombine() {
        runBlocking {
            // Visits are written straight through the repository. The bar then shows the UI has
            // seen them: 3 / 193 is 1.55%, shown as 1.6%.
            listOf("DE", "FR", "JP").forEach { repository.updateVisitedStatus(it, true) }
        }
        waitForText("3 / 193 · 1.6%")
        openTab("Explore")

        rule.onNodeWithText("Europe").performClick()
        rule.onNodeWithText("Show Visited").performScrollTo().performClick()
        // Europe together with Show Visited leaves only visited European countries: France and
        // Germany, but neither Japan, which is in Asia, nor Albania, which is not visited.
        rule.onNodeWithText("France").assertIsDisplayed()
        rule.onNodeWithText("Germany").assertIsDisplayed()
        listOf("Japan", "Albania").forEach { rule.onAllNodesWithText(it).assertCountEquals(0) }

        rule.onNode(hasSetTextAction()).performTextInput("fra")
        // The search narrows the list within the active filters.
        rule.onAllNodesWithText("Germany").assertCountEquals(0)
        rule.onNodeWithText("France").assertIsDisplayed()

        rule.onNodeWithContentDescription("Clear").performClick()
        // Tapping both chips again removes both filters, so the full list returns.
        rule.onNodeWithText("Europe").performClick()
        rule.onNodeWithText("Show Visited").performScrollTo().performClick()
        scrollTo("Afghanistan")
        rule.onNodeWithText("Afghanistan").assertIsDisplayed()
    }
}
