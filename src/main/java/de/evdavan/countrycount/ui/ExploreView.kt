/*
 * Explore page, whose state lives with the caller: the view reads activeSorters and activeFilters
 * and reports every change through the add and remove callbacks. A horizontal row of sorter cards,
 * built from sorterFactories once per Context, toggles sorters and flips their direction. A second
 * row of chips builds continent and visited filters. Countries that an active sorter cannot place
 * are split off into a separate unranked list below the ranked ones.
 */
package de.evdavan.countrycount.ui

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.evdavan.countrycount.data.Country

/**
 * One constructor per ranking, in card order. The Info page builds its sorters from this list too.
 * The direction chip rebuilds a sorter by the card's index, so this order must stay the order of
 * the cards.
 */
internal val sorterFactories: List<(Context) -> CountrySorter> =
    listOf(::BigMacSorter, ::EpiSorter, ::HdiSorter, ::WhrSorter)

/**
 * Continent chips, left to right.
 */
private val continents = listOf("Africa", "Asia", "Europe", "North America", "Oceania", "South America")

/**
 * The explore page: ranking sorters and filters above the ranked list.
 */
@Composable
fun ExploreView(
    exploreCountries: List<Country>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    activeSorters: List<CountrySorter>,
    onAddSorter: (CountrySorter) -> Unit,
    onRemoveSorter: (CountrySorter) -> Unit,
    activeFilters: List<CountryFilter>,
    onAddFilter: (CountryFilter) -> Unit,
    onRemoveFilter: (CountryFilter) -> Unit
) {
    val context = LocalContext.current
    // Built once per Context and reused across recompositions. Whether a card is active is decided
    // by id, because the active list may hold a reversed copy rather than this instance.
    val sorters = remember(context) { sorterFactories.map { it(context) } }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            sorters.forEachIndexed { index, sorter ->
                val active = activeSorters.firstOrNull { it.id == sorter.id }
                OutlinedCard(
                    onClick = { if (active == null) onAddSorter(sorter) else onRemoveSorter(sorter) },
                    modifier = Modifier.width(200.dp),
                    colors = CardDefaults.outlinedCardColors(
                        containerColor = if (active != null) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surface
                        }
                    )
                ) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Text(sorter.name, fontWeight = FontWeight.Bold)
                        Text(
                            sorter.description,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Only active cards show the direction chip. Its label is getOrdering() at
                        // the index of the active direction's ordinal, so getOrdering must give
                        // one label per SortDirection in enum order.
                        if (active != null) {
                            // A new sorter with the other direction: an equal list would not
                            // re-sort.
                            AssistChip(
                                onClick = {
                                    onAddSorter(sorterFactories[index](context).apply {
                                        // Flips the direction: ASCENDING becomes DESCENDING and
                                        // any other value becomes ASCENDING.
                                        direction = if (active.direction == SortDirection.ASCENDING) {
                                            SortDirection.DESCENDING
                                        } else {
                                            SortDirection.ASCENDING
                                        }
                                    })
                                },
                                label = { Text(active.getOrdering()[active.direction.ordinal]) },
                                leadingIcon = { Icon(Icons.Default.SwapVert, contentDescription = null) }
                            )
                        }
                    }
                }
            }
        }

        // Only the first filter of each kind is read, so the chips below treat each kind as a
        // single filter.
        val continentFilter = activeFilters.filterIsInstance<ContinentFilter>().firstOrNull()
        val visitedFilter = activeFilters.filterIsInstance<VisitedFilter>().firstOrNull()
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            continents.forEach { continent ->
                val selected = continentFilter?.selectedContinents.orEmpty()
                FilterChip(
                    selected = continent in selected,
                    onClick = {
                        val chosen = if (continent in selected) selected - continent else selected + continent
                        if (chosen.isEmpty()) {
                            // Deselecting the last continent removes the filter instead of adding
                            // an empty one. For example, with {Europe} chosen, tapping Europe
                            // gives an empty set and lands here.
                            onRemoveFilter(ContinentFilter(chosen))
                        } else {
                            // The whole chosen set goes into one new filter each time. For
                            // example, with {Europe} chosen, tapping Asia adds
                            // ContinentFilter({Europe, Asia}).
                            onAddFilter(ContinentFilter(chosen))
                        }
                    },
                    label = { Text(continent) }
                )
            }
            // Two chips, for true and then false, whose labels come from the filter's own
            // description.
            listOf(true, false).forEach { showVisited ->
                val filter = VisitedFilter(showVisited)
                // False when no visited filter is active, so both chips start unselected.
                val selected = visitedFilter?.showVisited == showVisited
                FilterChip(
                    selected = selected,
                    onClick = { if (selected) onRemoveFilter(filter) else onAddFilter(filter) },
                    label = { Text(filter.description) }
                )
            }
        }

        // Countries that some active sorter cannot place are listed apart, after the ranked ones.
        val unranked = exploreCountries.filter { country ->
            activeSorters.any { it.getRank(country) == Int.MAX_VALUE }
        }
        // Ranked countries keep the order of exploreCountries. No toggle or date controls are
        // shown here, so those callbacks do nothing, and rank numbers appear only while some
        // sorter is active.
        CountryListView(
            countries = exploreCountries - unranked.toSet(),
            searchQuery = searchQuery,
            onSearchQueryChange = onSearchQueryChange,
            onCountryToggle = { _, _ -> },
            onDateChange = { _, _ -> },
            showControls = false,
            showRanking = activeSorters.isNotEmpty(),
            useContinentHeaders = false,
            unrankedCountries = unranked
        )
    }
}
