/*
 * Holds the country screen's state: all countries, the visited set, search text, and active
 * filters and sorters, plus the filtered and explore lists.
 */
package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

data class CountryUiState(
    val countries: List<Country> = emptyList(),
    val visitedCountries: Set<String> = emptySet(),
    val searchQuery: String = "",
    val filteredCountries: List<Country> = emptyList(),
    val activeFilters: List<CountryFilter> = emptyList(),
    val activeSorters: List<CountrySorter> = emptyList(),
    val exploreCountries: List<Country> = emptyList(),
)
