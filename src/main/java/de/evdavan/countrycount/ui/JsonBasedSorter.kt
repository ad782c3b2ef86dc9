/*
 * Turns a JSON asset of ordered country codes into a sorter. The file is read once, on first use
 * of the description, ordering labels, rank or comparator, and is cached as a triple. Ranks are
 * one-based list positions. The comparator reads the mutable direction on every comparison, and
 * unranked countries always sort last. Any read or parse failure yields an error description and
 * no rankings.
 */
package de.evdavan.countrycount.ui

import android.content.Context
import de.evdavan.countrycount.data.Country
import org.json.JSONObject

/**
 * Abstract base class for JSON-based sorters.
 * 
 * Loads ranking data from JSON files with structure:
 * - description: String
 * - ordering: Array<String> (2 elements: ascending, descending)
 * - rankings: Array<String> (ordered list of country codes)
 */
abstract class JsonBasedSorter(
    private val context: Context,
    override val id: String,
    override val name: String,
    private val jsonFileName: String,
) : CountrySorter {
    
    /**
     * Mutable and read by the comparator on every compare, so changing it also changes comparators
     * already handed out; it is part of equals and hashCode too.
     */
    override var direction: SortDirection = SortDirection.ASCENDING
    
    private val data: Triple<String, List<String>, Map<String, Int>> by lazy {
        try {
            val inputStream = context.assets.open(jsonFileName)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(jsonString)
            
            val description = json.getString("description")
            
            // Parse ordering array if present
            val ordering = json.optJSONArray("ordering")?.let { arr ->
                if (arr.length() >= 2) {
                    listOf(arr.getString(0), arr.getString(1))
                } else {
                    listOf("Ascending", "Descending")
                }
            } ?: listOf("Ascending", "Descending")
            
            val rankingsArray = json.getJSONArray("rankings")
            val rankings = mutableMapOf<String, Int>()
            
            for (i in 0 until rankingsArray.length()) {
                val code = rankingsArray.getString(i)
                // Position i gets rank i + 1, so the third code gets rank 3; a code listed twice
                // keeps its later position.
                rankings[code] = i + 1
            }
            
            Triple(description, ordering, rankings)
        } catch (e: Exception) {
            // A missing asset, bad JSON or absent description or rankings key ends here; with the
            // empty map every country ranks Int.MAX_VALUE.
            Triple(
                "Error loading $name data: ${e.message}",
                listOf("Ascending", "Descending"),
                emptyMap()
            )
        }
    }
    
    override val description: String get() = data.first
    
    override fun getOrdering(): List<String> = data.second
    
    // Countries without ranking data get Int.MAX_VALUE
    override fun getRank(country: Country): Int {
        return data.third[country.code] ?: Int.MAX_VALUE
    }
    
    override fun getComparator(): Comparator<Country> = Comparator { c1, c2 ->
        val rank1 = getRank(c1)
        val rank2 = getRank(c2)
        
        // Countries without data go to the end
        if (rank1 == Int.MAX_VALUE && rank2 == Int.MAX_VALUE) {
            // Unranked countries stay after ranked ones in both directions, because only the
            // ranked branch looks at direction.
            0
        } else if (rank1 == Int.MAX_VALUE) {
            1 // rank2 comes first
        } else if (rank2 == Int.MAX_VALUE) {
            -1 // rank1 comes first
        } else {
            // Apply direction
            if (direction == SortDirection.ASCENDING) {
                rank1.compareTo(rank2)
            } else {
                rank2.compareTo(rank1)
            }
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsonBasedSorter) return false
        // Name, file and context are ignored, so two sorters with the same id and direction are
        // equal.
        return id == other.id && direction == other.direction
    }
    
    override fun hashCode(): Int {
        return id.hashCode() * 31 + direction.hashCode()
    }
}
