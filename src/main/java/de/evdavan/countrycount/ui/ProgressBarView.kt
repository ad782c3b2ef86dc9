/*
 * Draws a full-width footer that shows how many countries have been visited out of a total, both
 * as text and as a thin progress bar. The percentage is computed once from the size of the set and
 * reused by the label and the bar, so the two always agree. A divider sits above a raised Surface,
 * which holds a title row and then the bar.
 */
package de.evdavan.countrycount.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CountryProgressBar(
    visitedCountries: Set<String>,
    totalCountries: Int,
    modifier: Modifier = Modifier
) {
    // Only the count of distinct entries matters here, because a Set cannot contain duplicates.
    val visitedCount = visitedCountries.size
    // The zero check avoids dividing by zero. For example, 3 visited out of 195 gives 300/195 ≈
    // 1.538, which is shown as 1.5% and fills the bar to 0.01538.
    val progressPercentage = if (totalCountries > 0) {
        (visitedCount * 100f) / totalCountries
    } else 0f

    // The caller's modifier applies only to this outer column, and the inner elements each start
    // from a fresh Modifier.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider is placed outside the Surface, so it stays a flat line above the elevated
        // area.
        Divider(
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant
        )

        // Äussere Kontrastfläche
        Surface(
            modifier = Modifier.fillMaxWidth(),
            tonalElevation = 3.dp,
            shadowElevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Textzeile
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "\ud83c\udf0d Country Count",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // String.format uses the default locale here, so the decimal separator can
                    // appear as a comma on some devices.
                    Text(
                        text = "${visitedCountries.size} / $totalCountries \u00b7 ${String.format("%.1f", progressPercentage)}%",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // Fortschrittsbalken
                LinearProgressIndicator(
                    progress = progressPercentage / 100f,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
            }
        }
    }
}
