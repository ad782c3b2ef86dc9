/*
 * Room access to the countries table. The two list queries return Flows that emit again whenever
 * the table changes. insertAll replaces any row with the same code. The two UPDATE queries each
 * change one column, and do nothing for an unknown code.
 */
package de.evdavan.countrycount.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CountryDao {
    @Query("SELECT * FROM countries ORDER BY name ASC")
    fun getAllCountries(): Flow<List<Country>>

    @Query("SELECT * FROM countries WHERE isVisited = 1")
    fun getVisitedCountries(): Flow<List<Country>>

    @Query("SELECT COUNT(*) FROM countries")
    suspend fun getCountryCount(): Int

    @Update
    suspend fun update(country: Country)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(countries: List<Country>)

    @Query("UPDATE countries SET isVisited = :isVisited WHERE code = :countryCode")
    suspend fun updateVisitedStatus(countryCode: String, isVisited: Boolean)

    @Query("UPDATE countries SET visitDate = :visitDate WHERE code = :countryCode")
    suspend fun updateVisitDate(countryCode: String, visitDate: Long?)
}
