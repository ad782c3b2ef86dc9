package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

import java.util.Comparator

/**
 * Interface for sorting countries.
 */
interface CountrySorter {
    val id: String
    val name: String
    val description: String
    /**
     * Declared var, so the order can change on the same sorter instance.
     */
    var direction: SortDirection
    
    /**
     * Returns the comparator for sorting countries.
     */
    fun getComparator(): Comparator<Country>
    
    /**
     * Returns the rank of a country.
     */
    fun getRank(country: Country): Int
    
    /**
     * Returns the ordered list of country codes for this sorter.
     */
    fun getOrdering(): List<String>
}
