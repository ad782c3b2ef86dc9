package de.evdavan.countrycount.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.evdavan.countrycount.data.Country
import java.text.DateFormatSymbols
import java.util.Calendar

// --- Statistics Chart Types ---

@Composable
fun YearlyVisitsChart(
    visitedCountries: List<Country>,
    modifier: Modifier = Modifier
) {
    if (visitedCountries.isEmpty()) return

    val yearData = remember(visitedCountries) {
        // One Calendar in the default time zone is reused for every timestamp. A visit near
        // midnight on New Year's can count toward either year, depending on the device zone.
        val calendar = Calendar.getInstance()
        visitedCountries
            .mapNotNull { it.visitDate } // Get all visit date timestamps
            .map {
                calendar.timeInMillis = it
                calendar.get(Calendar.YEAR) // Get the year
            }
            .groupingBy { it } // Group by the year
            .eachCount() // Count visits per year
    }

    // Nothing is drawn, not even the title, when no country has a visitDate.
    if (yearData.isEmpty()) return

    val minYear = yearData.keys.minOrNull() ?: 0
    val maxYear = Calendar.getInstance().get(Calendar.YEAR) // Show up to current year
    // Only years up to the current one are charted. Visits dated in a later year fall outside the
    // range. If every visit is later, the range is empty and SimpleBarChart draws nothing.
    // Example: visits in 2019 (two) and 2021 (one), current year 2023, gives data [2, 0, 1, 0, 0]
    // with labels 2019 to 2023.
    val data = (minYear..maxYear).map { year -> yearData[year] ?: 0 } // Data for each year from min to max
    val maxVal = data.maxOrNull() ?: 0
    val labels = (minYear..maxYear).map { it.toString() } // Labels are the years

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Yearly Visits", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
        SimpleBarChart(data = data, maxVal = maxVal, labels = labels, modifier = Modifier
            .fillMaxWidth()
            .height(120.dp))
    }
}

@Composable
fun MonthlyVisitsChart(
    visitedCountries: List<Country>,
    modifier: Modifier = Modifier
) {
    if (visitedCountries.isEmpty()) return

    val monthData = remember(visitedCountries) {
        val calendar = Calendar.getInstance()
        visitedCountries
            .mapNotNull { it.visitDate } // Get all visit date timestamps
            .map {
                calendar.timeInMillis = it
                calendar.get(Calendar.MONTH) // 0-indexed month
            }
            .groupingBy { it } // Group by the month (0-indexed)
            .eachCount() // Count visits per month
    }

    if (monthData.isEmpty()) return

    // Calendar.MONTH is 0-based, as is the shortMonths array, so index 0 is January in both.
    val data = (0..11).map { monthIndex -> monthData[monthIndex] ?: 0 } // Data for all 12 months
    val maxVal = data.maxOrNull() ?: 0
    // Use short month names for labels
    val monthLabels = DateFormatSymbols.getInstance().shortMonths

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Monthly Visits", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
        SimpleBarChart(data = data, maxVal = maxVal, labels = monthLabels.take(12), modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)) // Take 12 to exclude empty string often at index 12
    }
}

// Composable for a simple vertical bar chart
@Composable
fun SimpleBarChart(
    data: List<Int>, // Y-axis values
    maxVal: Int,    // Max value for scaling
    labels: List<String>, // X-axis labels
    modifier: Modifier = Modifier
) {
    if (data.isEmpty()) return

    // The 20dp bottom padding on the scale column leaves room for about the 4dp spacer plus one
    // label row, so "0" sits near the bar baseline.
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Y-axis labels (simple scale)
        Column(modifier = Modifier
            .fillMaxHeight()
            .padding(bottom = 20.dp), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.End) {
            Text("$maxVal", style = MaterialTheme.typography.labelSmall) // Max value marker
            // Integer division, so a maxVal of 5 shows "2" at mid-height. A maxVal of 1 skips this
            // marker, since it would repeat the zero marker.
            if(maxVal > 1) Text("${maxVal / 2}", style = MaterialTheme.typography.labelSmall) // Middle value marker
            Text("0", style = MaterialTheme.typography.labelSmall) // Zero marker
        }
        Spacer(modifier = Modifier.width(8.dp))

        // Chart area
        Row(modifier = Modifier
            .weight(1f)
            .fillMaxHeight(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            // Bars scale against maxVal. For example, a count of 3 with maxVal 4 fills 0.75 of the
            // bar area.
            data.forEachIndexed { index, count ->
                val barHeightFraction = if (maxVal > 0) count.toFloat() / maxVal else 0f

                Column(modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {

                    // The bar itself
                    Column(modifier = Modifier
                        .weight(1f) // Take remaining height
                        .fillMaxWidth(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
                        // Only draw bar if barHeightFraction > 0 to avoid zero height issues
                        if (barHeightFraction > 0f) {
                            // A width of 0.7 leaves a 30% gap between neighbouring bars.
                            Box(modifier = Modifier
                                .fillMaxWidth(0.7f) // Adjust bar width within its column space
                                .fillMaxHeight(barHeightFraction)
                                .background(MaterialTheme.colorScheme.primary))
                        } else {
                            // Draw a thin line at the bottom for zero values
                            Box(modifier = Modifier
                                .fillMaxWidth(0.7f)
                                .height(1.dp) // Thin line
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)) // Faint line
                            )
                        }
                    }

                    // Label below the bar
                    Spacer(modifier = Modifier.height(4.dp))

                    // Add some logic to show fewer labels if there are many bars (e.g., years)
                    val showLabel = labels.size <= 15 || index % 2 == 0 // Show every other label for longer charts

                    // Past 15 bars only even indexes get a label. The 14dp spacer stands in for a
                    // hidden label's height, so the weighted bar area stays about the same height
                    // in every column.
                    if (showLabel) {
                        Text(
                            text = labels.getOrElse(index) { "" }, // Use getOrElse to handle potential index issues
                            style = MaterialTheme.typography.labelSmall,
                            fontSize = 10.sp, // Smaller font size for labels
                            overflow = TextOverflow.Clip,
                            textAlign = TextAlign.Center,
                            maxLines = 1 // Prevent wrapping
                        )
                    } else {
                        // Add a placeholder if label is not shown to maintain spacing
                        Spacer(modifier = Modifier.height(14.dp))
                    }
                }
            }
        }
    }
}

@Composable
fun ContinentVisitsChart(
    allCountries: List<Country>, // List of all countries
    visitedCountries: List<Country>, // List of countries visited by the user
    modifier: Modifier = Modifier
) {
    // Data class to hold continent statistic data
    data class ContinentStat(val name: String, val percentage: Float, val visitedCount: Int, val totalCount: Int)

    // Recomputed only when either list changes, with keys compared by equals.
    val continentStats = remember(allCountries, visitedCountries) {
        // Count how many countries each continent has and how many were visited
        val countriesByContinent = allCountries.groupBy { it.continent }
        /**
         * Visits are matched by code only. Duplicate visited entries collapse in the set, and
         * codes missing from allCountries never count.
         */
        val visitedSet = visitedCountries.map { it.code }.toSet()

        countriesByContinent.map { (continent, countries) ->
            val totalCount = countries.size
            val visitedCount = countries.count { it.code in visitedSet }
            // groupBy never yields an empty group, so totalCount is at least 1. Example: 12 of 48
            // visited gives 0.25, shown as "25.0%".
            val percentage = if (totalCount > 0) visitedCount.toFloat() / totalCount else 0f
            ContinentStat(continent, percentage, visitedCount, totalCount)
        }.sortedByDescending { it.percentage } // Sort by percentage, highest first
    }

    Column(modifier = modifier) {
        Text("Visits by Continent", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
        Column {
            continentStats.forEach { stat ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stat.name,
                        modifier = Modifier.width(100.dp),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // This outer box is the full 100% track. The inner box fills the fraction of
                    // it that was visited.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(20.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(stat.percentage)
                                .fillMaxHeight()
                                .background(MaterialTheme.colorScheme.primary)
                        )

                        // Declared after the fill box, so the text is drawn on top of the bar.
                        Text(
                            text = "%.1f%%".format(stat.percentage * 100), // Format percentage
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 4.dp), // Right-align text in the bar
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
