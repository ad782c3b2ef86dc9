/*
 * A thin layer over CountryDao. It gets both Flows once, when constructed, and holds them as
 * fields. Each suspend method passes straight through to the matching DAO call.
 */
package de.evdavan.countrycount.data

import kotlinx.coroutines.flow.Flow

class CountryRepository(private val countryDao: CountryDao) {

    val allCountries: Flow<List<Country>> = countryDao.getAllCountries()
    val visitedCountries: Flow<List<Country>> = countryDao.getVisitedCountries()

    suspend fun updateVisitedStatus(countryCode: String, isVisited: Boolean) {
        countryDao.updateVisitedStatus(countryCode, isVisited)
    }

    suspend fun updateVisitDate(countryCode: String, visitDate: Long?) {
        countryDao.updateVisitDate(countryCode, visitDate)
    }

    suspend fun getCountryCount(): Int = countryDao.getCountryCount()
}
