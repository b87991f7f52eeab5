/*
 * Builds and wires the app's object graph in nested levels: an application component, a retained
 * component per builder call, and activity, fragment and view-model components beneath it.
 * AppComponentBuilder.build creates AppComponentImpl. Its DoubleCheck-wrapped SwitchingProviders
 * create each app-wide object on the first get() and return that same instance afterwards. Each
 * lower level keeps references to the levels above it and reads their providers directly. As a
 * result, MainApplication, MyPageActivity, the three fragments and the view models share one
 * UseCaseFactory, and those that take a language mapper share one AppLanguageMapperImpl. Each
 * builder must receive its required input before build(), or build() throws IllegalStateException.
 */
package tv.tok.visselkobe;

import android.app.Activity;

import androidx.datastore.core.DataStore;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.squareup.moshi.Moshi;

import app.competitions.CompetitionsFragment;
import app.competitions.CompetitionsInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import app.inject.ApplicationModule;
import app.inject.ContextProvider;

import di.UseCaseModule;

import hilt.CreationExtrasHolder;
import hilt.ViewModelComponentFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.match.MatchAreaFragment;
import app.match.MatchAreaInjections;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import proto.UserPreferences;

import core.provider.ApiConfigProvider;
import core.provider.CoroutineModule;
import core.provider.DispatcherProvider;
import provider.MoshiFactory;
import core.provider.MoshiProvider;

import retained.RetainedLifecycle;

import retrofit2.Retrofit;

import savedstate.SavedStateHandleHolder;
import savedstate.SavedStateHandleProvider;

import di.services.AppLanguageServiceFactory;
import di.services.AppServiceFactory;
import di.services.GatewayApiServiceFactory;
import di.services.ServiceModule;

import tv.tok.visselkobe.core.datastore.di.DataStoreFactory;
import tv.tok.visselkobe.core.datastore.di.UserPreferencesSerializer;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.core.ui.AppLanguageMapperImpl;
import tv.tok.visselkobe.core.ui.SavedStateStore;
import tv.tok.visselkobe.feature.bridge.ComposeBridgeActivity;
import tv.tok.visselkobe.feature.bridge.VisselAppSetters;
import tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModel;
import tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModelProvider;
import tv.tok.visselkobe.feature.license.ui.screen.license.LicenseViewModel;
import tv.tok.visselkobe.feature.license.ui.screen.license.LicenseViewModelProvider;
import tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingViewModel;
import tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingViewModelProvider;
import tv.tok.visselkobe.feature.stadium.StadiumViewModel;
import tv.tok.visselkobe.feature.stadium.StadiumViewModelProvider;
import tv.tok.visselkobe.provide.datasource.AboutLibrariesDataSourceImpl;
import tv.tok.visselkobe.provide.datasource.AppLanguageDataSourceImpl;
import tv.tok.visselkobe.provide.datasource.AppServiceDataSourceImpl;
import tv.tok.visselkobe.provide.datasource.GatewayApiDataSourceImpl;
import tv.tok.visselkobe.provide.datasource.VisselPreferencesDataSourceImpl;
import tv.tok.visselkobe.provide.datasource.api.AppLanguageService;
import tv.tok.visselkobe.provide.datasource.api.AppService;
import tv.tok.visselkobe.provide.datasource.api.GatewayApiService;
import tv.tok.visselkobe.provide.repository.AppLanguageRepoImpl;
import tv.tok.visselkobe.provide.repository.AppRepoImpl;
import tv.tok.visselkobe.provide.repository.GatewayApiRepoImpl;
import tv.tok.visselkobe.provide.repository.LicenseRepoImpl;
import tv.tok.visselkobe.provide.repository.LocaleLanguageSource;
import tv.tok.visselkobe.provide.repository.UserPreferencesRepoImpl;
import tv.tok.visselkobe.remote.di.AppNetworkModule;
import tv.tok.visselkobe.remote.di.OkHttpClientFactory;
import tv.tok.visselkobe.remote.di.RetrofitClientFactory;
import tv.tok.visselkobe.remote.di.RetrofitMoshiFactory;
import tv.tok.visselkobe.ui.activities.LauncherActivity;
import tv.tok.visselkobe.ui.activities.LauncherViewModel;
import tv.tok.visselkobe.ui.activities.MainActivity;
import tv.tok.visselkobe.ui.activities.MainViewModel;
import tv.tok.visselkobe.ui.activities.MainViewModelClassProvider;
import tv.tok.visselkobe.ui.activities.MainViewModelKeys;
import tv.tok.visselkobe.ui.activities.MatchActivity;
import tv.tok.visselkobe.ui.activities.mypage.MyPageActivity;
import tv.tok.visselkobe.ui.activities.mypage.MyPageInjection;
import tv.tok.visselkobe.ui.fragments.home.FragmentAccessors;
import tv.tok.visselkobe.ui.fragments.home.HomeFragment;

import di.usecase.UseCaseFactory;

public final class DaggerAppComponent {

    /**
     * Each call returns a new builder. Building twice gives two independent graphs, each with its
     * own app-wide instances, network clients and DataStore.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {

        /**
         * These three modules are optional, and no method in this builder sets them, so build()
         * always fills them with new instances. Only applicationModule must be supplied.
         */
        private AppNetworkModule networkModule;

        private ServiceModule serviceModule;

        private MoshiProvider jsonModule;

        private ApplicationModule applicationModule;

        private AppComponentBuilder() {
        }

        public AppComponentBuilder setApplicationModule(
                final ApplicationModule applicationModule) {
            // checkNotNull rejects null here, so a null module fails at this call instead of at
            // build(). The method returns this so calls can be chained.
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        /**
         * First fills in the optional modules. Then checkBuilderRequirement throws
         * IllegalStateException if setApplicationModule was never called. The component is
         * constructed last, so its constructor always receives four non-null modules.
         */
        public BaseInjectableService build() {
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            if (networkModule == null) {
                this.networkModule = new AppNetworkModule();
            }
            Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
            if (jsonModule == null) {
                this.jsonModule = new MoshiProvider();
            }
            return new AppComponentImpl(serviceModule, networkModule, applicationModule, jsonModule);
        }
    }

    /**
     * The root of the graph. It holds the four modules and the cached app-wide providers, and
     * every lower component keeps a reference to it.
     */
    private static final class AppComponentImpl extends BaseInjectableService {

        private final ApplicationModule applicationModule;

        private final ServiceModule serviceModule;

        private final AppNetworkModule networkModule;

        /**
         * Passed to child builders. The field initializer sets it before the constructor body
         * runs, so it is ready when initialize() and getBuilder() use it.
         */
        private final AppComponentImpl self = this;

        private final MoshiProvider jsonModule;

        /**
         * Each provider field below is assigned once in initialize() and only read afterwards.
         */
        private Provider<CoroutineScope> appScopeProvider;

        private Provider<DataStore<UserPreferences>> dataStoreProvider;

        private Provider<UseCaseFactory> appUseCasesProvider;

        private Provider<Moshi> moshiProvider;

        private Provider<OkHttpClient> okHttpProvider;

        private Provider<Retrofit> retrofitProvider;

        private Provider<AppLanguageService> appLanguageServiceProvider;

        private Provider<AppService> appServiceProvider;

        private Provider<GatewayApiService> gatewayApiServiceProvider;

        private Provider<Retrofit> gatewayRetrofitProvider;

        private Provider<AppLanguageMapperImpl> appLanguageMapperProvider;

        /**
         * Wraps every SwitchingProvider in DoubleCheck, which caches the first get() result, so
         * each id yields one instance per component. Fields are assigned after the ones they read:
         * OkHttp (5) and Moshi (6) come before Retrofit (4), which comes before service (3), and
         * use cases (1) and the mapper (10) come last. Each lookup happens inside get(), not here,
         * so nothing is created while this method runs.
         */
        private void initialize(final ServiceModule serviceModuleParam, final AppNetworkModule networkModuleParam, final ApplicationModule applicationModuleParam, final MoshiProvider jsonModuleParam) {
            this.appScopeProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 0));
            this.dataStoreProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 2));
            this.okHttpProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 5));
            this.moshiProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 6));
            this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 4));
            this.appLanguageServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 3));
            this.gatewayRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 8));
            this.appServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 7));
            this.gatewayApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 9));
            this.appUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 1));
            this.appLanguageMapperProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 10));
        }

        @CanIgnoreReturnValue
        private MainApplication injectMainApplication(final MainApplication mainApplicationParam) {
            // Because the mapper (id 10) is itself built from appScopeProvider and
            // appUseCasesProvider, the scope and factory set here are the same instances the
            // mapper holds. The three setters can therefore run in any order.
            VisselAppSetters.setAppScope(mainApplicationParam, appScopeProvider.get());
            VisselAppSetters.setUsecaseProvider(mainApplicationParam, appUseCasesProvider.get());
            VisselAppSetters.setMapper(mainApplicationParam, appLanguageMapperProvider.get());
            return mainApplicationParam;
        }

        @Override
        public Set<Boolean> getFlags() {
            // No flag values are bound, so callers always get an empty set.
            return Collections.emptySet();
        }

        @Override
        public ActivityRetainedComponentBuilder getBuilder() {
            // Each call starts a new retained component tied to this app component. The
            // RetainedLifecycle cached inside it is therefore one per retained component, not one
            // for the whole app.
            return new ActivityRetainedComponentBuilder(self);
        }

        // Creates the application-scoped binding selected by switchId.
        private static final class SwitchingProvider<T> implements Provider<T> {

            private final AppComponentImpl componentImpl;

            /**
             * Selects which case get() runs. initialize() creates only ids 0 to 10, and any other
             * value makes get() throw AssertionError.
             */
            private final int switchId;

            SwitchingProvider(final AppComponentImpl componentImplParam, final int switchIdParam) {
                this.componentImpl = componentImplParam;
                this.switchId = switchIdParam;
            }

            @Override
            public T get() {
                // Each case reads its dependencies through the component's cached providers. The
                // unchecked cast to T is correct only because each id is stored in the field whose
                // type matches what that case returns.
                switch (switchId) {
                    case 0: {
                        // Id 0 is the app coroutine scope. It is shared by injectMainApplication
                        // and by the language mapper of id 10.
                        return (T) DispatcherProvider.provideAppScope(CoroutineModule.provideDefaultDispatcher());
                    }
                    case 1: {
                        // Id 1 is the only place the six repositories are built. Each get*Repo
                        // call creates a new repository and data source, but DoubleCheck runs this
                        // case once, so one set exists per component. Building this case first
                        // forces ids 2, 3, 7 and 9, and through them the DataStore, both Retrofit
                        // clients, OkHttp and Moshi.
                        return (T) UseCaseModule.provideUseCaseFactory(
                                AppComponentImpl.getLicenseRepo(componentImpl), AppComponentImpl.getVisselPreferencesRepo(componentImpl), AppComponentImpl.getResourceRepo(componentImpl), AppComponentImpl.getAppLanguageRepo(componentImpl), AppComponentImpl.getAppRepo(componentImpl), AppComponentImpl.getGatewayApiRepo(componentImpl));
                    }
                    case 2: {
                        // Id 2 builds the DataStore on the application module's context. Because
                        // it is cached, every preferences data source created by the component
                        // wraps the same DataStore instance.
                        return (T) DataStoreFactory.createDataStore(ContextProvider.provideContext(AppComponentImpl.getApplicationModule(componentImpl)), new UserPreferencesSerializer());
                    }
                    case 3: {
                        // Id 3 uses the Moshi-backed Retrofit of id 4, unlike ids 7 and 9, which
                        // use id 8.
                        return (T) AppLanguageServiceFactory.provideAppLanguageService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getRetrofitProvider(componentImpl).get());
                    }
                    case 4: {
                        // Id 4 builds a Retrofit from the network module with the shared OkHttp
                        // client (id 5) and Moshi (id 6).
                        return (T) RetrofitMoshiFactory.provideRetrofit(AppComponentImpl.getNetworkModule(componentImpl), (OkHttpClient) AppComponentImpl.getOkHttpProvider(componentImpl).get(), (Moshi) AppComponentImpl.getMoshiProvider(componentImpl).get());
                    }
                    case 5: {
                        // Id 5 is a single OkHttpClient per component, shared by both Retrofit
                        // builders (ids 4 and 8).
                        return (T) OkHttpClientFactory.provideOkHttpClient(AppComponentImpl.getNetworkModule(componentImpl));
                    }
                    case 6: {
                        // Id 6 builds Moshi from the json module. Only id 4 reads it.
                        return (T) MoshiFactory.provideMoshi(AppComponentImpl.getJsonModule(componentImpl));
                    }
                    case 7: {
                        // Ids 7 and 9 both use the one Retrofit of id 8, so AppService and
                        // GatewayApiService share that client.
                        return (T) AppServiceFactory.provideAppService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getGatewayRetrofitProvider(componentImpl).get());
                    }
                    case 8: {
                        // Id 8 builds a Retrofit from the network module and OkHttp only;
                        // RetrofitClientFactory receives no Moshi instance.
                        return (T) RetrofitClientFactory.provideRetrofit(AppComponentImpl.getNetworkModule(componentImpl), (OkHttpClient) AppComponentImpl.getOkHttpProvider(componentImpl).get());
                    }
                    case 9: {
                        return (T) GatewayApiServiceFactory.provideGatewayApiService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getGatewayRetrofitProvider(componentImpl).get());
                    }
                    case 10: {
                        // Id 10 builds the mapper from the cached scope (id 0) and use cases (id
                        // 1). Requesting the mapper first therefore builds the whole repository
                        // chain of id 1.
                        return (T) new AppLanguageMapperImpl((CoroutineScope) AppComponentImpl.getAppScopeProvider(componentImpl).get(), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    default: {
                        // Reached only for an id outside 0 to 10.
                        throw new AssertionError(switchId);
                    }
                }
            }
        }

        /**
         * These static accessors let the nested SwitchingProvider read the component's modules and
         * providers. The Provider-typed accessors return raw types, so callers cast the result of
         * get().
         */
        static ServiceModule getServiceModule(final AppComponentImpl instance) {
            return instance.serviceModule;
        }

        static Provider getAppLanguageMapperProvider(final AppComponentImpl instance) {
            return instance.appLanguageMapperProvider;
        }

        static AppNetworkModule getNetworkModule(final AppComponentImpl instance) {
            return instance.networkModule;
        }

        static ApplicationModule getApplicationModule(final AppComponentImpl instance) {
            return instance.applicationModule;
        }

        static MoshiProvider getJsonModule(final AppComponentImpl instance) {
            return instance.jsonModule;
        }

        static Provider getAppScopeProvider(final AppComponentImpl instance) {
            return instance.appScopeProvider;
        }

        static Provider getMoshiProvider(final AppComponentImpl instance) {
            return instance.moshiProvider;
        }

        static Provider getOkHttpProvider(final AppComponentImpl instance) {
            return instance.okHttpProvider;
        }

        static Provider getRetrofitProvider(final AppComponentImpl instance) {
            return instance.retrofitProvider;
        }

        static Provider getGatewayRetrofitProvider(final AppComponentImpl instance) {
            return instance.gatewayRetrofitProvider;
        }

        static Provider getAppUseCasesProvider(final AppComponentImpl instance) {
            return instance.appUseCasesProvider;
        }

        /**
         * Each repository accessor builds a new instance on every call. In this code only id 1
         * calls them, and that case runs once.
         */
        static AppLanguageRepoImpl getAppLanguageRepo(final AppComponentImpl instance) {
            return instance.createAppLanguageRepo();
        }

        static AppRepoImpl getAppRepo(final AppComponentImpl instance) {
            return instance.createAppRepo();
        }

        static GatewayApiRepoImpl getGatewayApiRepo(final AppComponentImpl instance) {
            return instance.createGatewayApiRepo();
        }

        static LicenseRepoImpl getLicenseRepo(final AppComponentImpl instance) {
            return instance.createLicenseRepository();
        }

        static LocaleLanguageSource getResourceRepo(final AppComponentImpl instance) {
            return instance.createResourceRepository();
        }

        static UserPreferencesRepoImpl getVisselPreferencesRepo(final AppComponentImpl instance) {
            return instance.createVisselPreferencesRepository();
        }

        /**
         * The data-source factories read the cached providers, so every new data source wraps the
         * same service, DataStore or context.
         */
        private AboutLibrariesDataSourceImpl createLicenseDataSource() {
            return new AboutLibrariesDataSourceImpl(ContextProvider.provideContext(applicationModule));
        }

        private AppServiceDataSourceImpl createAppRemoteDataSource() {
            return new AppServiceDataSourceImpl(appServiceProvider.get());
        }

        private AppLanguageDataSourceImpl createAppLanguageRemoteDataSource() {
            return new AppLanguageDataSourceImpl(appLanguageServiceProvider.get());
        }

        private VisselPreferencesDataSourceImpl createVisselPreferencesDataSource() {
            return new VisselPreferencesDataSourceImpl(dataStoreProvider.get());
        }

        private AppLanguageRepoImpl createAppLanguageRepo() {
            return new AppLanguageRepoImpl(createAppLanguageRemoteDataSource());
        }

        private AppRepoImpl createAppRepo() {
            return new AppRepoImpl(createAppRemoteDataSource());
        }

        private LicenseRepoImpl createLicenseRepository() {
            return new LicenseRepoImpl(createLicenseDataSource());
        }

        private LocaleLanguageSource createResourceRepository() {
            return new LocaleLanguageSource(ContextProvider.provideContext(applicationModule));
        }

        private UserPreferencesRepoImpl createVisselPreferencesRepository() {
            return new UserPreferencesRepoImpl(createVisselPreferencesDataSource());
        }

        private GatewayApiRepoImpl createGatewayApiRepo() {
            return new GatewayApiRepoImpl(createGatewayApiDataSource());
        }

        private GatewayApiDataSourceImpl createGatewayApiDataSource() {
            // Besides the cached gateway service, this data source takes the IO dispatcher from
            // ApiConfigProvider on each call rather than from a cached provider.
            return new GatewayApiDataSourceImpl(gatewayApiServiceProvider.get(), ApiConfigProvider.provideIoDispatcher());
        }

        @Override
        public void inject(final MainApplication application) {
            injectMainApplication(application);
        }

        /**
         * Stores the modules before calling initialize(), so the providers created there find
         * every module set when first asked.
         */
        private AppComponentImpl(final ServiceModule serviceModuleParam, final AppNetworkModule networkModuleParam, final ApplicationModule applicationModuleParam, final MoshiProvider jsonModuleParam) {
            this.applicationModule = applicationModuleParam;
            this.serviceModule = serviceModuleParam;
            this.networkModule = networkModuleParam;
            this.jsonModule = jsonModuleParam;
            initialize(serviceModuleParam, networkModuleParam, applicationModuleParam, jsonModuleParam);
        }
    }

    /**
     * Builds one retained component; extrasHolder() must be called before build().
     */
    private static final class ActivityRetainedComponentBuilder implements builders.ActivityRetainedComponentBuilder {

        private final AppComponentImpl componentImpl;

        private CreationExtrasHolder module;

        private ActivityRetainedComponentBuilder(final AppComponentImpl componentImplParam) {
            this.componentImpl = componentImplParam;
        }

        @Override
        public BaseCoordinator build() {
            // Throws IllegalStateException if extrasHolder() was never called.
            Preconditions.checkBuilderRequirement(module, CreationExtrasHolder.class);
            return new ActivityRetainedComponentImpl(componentImpl, module);
        }

        @Override
        public ActivityRetainedComponentBuilder extrasHolder(final CreationExtrasHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * Sits between the app component and each activity component. Its only binding of its own is
     * the cached RetainedLifecycle.
     */
    private static final class ActivityRetainedComponentImpl extends BaseCoordinator {

        private final ActivityRetainedComponentImpl self = this;

        private Provider<RetainedLifecycle> retainedLifecycleProvider;

        private final AppComponentImpl componentImpl;

        /**
         * componentImpl is assigned before initialize() because the SwitchingProvider created
         * there keeps a reference to it.
         */
        private ActivityRetainedComponentImpl(final AppComponentImpl componentImplParam, final CreationExtrasHolder moduleParam) {
            this.componentImpl = componentImplParam;
            initialize(moduleParam);
        }

        private void initialize(final CreationExtrasHolder module) {
            // DoubleCheck caches the result, so repeated getRetainedLifecycle() calls on one
            // retained component return the same object.
            this.retainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, self, 0));
        }

        @Override
        public RetainedLifecycle getRetainedLifecycle() {
            return retainedLifecycleProvider.get();
        }

        @Override
        public ActivityComponentBuilder getActivityComponentBuilder() {
            // Each call builds a new activity builder that shares this retained component and the
            // app component.
            return new ActivityComponentBuilder(componentImpl, self);
        }

        private static final class SwitchingProvider<T> implements Provider<T> {

            private final AppComponentImpl componentImpl;

            private final ActivityRetainedComponentImpl retainedComponentImpl;

            private final int switchId;

            SwitchingProvider(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedComponentImplParam, final int switchIdParam) {
                this.componentImpl = componentImplParam;
                this.retainedComponentImpl = retainedComponentImplParam;
                this.switchId = switchIdParam;
            }

            @Override
            public T get() {
                switch (switchId) {
                    case 0: {
                        return (T) ViewModelComponentFactory.provideComponentBuilder();
                    }
                    default: {
                        throw new AssertionError(switchId);
                    }
                }
            }
        }
    }

    /**
     * Collects the activity. activity() rejects null, and build() throws IllegalStateException without an
     * activity.
     */
    private static final class ActivityComponentBuilder implements builders.ActivityComponentBuilder {

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private Activity activity;

        private ActivityComponentBuilder(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
        }

        @Override
        public ActivityComponentBuilder activity(final Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public BaseActivity build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(componentImpl, retainedImpl, activity);
        }
    }

    /**
     * Serves one activity. It injects MyPageActivity, builds fragment components and hands out the
     * view-model factory.
     */
    private static final class ActivityComponentImpl extends BaseActivity {

        private final ActivityComponentImpl self = this;

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private ActivityComponentImpl(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam, final Activity activity) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
        }

        @Override
        public Set<String> getViewModelKeys() {
            // Builds a new six-entry set of view-model keys on each call from the providers'
            // class-name helpers. getHiltViewModelFactory pairs this set with a new
            // ViewModelComponentBuilder.
            return SetBuilder.<String>newSetBuilder(6).add(LanguageSettingViewModelProvider.provideViewModelClassName()).add(MainViewModelKeys.name()).add(LibrariesViewModelProvider.provideViewModelClassName()).add(LicenseViewModelProvider.provideViewModelClassName()).add(MainViewModelClassProvider.getClassName()).add(StadiumViewModelProvider.provideViewModelClassName()).build();
        }

        @Override
        public builders.ViewModelComponentBuilder viewModelComponentBuilder() {
            // Returns a new builder on each call. That builder still needs savedStateHandle and
            // viewModelLifecycle before build().
            return new ViewModelComponentBuilder(componentImpl, retainedImpl);
        }

        /**
         * LauncherActivity, MainActivity, MatchActivity and ComposeBridgeActivity receive no
         * members from this component, since their inject methods are empty.
         */
        @Override
        public void inject(final LauncherActivity activity) {
        }

        @Override
        public void inject(final MyPageActivity instance) {
            injectMyPageDependencies(instance);
        }

        @Override
        public void injectInto(final MainActivity activity) {
        }

        @Override
        public void inject(final MatchActivity activity) {
        }

        @Override
        public void inject(final ComposeBridgeActivity activity) {
        }

        @Override
        public FragmentComponentBuilder getBuilder() {
            // Fragment builders share this activity component, so fragments reach its view-model
            // factory.
            return new FragmentComponentBuilder(componentImpl, retainedImpl, self);
        }

        @Override
        public lifecycle.ViewModelFactories.InternalFactoryFactory getHiltViewModelFactory() {
            // Builds a new factory on each call, with a fresh key set and view-model builder.
            // Fragments call through to this method.
            return new lifecycle.ViewModelFactories.InternalFactoryFactory(getViewModelKeys(), new ViewModelComponentBuilder(componentImpl, retainedImpl));
        }

        @CanIgnoreReturnValue
        private MyPageActivity injectMyPageDependencies(
                final MyPageActivity myPageActivityParam) {
            // MyPageActivity receives the app-wide UseCaseFactory, the same instance that
            // MainApplication and the view models get.
            MyPageInjection.setDependency(myPageActivityParam, componentImpl.appUseCasesProvider.get());
            return myPageActivityParam;
        }
    }

    /**
     * fragment() rejects null, and build() throws IllegalStateException if it was never called.
     */
    private static final class FragmentComponentBuilder implements builders.FragmentComponentBuilder {

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private final ActivityComponentImpl activityImpl;

        private Fragment fragment;

        private FragmentComponentBuilder(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam, final ActivityComponentImpl activityImplParam) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
            this.activityImpl = activityImplParam;
        }

        @Override
        public FragmentComponentBuilder fragment(final Fragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public BaseHomeFragment build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(componentImpl, retainedImpl, activityImpl, fragment);
        }
    }

    /**
     * Injects HomeFragment, MatchAreaFragment and CompetitionsFragment, the last through bind()
     * instead of inject(). Each gets the same app-wide AppLanguageMapperImpl through its own
     * setter class.
     */
    private static final class FragmentComponentImpl extends BaseHomeFragment {

        private final FragmentComponentImpl self = this;

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private final ActivityComponentImpl activityImpl;

        private FragmentComponentImpl(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam, final ActivityComponentImpl activityImplParam, final Fragment fragment) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
            this.activityImpl = activityImplParam;
        }

        @Override
        public lifecycle.ViewModelFactories.InternalFactoryFactory getHiltViewModelFactory() {
            // Delegates to the activity component, so a fragment's view models are resolved with
            // its activity's key set.
            return activityImpl.getHiltViewModelFactory();
        }

        @Override
        public void inject(final HomeFragment fragment) {
            injectHomeFragmentDependencies(fragment);
        }

        @Override
        public void inject(final MatchAreaFragment fragment) {
            injectStadiumFragmentDependencies(fragment);
        }

        @Override
        public void bind(final CompetitionsFragment fragment) {
            injectContentFragmentDependencies(fragment);
        }

        @CanIgnoreReturnValue
        private CompetitionsFragment injectContentFragmentDependencies(
                final CompetitionsFragment contentFragmentParam) {
            CompetitionsInjector.injectViewModel(contentFragmentParam, componentImpl.appLanguageMapperProvider.get());
            return contentFragmentParam;
        }

        @CanIgnoreReturnValue
        private HomeFragment injectHomeFragmentDependencies(
                final HomeFragment homeFragmentParam) {
            FragmentAccessors.setObservable(homeFragmentParam, componentImpl.appLanguageMapperProvider.get());
            return homeFragmentParam;
        }

        @CanIgnoreReturnValue
        private MatchAreaFragment injectStadiumFragmentDependencies(
                final MatchAreaFragment contentFragmentParam) {
            MatchAreaInjections.setNavigator(contentFragmentParam, componentImpl.appLanguageMapperProvider.get());
            return contentFragmentParam;
        }
    }

    /**
     * Both savedStateHandle() and viewModelLifecycle() must be called before build(). Each rejects null, and build() throws
     * IllegalStateException for any value left unset.
     */
    private static final class ViewModelComponentBuilder implements builders.ViewModelComponentBuilder {

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private SavedStateHandle savedStateHandle;

        private RetainedLifecycle viewModelLifecycle;

        private ViewModelComponentBuilder(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(final SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(final RetainedLifecycle lifecycleOwner) {
            this.viewModelLifecycle = Preconditions.checkNotNull(lifecycleOwner);
            return this;
        }

        @Override
        public BaseSheet build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, RetainedLifecycle.class);
            // A new SavedStateHandleHolder is made for each view-model component and paired with
            // the given handle.
            return new ViewModelComponentImpl(componentImpl, retainedImpl, new SavedStateHandleHolder(), savedStateHandle, viewModelLifecycle);
        }
    }

    /**
     * Creates the six view models for one SavedStateHandle. Unlike the app component, only the
     * SavedStateStore (id 5) is cached. The view-model providers are plain SwitchingProviders, so
     * each get() builds a new view model.
     */
    private static final class ViewModelComponentImpl extends BaseSheet {

        private final ViewModelComponentImpl self = this;

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedComponentImpl;

        private final SavedStateHandle savedStateHandle;

        private final SavedStateHandleHolder savedStateHandleHolder;

        private Provider<LanguageSettingViewModel> languageSettingViewModelProvider;

        private Provider<LauncherViewModel> launcherViewModelProvider;

        private Provider<LibrariesViewModel> librariesViewModelProvider;
        private Provider<LicenseViewModel> licenseViewModelProvider;
        private Provider<MainViewModel> mainViewModelProvider;
        private Provider<StadiumViewModel> stadiumViewModelProvider;

        private Provider<SavedStateStore> uiNavigatorProvider;

        /**
         * The holder and handle are stored before initialize() because cases 0, 1, 3 and 5 read
         * them through the static getters.
         */
        private ViewModelComponentImpl(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedComponentImplParam, final SavedStateHandleHolder savedStateHandleHolderParam, final SavedStateHandle savedStateHandleParam, final RetainedLifecycle viewModelLifecycleParam) {
            this.componentImpl = componentImplParam;
            this.retainedComponentImpl = retainedComponentImplParam;
            this.savedStateHandleHolder = savedStateHandleHolderParam;
            this.savedStateHandle = savedStateHandleParam;
            initialize(savedStateHandleHolderParam, savedStateHandleParam, viewModelLifecycleParam);
        }

        private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam, final SavedStateHandle savedStateHandleParam, final RetainedLifecycle viewModelLifecycleParam) {
            this.languageSettingViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 0);
            this.launcherViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 1);
            this.librariesViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 2);
            this.licenseViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 3);
            // Cached with DoubleCheck, so every MainViewModel built from this component shares one
            // SavedStateStore.
            this.uiNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 5));
            this.mainViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 4);
            this.stadiumViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 6);
        }

        @Override
        public Map<String, Provider<ViewModel>> getViewModelProviderMap() {
            // The keys are fully qualified class-name string literals, not derived from the
            // classes themselves, so a renamed or moved view model still appears under its old
            // name here. The map is built anew on each call with six entries, and the raw Provider
            // casts widen each typed provider to Provider<ViewModel>.
            return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(6).put("tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingViewModel", (Provider) languageSettingViewModelProvider).put("tv.tok.visselkobe.ui.activities.LauncherViewModel", (Provider) launcherViewModelProvider).put("tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModel", (Provider) librariesViewModelProvider).put("tv.tok.visselkobe.feature.license.ui.screen.license.LicenseViewModel", (Provider) licenseViewModelProvider).put("tv.tok.visselkobe.ui.activities.MainViewModel", (Provider) mainViewModelProvider).put("tv.tok.visselkobe.feature.stadium.StadiumViewModel", (Provider) stadiumViewModelProvider).build();
        }

        @Override
        public Map<String, Object> getEmptyExtraMap() {
            // No extras are bound, so callers always get an empty map.
            return Collections.emptyMap();
        }

        private static final class SwitchingProvider<T> implements Provider<T> {

            private final AppComponentImpl componentImpl;

            private final ActivityRetainedComponentImpl retainedComponentImpl;

            private final ViewModelComponentImpl viewModelComponentImpl;

            /**
             * Ids 0 to 6, as assigned in initialize(). Any other value makes get() throw
             * AssertionError.
             */
            private final int switchId;

            SwitchingProvider(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedComponentImplParam, final ViewModelComponentImpl viewModelComponentImplParam, final int switchIdParam) {
                this.componentImpl = componentImplParam;
                this.retainedComponentImpl = retainedComponentImplParam;
                this.viewModelComponentImpl = viewModelComponentImplParam;
                this.switchId = switchIdParam;
            }

            @Override
            public T get() {
                switch (switchId) {
                    case 0: {
                        // Id 0 takes this component's SavedStateHandle plus the app-wide use cases
                        // and language mapper. Requesting the mapper may first build ids 0 and 1
                        // of the app component.
                        return (T) new LanguageSettingViewModel(ViewModelComponentImpl.getSavedStateHandle(viewModelComponentImpl), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get(), (AppLanguageMapper) AppComponentImpl.getAppLanguageMapperProvider(componentImpl).get());
                    }
                    case 1: {
                        return (T) new LauncherViewModel(ViewModelComponentImpl.getSavedStateHandle(viewModelComponentImpl), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    case 2: {
                        return (T) new LibrariesViewModel((UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    case 3: {
                        return (T) new LicenseViewModel((UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(viewModelComponentImpl));
                    }
                    case 4: {
                        // Id 4 reads the cached SavedStateStore of id 5, not the raw handle.
                        return (T) new MainViewModel((SavedStateStore) ViewModelComponentImpl.getUiNavigatorProvider(viewModelComponentImpl).get(), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    case 5: {
                        // Id 5 combines this component's holder and handle into the
                        // SavedStateStore that id 4 uses.
                        return (T) SavedStateHandleProvider.provideSavedStateHandle(ViewModelComponentImpl.getSavedStateHandleHolder(viewModelComponentImpl), ViewModelComponentImpl.getSavedStateHandle(viewModelComponentImpl));
                    }
                    case 6: {
                        return (T) new StadiumViewModel((UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    default: {
                        throw new AssertionError(switchId);
                    }
                }
            }
        }

        /**
         * Let SwitchingProvider read this component's cached store, holder and handle.
         */
        static Provider getUiNavigatorProvider(final ViewModelComponentImpl instance) {
            return instance.uiNavigatorProvider;
        }

        static SavedStateHandleHolder getSavedStateHandleHolder(final ViewModelComponentImpl instance) {
            return instance.savedStateHandleHolder;
        }

        static SavedStateHandle getSavedStateHandle(final ViewModelComponentImpl instance) {
            return instance.savedStateHandle;
        }
    }
}
