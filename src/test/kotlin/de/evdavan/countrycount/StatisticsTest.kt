/*
 * Seeds visits in two different years and months, then checks that the Statistics tab shows world
 * shares, continent percentages, and yearly and monthly visit charts.
 */
package de.evdavan.countrycount

import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Test
import java.util.Calendar

class StatisticsTest : AppTest() {

    @Test
    fun showsSharesContinentsAndVisitCharts() {
        runBlocking {
            repository.updateVisitedStatus("DE", true)
            repository.updateVisitDate("DE", Calendar.getInstance().apply { clear(); set(2019, Calendar.MARCH, 1) }.timeInMillis)
            repository.updateVisitedStatus("JP", true)
            repository.updateVisitDate("JP", Calendar.getInstance().apply { clear(); set(2021, Calendar.JULY, 1) }.timeInMillis)
        }
        // Waiting for the count ensures the seeded visits reached the UI before the tab opens.
        waitForText("2 / 193 · 1.0%")
        openTab("Statistics")

        // Germany and Japan as world_stats.json gives them, and 1 of 44 and 1 of 46 states.
        waitForText("Population: 2.6% of the world")
        // The continent shares are 1/44 = 2.27% and 1/46 = 2.17%, shown as 2.3% and 2.2%. Jul
        // comes from the July 2021 visit.
        listOf("Area: 0.5% of the world", "2.3%", "2.2%", "Yearly Visits", "2019", "Monthly Visits", "Jul").forEach {
            rule.onNodeWithText(it).assertExists()
        }
    }
}
