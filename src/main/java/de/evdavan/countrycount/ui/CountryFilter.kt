/*
 * Each filter exposes an id, display name and description, and decides per country whether it
 * stays.
 */
package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

/**
 * Interface for filtering countries.
 */
interface CountryFilter {
    val id: String
    val name: String
    val description: String
    fun matches(country: Country): Boolean
}
