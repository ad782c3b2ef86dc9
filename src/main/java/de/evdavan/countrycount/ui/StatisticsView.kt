/*
 * Statistics page. It loads the world statistics once into remembered state through
 * WorldStatsLoader and derives the visited Country list from the visited codes. It then stacks the
 * map, the world shares and three charts in one scrolling column. WorldShares shows nothing until
 * the statistics arrive; after that it gives the visited countries' share of the world's
 * population and area.
 */
package de.evdavan.countrycount.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.evdavan.countrycount.data.Country
import de.evdavan.countrycount.data.WorldStatCountry

/**
 * The statistics page: the map, the world shares and the charts of the visited countries.
 */
@Composable
fun StatisticsView(
    countries: List<Country>,
    visitedCountries: Set<String>
) {
    val context = LocalContext.current
    // Starts empty, and WorldShares shows nothing until load fills it.
    val worldStats = remember { mutableStateOf(emptyList<WorldStatCountry>()) }
    // Keyed on Unit, so the load runs once each time this view enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        WorldStatsLoader(context, worldStats).load()
    }
    // Recomputed only when the country list or the visited codes change.
    val visited = remember(countries, visitedCountries) {
        countries.filter { it.code in visitedCountries }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        WorldMap(visitedCountries)
        WorldShares(worldStats.value, visitedCountries)
        ContinentVisitsChart(countries, visited)
        YearlyVisitsChart(visited)
        MonthlyVisitsChart(visited)
    }
}

/**
 * Shares of the world's population and area held by the visited countries. Nothing is shown
 * while the statistics are not loaded.
 */
@Composable
private fun WorldShares(worldStats: List<WorldStatCountry>, visitedCountries: Set<String>) {
    if (worldStats.isEmpty()) return
    val visited = worldStats.filter { it.code in visitedCountries }
    // Multiplying by 100.0 first makes the division floating point. For example, visited
    // populations summing to 250 out of a world total of 1000 give 100.0 * 250 / 1000 = 25.0,
    // shown as "25.0%".
    val population = 100.0 * visited.sumOf { it.population } / worldStats.sumOf { it.population }
    // A visited code that has no entry in the statistics adds nothing to either share.
    val area = 100.0 * visited.sumOf { it.area } / worldStats.sumOf { it.area }
    Column {
        Text("World Statistics", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))
        Text("Population: %.1f%% of the world".format(population))
        Text("Area: %.1f%% of the world".format(area))
    }
}
