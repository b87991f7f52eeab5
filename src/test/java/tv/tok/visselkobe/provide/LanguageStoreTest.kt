package tv.tok.visselkobe.provide

import androidx.datastore.dataStoreFile
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.tok.visselkobe.core.datastore.di.DataStoreFactory
import tv.tok.visselkobe.core.datastore.di.UserPreferencesSerializer
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.provide.datasource.VisselPreferencesDataSourceImpl
import tv.tok.visselkobe.provide.repository.UserPreferencesRepoImpl
import tv.tok.visselkobe.core.usecase.language.GetCurrentLanguageUsecase
import tv.tok.visselkobe.core.usecase.language.SetCurrentLanguageUsecase

@RunWith(RobolectricTestRunner::class)
class LanguageStoreTest {

    @Test
    fun chosenLanguageIsStoredInThePreferencesFileAndReadBack() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The store, data source and repository as the app graph builds them (DaggerAppComponent).
        val store = DataStoreFactory.createDataStore(context, UserPreferencesSerializer())
        val repo = UserPreferencesRepoImpl(VisselPreferencesDataSourceImpl(store))

        assertNull(GetCurrentLanguageUsecase(repo)())
        SetCurrentLanguageUsecase(repo).setCurrentLanguage(Language.EN)
        assertEquals(Language.EN, GetCurrentLanguageUsecase(repo)())

        val file = context.dataStoreFile("user_preferences.pb")
        assertEquals("EN", file.inputStream().use { UserPreferencesSerializer().readFrom(it) }.languageCode)
    }
}
