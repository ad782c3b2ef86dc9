package de.evdavan.countrycount

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import de.evdavan.countrycount.ui.CountryViewModel
import de.evdavan.countrycount.ui.CountryViewModelFactory
import de.evdavan.countrycount.ui.theme.CountryCountTheme

class MainActivity : ComponentActivity() {

    // Create ViewModel using the factory
    private val countryViewModel: CountryViewModel by viewModels {
        // The cast needs this Application class set in the manifest. The factory runs only when
        // the ViewModel is first created, and the same ViewModel outlives configuration changes.
        CountryViewModelFactory((application as CountryCountApplication).repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CountryCountTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    CountryCountApp(viewModel = countryViewModel)
                }
            }
        }
    }
}
