/*
 * Matches countries whose visited flag equals showVisited, so true keeps visited countries and
 * false keeps unvisited ones.
 */
package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

class VisitedFilter(
    val showVisited: Boolean
) : CountryFilter {

    override val id = "visited"
    override val name = "Status"
    /**
     * Fixed at construction, since showVisited cannot change.
     */
    override val description = if (showVisited) "Show Visited" else "Show Unvisited"

    override fun matches(country: Country): Boolean {
        val isVisited = country.isVisited
        return if (showVisited) {
            isVisited
        } else {
            !isVisited
        }
    }
}
