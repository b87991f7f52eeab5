/*
 * Routes the launcher either to language setup or to home, and compares the server's version info
 * against the fixed version 7.5.0 to decide whether to prompt for an update. The update flags and
 * text live in the SavedStateHandle, so they are restored when the ViewModel is recreated.
 * `checking` is a separate, unsaved flow that turns true when no update applies or the fetch
 * fails, and `startChecking` can also set it. `updateEvents` emits once when an update applies; it
 * has no replay, so an emission made while nothing collects is lost.
 */
package tv.tok.visselkobe.ui.activities

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import di.usecase.UseCaseFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.model.UpdateModel
import tv.tok.visselkobe.core.ui.mutableStateOf

class LauncherViewModel(
    savedStateHandle: SavedStateHandle,
    private val useCases: UseCaseFactory,
) : ViewModel() {

    /**
     * Set at the start of checkUpdate, before the fetch, so it is true even when the fetch fails.
     */
    var checkedUpdate by savedStateHandle.mutableStateOf(false)
        private set
    private val mutableChecking = MutableStateFlow(false)
    val checking = mutableChecking.asStateFlow()
    var normalUpdate by savedStateHandle.mutableStateOf(false)
        private set
    var forceUpdate by savedStateHandle.mutableStateOf(false)
        private set
    var updateText by savedStateHandle.mutableStateOf("")
        private set
    private val mutableUpdateEvents = MutableSharedFlow<Unit>()
    val updateEvents = mutableUpdateEvents.asSharedFlow()

    fun checkLanguage(goToLanguageSetting: Runnable, goToHome: Runnable) {
        viewModelScope.launch {
            val storedLanguage = readStoredLanguage()
            val systemLanguage = readSystemLanguage()

            // On first launch nothing is stored, so the system language is saved as the current
            // language before routing.
            if (storedLanguage == null) {
                useCases.getUserLanguageUseCase().setCurrentLanguage(systemLanguage)
            }

            // For example, with no stored language and an English system language, the app goes to
            // language setup; with no stored language and a JP system language, it goes straight
            // to home.
            if (storedLanguage != null || systemLanguage == Language.JP) {
                goToHome.run()
            } else {
                goToLanguageSetting.run()
            }
        }
    }

    fun checkUpdate() {
        viewModelScope.launch {
            checkedUpdate = true
            when (val notify = useCases.getUpdateVersionUseCase().fetchUpdateVersion()) {
                is Notify.Success<UpdateModel> -> {
                    normalUpdate = isNewer(notify.value.latestVersion, "7.5.0")
                    forceUpdate = isNewer(notify.value.forceUpdateVersion, "7.5.0")
                    updateText = notify.value.updateText
                    // If the latest version is "7.6.0" and the force version is "7.0.0", then
                    // normalUpdate is true, forceUpdate is false, checking becomes false and an
                    // event is emitted.
                    mutableChecking.value = !normalUpdate && !forceUpdate

                    if (!checking.value) mutableUpdateEvents.emit(Unit)
                }

                else -> {
                    // Any non-success result skips the prompt and leaves the earlier flags and
                    // text as they were.
                    mutableChecking.value = true
                }
            }
        }
    }

    fun startChecking() {
        mutableChecking.value = true
    }

    /** Compares dotted versions part by part as numbers, so 7.10.0 is newer than 7.5.0. */
    private fun isNewer(version: String, than: String): Boolean {
        // Parts that are not numbers count as 0, and a missing part also counts as 0, so "7.5" and
        // "7.5.0" compare equal.
        val parts = version.split('.').map { it.toIntOrNull() ?: 0 }
        val base = than.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(parts.size, base.size)) {
            val diff = parts.getOrElse(i) { 0 } - base.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        // Equal versions are not newer.
        return false
    }

    private suspend fun readStoredLanguage(): Language? {
        return useCases.getCurrentLanguageUseCase()()
    }

    private fun readSystemLanguage(): Language {
        return useCases.getSystemUseCase().getSystemLanguage()
    }
}
