/*
 * Models list entries as continent headers or country rows, each giving a key and content type for
 * list rendering.
 */
package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

/**
 * Items shown in the country list UI.
 */
sealed interface CountryListUiItem {
    val key: Any
    val contentType: Any

    data class Header(val continent: String) : CountryListUiItem {
        /**
         * The header_ prefix keeps header keys apart from country-code row keys.
         */
        override val key: String = "header_$continent"
        override val contentType: String = "header"
    }

    data class CountryRow(
        val country: Country, 
        val flagEmoji: String,
        val ranking: Int? = null
    ) : CountryListUiItem {
        override val key: String = country.code
        override val contentType: String = "country"
    }
}
