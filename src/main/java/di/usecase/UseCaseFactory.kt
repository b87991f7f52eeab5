package di.usecase

import repository.AppRepository2
import repository.GatewayApiRepository
import repository.LanguageRepository
import repository.LicenseRepository
import repository.SystemRepository
import repository.UserDataRepository

import tv.tok.visselkobe.core.usecase.config.AppConfigUseCase
import tv.tok.visselkobe.core.usecase.language.GetCurrentLanguageFlowUsecase
import tv.tok.visselkobe.core.usecase.language.GetCurrentLanguageUsecase
import tv.tok.visselkobe.core.usecase.language.GetLanguageMapUsecase
import tv.tok.visselkobe.core.usecase.language.GetSystemLanguageUsecase
import tv.tok.visselkobe.core.usecase.language.SetCurrentLanguageUsecase
import tv.tok.visselkobe.core.usecase.language.SetSystemLanguageUsecase
import tv.tok.visselkobe.core.usecase.launcher.GetUpdateVersionUseCase
import tv.tok.visselkobe.core.usecase.license.LicenseUseCase
import tv.tok.visselkobe.core.usecase.mypage.GetMatchDayEventUseCase
import tv.tok.visselkobe.core.usecase.stamp.GetAttendanceLogsUseCase

/**
 * Factory for creating UseCase instances by injecting various repositories.
 *
 * @property licenseRepo Repository for license management.
 * @property systemRepo Repository for system-level settings (e.g., languages).
 * @property visselUserDataRepo Repository for user data such as the current language.
 * @property languageRepo Repository for language maps.
 * @property appRepo Repository for app config and launcher data.
 * @property gatewayApiRepo Repository for gateway APIs.
 */
class UseCaseFactory(
    private val licenseRepo: LicenseRepository,
    private val systemRepo: SystemRepository,
    private val visselUserDataRepo: UserDataRepository,
    private val languageRepo: LanguageRepository,
    private val appRepo: AppRepository2,
    private val gatewayApiRepo: GatewayApiRepository,
) {
    /**
     * Creates a [tv.tok.visselkobe.core.usecase.stamp.GetAttendanceLogsUseCase] to retrieve attendance logs.
     *
     * @return A new instance of [tv.tok.visselkobe.core.usecase.stamp.GetAttendanceLogsUseCase].
     */
    fun getAttendanceLogsUseCase(): GetAttendanceLogsUseCase =
        GetAttendanceLogsUseCase(gatewayApiRepo)

    /**
     * Creates a [GetCurrentLanguageFlowUsecase] to retrieve the current language as a Flow.
     *
     * @return A new instance of [GetCurrentLanguageFlowUsecase].
     */
    fun getCurrentLanguageFlowUseCase(): GetCurrentLanguageFlowUsecase =
        GetCurrentLanguageFlowUsecase(visselUserDataRepo)

    /**
     * Creates a [GetCurrentLanguageUsecase] to retrieve the current language.
     *
     * @return A new instance of [GetCurrentLanguageUsecase].
     */
    fun getCurrentLanguageUseCase(): GetCurrentLanguageUsecase =
        GetCurrentLanguageUsecase(visselUserDataRepo)

    /**
     * Creates a [GetLanguageMapUsecase] to retrieve the language map.
     *
     * @return A new instance of [GetLanguageMapUsecase].
     */
    fun getLanguageUseCase(): GetLanguageMapUsecase = GetLanguageMapUsecase(languageRepo)

    /**
     * Creates a [AppConfigUseCase] to retrieve app configuration.
     *
     * @return A new instance of [AppConfigUseCase].
     */
    fun getAppConfigUseCase(): AppConfigUseCase = AppConfigUseCase(appRepo)

    /**
     * Creates a [GetMatchDayEventUseCase] to retrieve match day event.
     *
     * @return A new instance of [GetMatchDayEventUseCase].
     */
    fun getMatchDayEventUseCase(): GetMatchDayEventUseCase = GetMatchDayEventUseCase(appRepo)

    /**
     * Creates a [GetSystemLanguageUsecase] to retrieve the system language.
     *
     * @return A new instance of [GetSystemLanguageUsecase].
     */
    fun getSystemUseCase(): GetSystemLanguageUsecase = GetSystemLanguageUsecase(systemRepo)

    /**
     * Creates a [GetUpdateVersionUseCase] to retrieve the Update version.
     *
     * @return A new instance of [GetUpdateVersionUseCase].
     */
    fun getUpdateVersionUseCase(): GetUpdateVersionUseCase = GetUpdateVersionUseCase(appRepo)

    /**
     * Creates a [LicenseUseCase] for license handling.
     *
     * @return A new instance of [LicenseUseCase].
     */
    fun getLicenseUseCase(): LicenseUseCase = LicenseUseCase(licenseRepo)

    /**
     * Creates a [SetCurrentLanguageUsecase] to update the current language.
     *
     * @return A new instance of [SetCurrentLanguageUsecase].
     */
    fun getUserLanguageUseCase(): SetCurrentLanguageUsecase =
        SetCurrentLanguageUsecase(visselUserDataRepo)

    /**
     * Creates a [SetSystemLanguageUsecase] to update the system language.
     *
     * @return A new instance of [SetSystemLanguageUsecase].
     */
    fun getSystemLanguageUseCase(): SetSystemLanguageUsecase = SetSystemLanguageUsecase(systemRepo)
}
