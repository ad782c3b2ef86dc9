/*
 * Keeps the search text, active filters and active sorters as mutable flows, and combines them
 * with the repository's country and visited lists into one UI state. That state is recomputed
 * whenever any of the five sources emits. The mutators build a new list rather than editing the
 * one the flow holds. Visit changes are sent to the repository in viewModelScope.
 */
package de.evdavan.countrycount.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.evdavan.countrycount.data.CountryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CountryViewModel(
    private val repository: CountryRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _activeFilters = MutableStateFlow<List<CountryFilter>>(emptyList())
    val activeFilters: StateFlow<List<CountryFilter>> = _activeFilters

    private val _activeSorters = MutableStateFlow<List<CountrySorter>>(emptyList())
    val activeSorters: StateFlow<List<CountrySorter>> = _activeSorters

    /**
     * The state is shared while any collector is subscribed and for 5 seconds after the last one
     * leaves. It starts from an empty CountryUiState until the first combination.
     */
    val uiState: StateFlow<CountryUiState> = combine(
        repository.allCountries,
        repository.visitedCountries,
        _searchQuery,
        _activeFilters,
        _activeSorters
    ) { allCountries, visitedCountries, query, filters, sorters ->
        val visitedCodes = visitedCountries.map { it.code }.toSet()

        // A blank query such as "  " keeps every country. Otherwise the name is matched
        // case-insensitively as a substring, so "ger" matches "Germany".
        val searchResults = if (query.isBlank()) {
            allCountries
        } else {
            allCountries.filter { it.name.contains(query, ignoreCase = true) }
        }

        // Apply filters
        val filtered = searchResults.filter { country ->
            filters.all { it.matches(country) }
        }

        // Apply sorters with ranking
        val sorted = if (sorters.isEmpty()) {
            // With no sorters, the list falls back to alphabetical order by name.
            filtered.sortedBy { it.name }
        } else if (sorters.size == 1) {
            filtered.sortedWith(sorters.first().getComparator())
        } else {
            // Combined score: ranks are added (ascending) or subtracted (descending);
            // a country missing a rank in any sorter goes to the end.
            filtered.sortedBy { country ->
                var score = 0L
                // Example: rank 3 ascending and rank 5 descending give 3 - 5 = -2, which sorts
                // before a country scoring 0. The score is a Long, so summing Int ranks cannot
                // overflow.
                for (sorter in sorters) {
                    val rank = sorter.getRank(country)
                    // Int.MAX_VALUE marks a missing rank. A score of Long.MAX_VALUE puts the
                    // country after all others, and sortedBy is stable, so such countries keep
                    // their filtered order.
                    if (rank == Int.MAX_VALUE) {
                        score = Long.MAX_VALUE
                        break
                    }
                    if (sorter.direction == SortDirection.ASCENDING) {
                        score += rank
                    } else {
                        score -= rank
                    }
                }
                score
            }
        }

        CountryUiState(
            allCountries,
            visitedCodes,
            query,
            searchResults,
            filters,
            sorters,
            sorted
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = CountryUiState()
    )

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Filters are unique by id, and re-adding an id moves that filter to the end of the list.
     */
    fun addFilter(filter: CountryFilter) {
        val newFilters = _activeFilters.value.toMutableList()
        // remove existing filter of the same id to avoid dupes
        newFilters.removeAll { it.id == filter.id }
        newFilters.add(filter)
        _activeFilters.value = newFilters
    }

    /**
     * Removal matches by id, so any instance with that id works. An unknown id leaves the list
     * unchanged.
     */
    fun removeFilter(filter: CountryFilter) {
        val newFilters = _activeFilters.value.toMutableList()
        newFilters.removeAll { it.id == filter.id }
        _activeFilters.value = newFilters
    }

    /**
     * Unlike addFilter, an existing id is replaced at its current position, so the order of the
     * sorters is kept.
     */
    fun addSorter(sorter: CountrySorter) {
        val newSorters = _activeSorters.value.toMutableList()
        
        // Find if there is already a sorter with the same id
        val existingIndex = newSorters.indexOfFirst { it.id == sorter.id }
        if (existingIndex != -1) {
            // Replace the existing sorter in place
            newSorters[existingIndex] = sorter
        } else {
            // Add new sorter
            newSorters.add(sorter)
        }
        _activeSorters.value = newSorters
    }

    fun removeSorter(sorter: CountrySorter) {
        val newSorters = _activeSorters.value.toMutableList()
        newSorters.removeAll { it.id == sorter.id }
        _activeSorters.value = newSorters
    }

    /**
     * This runs asynchronously. The change appears in uiState only after
     * repository.visitedCountries emits.
     */
    fun toggleCountryVisited(countryCode: String, isVisited: Boolean) {
        viewModelScope.launch {
            repository.updateVisitedStatus(countryCode, isVisited)
        }
    }

    /**
     * A null visitDate is passed to the repository as is.
     */
    fun updateVisitDate(countryCode: String, visitDate: Long?) {
        viewModelScope.launch {
            repository.updateVisitDate(countryCode, visitDate)
        }
    }
}
