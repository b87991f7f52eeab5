/*
 * Builds the use-case factory from the six repositories the graph supplies, as a static provider
 * method that Java callers of the graph can reach directly.
 */
package di

import di.usecase.UseCaseFactory
import repository.AppRepository2
import repository.GatewayApiRepository
import repository.LanguageRepository
import repository.LicenseRepository
import repository.SystemRepository
import repository.UserDataRepository

/**
 * The arguments reach UseCaseFactory in its own order, with systemRepo before userDataRepo, not in
 * this method's parameter order.
 */
object UseCaseModule {

    /**
     * Takes the repositories in the graph's order and hands each to its own slot of the factory.
     */
    @JvmStatic
    fun provideUseCaseFactory(
        licenseRepo: LicenseRepository,
        userDataRepo: UserDataRepository,
        systemRepo: SystemRepository,
        languageRepo: LanguageRepository,
        appRepo: AppRepository2,
        gatewayApiRepo: GatewayApiRepository,
    ): UseCaseFactory = UseCaseFactory(licenseRepo, systemRepo, userDataRepo, languageRepo, appRepo, gatewayApiRepo)
}
