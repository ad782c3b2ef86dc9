/*
 * Holds the two possible sort orders, ascending or descending.
 */
package de.evdavan.countrycount.ui

enum class SortDirection {
    ASCENDING,
    DESCENDING
}
