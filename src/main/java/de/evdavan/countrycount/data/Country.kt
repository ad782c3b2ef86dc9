package de.evdavan.countrycount.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The code is the key, so inserting an existing code replaces that row.
 */
@Entity(tableName = "countries")
data class Country(
    @PrimaryKey
    val code: String,
    val name: String,
    val continent: String = "Unknown",
    val isVisited: Boolean = false,
    val visitDate: Long? = null // Timestamp for when the country was visited
)
