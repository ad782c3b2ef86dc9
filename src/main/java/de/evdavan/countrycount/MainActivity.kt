/*
 * Hosts the app's single screen. The activity gets a CountryViewModel from a factory that wraps
 * the application's repository, then shows CountryCountApp inside the theme. CountryCountApp
 * collects the view model's UI state and search query, and passes them down to four pages in a
 * horizontal pager with a tab row above and a progress bar below. User actions go back up as view
 * model calls. The tab row and the pager read and drive one pager state, so tapping a tab and
 * swiping between pages stay in step.
 */
package de.evdavan.countrycount

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Recommend
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import de.evdavan.countrycount.ui.CountryListView
import de.evdavan.countrycount.ui.CountryProgressBar
import de.evdavan.countrycount.ui.CountryViewModel
import de.evdavan.countrycount.ui.CountryViewModelFactory
import de.evdavan.countrycount.ui.ExploreView
import de.evdavan.countrycount.ui.SettingsView
import de.evdavan.countrycount.ui.StatisticsView
import de.evdavan.countrycount.ui.theme.CountryCountTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // Create ViewModel using the factory
    private val countryViewModel: CountryViewModel by viewModels {
        // The cast assumes CountryCountApplication is the registered application class, or it
        // throws ClassCastException. The factory runs only when the view model is first created,
        // and viewModels keeps that instance across configuration changes.
        CountryViewModelFactory((application as CountryCountApplication).repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CountryCountTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The activity-scoped view model is passed in as a parameter, so the
                    // composable does not create or own it.
                    CountryCountApp(viewModel = countryViewModel)
                }
            }
        }
    }
}

/**
 * The main composable of the application.
 *
 * @param viewModel The view model for the country data.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CountryCountApp(viewModel: CountryViewModel) {
    // collectAsState without an initial value only works on a StateFlow. Each new value recomposes
    // every page that reads uiState.
    val uiState by viewModel.uiState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()

    // The tab model is local to this composable because only the tab row below uses it.
    data class TabItem(val title: String, val icon: ImageVector)

    val tabs = listOf(
        TabItem("Countries", Icons.Filled.Public),
        TabItem("Statistics", Icons.Filled.Analytics),
        TabItem("Explore", Icons.Filled.Recommend),
        TabItem("Settings", Icons.Filled.Settings),
    )

    // The page count comes from tabs.size, which is 4. If you add a tab, also add a matching
    // branch to the when in the pager, or that page will be blank.
    val pagerState = rememberPagerState(pageCount = {
        tabs.size
    })
    val coroutineScope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Selection and the bold title follow pagerState.currentPage, so they update on swipes
            // too. Tapping a tab launches an animated scroll in the composition's scope, and that
            // scroll is cancelled if this composable leaves the composition.
            tabs.forEachIndexed { index, item ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(index)
                        }
                    },
                    text = { Text(item.title, fontWeight = if (pagerState.currentPage == index) FontWeight.Bold
                        else FontWeight.Normal) },
                    icon = { Icon(item.icon, item.title) }
                )
            }
        }

        // Ausgewählter Eintrag
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { page ->
            when (page) {
                // The countries page gets filteredCountries, the list narrowed by the search
                // query. Statistics gets the full countries list instead.
                0 -> CountryListView(
                    countries = uiState.filteredCountries,
                    searchQuery = searchQuery,
                    onSearchQueryChange = { viewModel.updateSearchQuery(it) },
                    onCountryToggle = { countryCode, isChecked ->
                        viewModel.toggleCountryVisited(countryCode, isChecked)
                    },
                    onDateChange = { countryCode, date ->
                        viewModel.updateVisitDate(countryCode, date)
                    }
                )
                1 -> StatisticsView(
                    countries = uiState.countries,
                    visitedCountries = uiState.visitedCountries
                )
                // Explore uses the same searchQuery and update call as the countries page, so
                // typing on one page changes the results on the other.
                2 -> ExploreView(
                    exploreCountries = uiState.exploreCountries,
                    searchQuery = searchQuery,
                    onSearchQueryChange = { viewModel.updateSearchQuery(it) },
                    activeSorters = uiState.activeSorters,
                    onAddSorter = { viewModel.addSorter(it) },
                    onRemoveSorter = { viewModel.removeSorter(it) },
                    activeFilters = uiState.activeFilters,
                    onAddFilter = { viewModel.addFilter(it) },
                    onRemoveFilter = { viewModel.removeFilter(it) }
                )
                3 -> SettingsView()
            }
        }

        // The progress bar sits outside the pager, so it shows on every page. Its total is the
        // size of the full list, so searching never changes it.
        CountryProgressBar(
            visitedCountries = uiState.visitedCountries,
            totalCountries = uiState.countries.size
        )
    }
}
