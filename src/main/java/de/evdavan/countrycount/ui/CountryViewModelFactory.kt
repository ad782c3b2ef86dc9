/*
 * Lets ViewModelProvider build a CountryViewModel with the given repository. A requested class
 * that is not CountryViewModel or one of its supertypes gets an IllegalArgumentException.
 */
package de.evdavan.countrycount.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.evdavan.countrycount.data.CountryRepository

class CountryViewModelFactory(
    private val repository: CountryRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CountryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CountryViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
