/*
 * Holds a currency's name and abbreviation as plain strings.
 */
package de.evdavan.countrycount.data

data class CurrencyRaw(
    val name: String,
    val abbreviation: String
)
