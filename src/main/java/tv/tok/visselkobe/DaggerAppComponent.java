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
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import di.UseCaseModule;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.match.MatchAreaFragment;
import app.match.MatchAreaInjections;

import okhttp3.OkHttpClient;

import proto.UserPreferences;

import core.provider.ApiConfigProvider;
import core.provider.CoroutineModule;
import core.provider.DispatcherProvider;
import provider.MoshiFactory;
import core.provider.MoshiProvider;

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

/**
 * Root dependency graph for the application. Call builder(), set the application module, then
 * build(); child components hang off the instance that build() returns.
 */
public final class DaggerAppComponent {

    /**
     * Each call returns an independent builder.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {

        private AppNetworkModule networkModule;

        private ServiceModule serviceModule;

        private MoshiProvider jsonModule;

        private n1.a_2 applicationModule;

        private AppComponentBuilder() {
        }

        /**
         * Required before build(). Null is rejected here with a NullPointerException instead of
         * later at build time.
         */
        public AppComponentBuilder setApplicationModule(
                final n1.a_2 applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        /**
         * The service, network and JSON modules fall back to new instances because nothing here
         * sets them. The application module has no default, so build() throws
         * IllegalStateException when it was never set. A second build() reuses the module
         * instances created by the first.
         */
        public BaseInjectableService build() {
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            if (networkModule == null) {
                this.networkModule = new AppNetworkModule();
            }
            Preconditions.checkBuilderRequirement(applicationModule, n1.a_2.class);
            if (jsonModule == null) {
                this.jsonModule = new MoshiProvider();
            }
            return new AppComponentImpl(serviceModule, networkModule, applicationModule, jsonModule);
        }
    }

    private static final class AppComponentImpl extends BaseInjectableService {

        private final n1.a_2 applicationModule;

        private final ServiceModule serviceModule;

        private final AppNetworkModule networkModule;

        /**
         * Handed to child builders so every child component refers back to this same application
         * graph.
         */
        private final AppComponentImpl self = this;

        private final MoshiProvider jsonModule;

        private y1.a_2<kotlinx.coroutines.J_2> dispatcherProvider;

        private y1.a_2<DataStore<UserPreferences>> dataStoreProvider;

        private y1.a_2<UseCaseFactory> appUseCasesProvider;

        private y1.a_2<Moshi> moshiProvider;

        private y1.a_2<OkHttpClient> okHttpProvider;

        private y1.a_2<Retrofit> retrofitProvider;

        private y1.a_2<AppLanguageService> appLanguageServiceProvider;

        private y1.a_2<AppService> appServiceProvider;

        private y1.a_2<GatewayApiService> gatewayApiServiceProvider;

        private y1.a_2<Retrofit> gatewayRetrofitProvider;

        private y1.a_2<AppLanguageMapperImpl> appLanguageMapperProvider;

        /**
         * Every binding here is wrapped in DoubleCheck, so each is created once per component on
         * its first get() and then shared. The numbers must match the cases in
         * SwitchingProvider.get(). The cast there is unchecked, so a mismatch surfaces as a
         * ClassCastException at the caller. Assignment order does not drive creation order,
         * because providers resolve each other only when get() runs. Even so, every field must be
         * set before the first get().
         */
        private void initialize(final ServiceModule serviceModuleParam, final AppNetworkModule networkModuleParam, final n1.a_2 applicationModuleParam, final MoshiProvider jsonModuleParam) {
            this.dispatcherProvider = DoubleCheck.provider(new SwitchingProvider<>(this, 0));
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

        /**
         * Hands the application its dispatcher, use-case factory and language mapper. All three
         * are component singletons, so the mapper holds the same dispatcher and factory that the
         * application receives.
         */
        @CanIgnoreReturnValue
        private MainApplication injectMainApplication(final MainApplication mainApplicationParam) {
            VisselAppSetters.setAppScope(mainApplicationParam, dispatcherProvider.get());
            VisselAppSetters.setAppBridge(mainApplicationParam, appUseCasesProvider.get());
            VisselAppSetters.setUiComponent(mainApplicationParam, appLanguageMapperProvider.get());
            return mainApplicationParam;
        }

        @Override
        public Set<Boolean> getFlags() {
            // No flags are contributed; callers get an immutable empty set.
            return Collections.emptySet();
        }

        @Override
        public k1.b_2 getBuilder() {
            // Each call returns a fresh builder; every retained component it builds shares this
            // application graph.
            return new ActivityRetainedComponentBuilder(self);
        }

        // Creates the application-scoped binding selected by switchId.
        private static final class SwitchingProvider<T> implements y1.a_2<T> {

            private final AppComponentImpl componentImpl;

            private final int switchId;

            SwitchingProvider(final AppComponentImpl componentImplParam, final int switchIdParam) {
                this.componentImpl = componentImplParam;
                this.switchId = switchIdParam;
            }

            /**
             * Builds the binding for switchId on each call; caching comes only from the
             * DoubleCheck wrapper applied in initialize.
             */
            @Override
            public T get() {
                switch (switchId) {
                    case 0: {
                        return (T) DispatcherProvider.provideDispatcher(CoroutineModule.provideCoroutineModule());
                    }
                    case 1: {
                        // The six repositories are built fresh here. Because this case runs once
                        // behind DoubleCheck, the single UseCaseFactory keeps the only copies.
                        // Building them also triggers the data-store and service singletons.
                        return (T) UseCaseModule.provideUseCaseFactory(
                                AppComponentImpl.getLicenseRepo(componentImpl), AppComponentImpl.getVisselPreferencesRepo(componentImpl), AppComponentImpl.getResourceRepo(componentImpl), AppComponentImpl.getAppLanguageRepo(componentImpl), AppComponentImpl.getAppRepo(componentImpl), AppComponentImpl.getGatewayApiRepo(componentImpl));
                    }
                    case 2: {
                        // As a singleton, this gives every preferences data source one shared
                        // DataStore instance.
                        return (T) DataStoreFactory.createDataStore(n1.b_2.a(AppComponentImpl.getApplicationModule(componentImpl)), new UserPreferencesSerializer());
                    }
                    case 3: {
                        // The language service uses the Retrofit from case 4, which is built with
                        // Moshi. The app and gateway services in cases 7 and 9 use the one from
                        // case 8, which takes no Moshi instance. Both Retrofit instances share the
                        // single OkHttpClient.
                        return (T) AppLanguageServiceFactory.provideAppLanguageService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getRetrofitProvider(componentImpl).get());
                    }
                    case 4: {
                        return (T) RetrofitMoshiFactory.provideRetrofit(AppComponentImpl.getNetworkModule(componentImpl), (OkHttpClient) AppComponentImpl.getOkHttpProvider(componentImpl).get(), (Moshi) AppComponentImpl.getMoshiProvider(componentImpl).get());
                    }
                    case 5: {
                        return (T) OkHttpClientFactory.provideOkHttpClient(AppComponentImpl.getNetworkModule(componentImpl));
                    }
                    case 6: {
                        return (T) MoshiFactory.provideMoshi(AppComponentImpl.getJsonModule(componentImpl));
                    }
                    case 7: {
                        return (T) AppServiceFactory.provideAppService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getGatewayRetrofitProvider(componentImpl).get());
                    }
                    case 8: {
                        return (T) RetrofitClientFactory.provideRetrofit(AppComponentImpl.getNetworkModule(componentImpl), (OkHttpClient) AppComponentImpl.getOkHttpProvider(componentImpl).get());
                    }
                    case 9: {
                        return (T) GatewayApiServiceFactory.provideGatewayApiService(AppComponentImpl.getServiceModule(componentImpl), (Retrofit) AppComponentImpl.getGatewayRetrofitProvider(componentImpl).get());
                    }
                    case 10: {
                        // The mapper receives the same dispatcher and UseCaseFactory singletons
                        // that the application gets.
                        return (T) new AppLanguageMapperImpl((kotlinx.coroutines.J_2) AppComponentImpl.getDispatcherProvider(componentImpl).get(), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    default: {
                        // An id outside 0..10 means initialize and this switch disagree.
                        throw new AssertionError(switchId);
                    }
                }
            }
        }

        /**
         * Static accessors let the nested providers reach this component's private state.
         */
        static ServiceModule getServiceModule(final AppComponentImpl instance) {
            return instance.serviceModule;
        }

        static y1.a_2 getAppLanguageMapperProvider(final AppComponentImpl instance) {
            return instance.appLanguageMapperProvider;
        }

        static AppNetworkModule getNetworkModule(final AppComponentImpl instance) {
            return instance.networkModule;
        }

        static n1.a_2 getApplicationModule(final AppComponentImpl instance) {
            return instance.applicationModule;
        }

        static MoshiProvider getJsonModule(final AppComponentImpl instance) {
            return instance.jsonModule;
        }

        static y1.a_2 getDispatcherProvider(final AppComponentImpl instance) {
            return instance.dispatcherProvider;
        }

        static y1.a_2 getMoshiProvider(final AppComponentImpl instance) {
            return instance.moshiProvider;
        }

        static y1.a_2 getOkHttpProvider(final AppComponentImpl instance) {
            return instance.okHttpProvider;
        }

        static y1.a_2 getRetrofitProvider(final AppComponentImpl instance) {
            return instance.retrofitProvider;
        }

        static y1.a_2 getGatewayRetrofitProvider(final AppComponentImpl instance) {
            return instance.gatewayRetrofitProvider;
        }

        static y1.a_2 getAppUseCasesProvider(final AppComponentImpl instance) {
            return instance.appUseCasesProvider;
        }

        /**
         * Unlike the provider accessors, each repository accessor builds a new repository and data
         * source on every call.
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
         * Data sources are unscoped: each call wraps the shared service or data store in a new
         * object.
         */
        private AboutLibrariesDataSourceImpl createLicenseDataSource() {
            return new AboutLibrariesDataSourceImpl(n1.b_2.a(applicationModule));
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
            return new LocaleLanguageSource(n1.b_2.a(applicationModule));
        }

        private UserPreferencesRepoImpl createVisselPreferencesRepository() {
            return new UserPreferencesRepoImpl(createVisselPreferencesDataSource());
        }

        private GatewayApiRepoImpl createGatewayApiRepo() {
            return new GatewayApiRepoImpl(createGatewayApiDataSource());
        }

        private GatewayApiDataSourceImpl createGatewayApiDataSource() {
            // The API config is fetched again for every data source built.
            return new GatewayApiDataSourceImpl(gatewayApiServiceProvider.get(), ApiConfigProvider.provideApiConfig());
        }

        @Override
        public void inject(final MainApplication application) {
            injectMainApplication(application);
        }

        /**
         * Modules are stored before initialize so the providers it creates can read them when
         * first asked.
         */
        private AppComponentImpl(final ServiceModule serviceModuleParam, final AppNetworkModule networkModuleParam, final n1.a_2 applicationModuleParam, final MoshiProvider jsonModuleParam) {
            this.applicationModule = applicationModuleParam;
            this.serviceModule = serviceModuleParam;
            this.networkModule = networkModuleParam;
            this.jsonModule = jsonModuleParam;
            initialize(serviceModuleParam, networkModuleParam, applicationModuleParam, jsonModuleParam);
        }
    }

    /**
     * Builds one retained component; a() must be called with the module before build().
     */
    private static final class ActivityRetainedComponentBuilder implements k1.b_2 {

        private final AppComponentImpl componentImpl;

        private m1.g_2 module;

        private ActivityRetainedComponentBuilder(final AppComponentImpl componentImplParam) {
            this.componentImpl = componentImplParam;
        }

        @Override
        public BaseCoordinator build() {
            // Throws IllegalStateException if a() was never called.
            Preconditions.checkBuilderRequirement(module, m1.g_2.class);
            return new ActivityRetainedComponentImpl(componentImpl, module);
        }

        @Override
        public ActivityRetainedComponentBuilder a(final m1.g_2 module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * The module passed in is only checked for presence; this component keeps no reference to it.
     */
    private static final class ActivityRetainedComponentImpl extends BaseCoordinator {

        private final ActivityRetainedComponentImpl self = this;

        private y1.a_2<g1.a_2> retainedLifecycleProvider;

        private final AppComponentImpl componentImpl;

        private ActivityRetainedComponentImpl(final AppComponentImpl componentImplParam, final m1.g_2 moduleParam) {
            this.componentImpl = componentImplParam;
            initialize(moduleParam);
        }

        private void initialize(final m1.g_2 module) {
            // Scoped with DoubleCheck, so getRetainedLifecycle returns the same object for the
            // life of this component.
            this.retainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, self, 0));
        }

        @Override
        public g1.a_2 getRetainedLifecycle() {
            return retainedLifecycleProvider.get();
        }

        @Override
        public k1.a_2 getActivityComponentBuilder() {
            // Each activity gets its own builder, sharing this retained component.
            return new ActivityComponentBuilder(componentImpl, self);
        }

        private static final class SwitchingProvider<T> implements y1.a_2<T> {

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
                        return (T) m1.c_2.a();
                    }
                    default: {
                        throw new AssertionError(switchId);
                    }
                }
            }
        }
    }

    /**
     * Collects the activity. a() rejects null, and build() throws IllegalStateException without an
     * activity.
     */
    private static final class ActivityComponentBuilder implements k1.a_2 {

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private Activity activity;

        private ActivityComponentBuilder(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
        }

        @Override
        public ActivityComponentBuilder a(final Activity activity) {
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
     * The builder requires the activity, but this component does not store it; its instances come
     * from the parent graphs.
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
            // Six names form the key set for the view-model factory. The 6 is only the expected
            // size, and a repeated name would collapse into one entry.
            return SetBuilder.<String>newSetBuilder(6).add(LanguageSettingViewModelProvider.provideViewModelClassName()).add(MainViewModelKeys.name()).add(LibrariesViewModelProvider.provideViewModelClassName()).add(LicenseViewModelProvider.provideViewModelClassName()).add(MainViewModelClassProvider.getClassName()).add(StadiumViewModelProvider.provideViewModelClassName()).build();
        }

        @Override
        public k1.d_2 viewModelComponentBuilder() {
            return new ViewModelComponentBuilder(componentImpl, retainedImpl);
        }

        /**
         * LauncherActivity, MainActivity, MatchActivity and ComposeBridgeActivity receive nothing
         * from this component.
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
        public k1.c_2 getBuilder() {
            return new FragmentComponentBuilder(componentImpl, retainedImpl, self);
        }

        @Override
        public l1.a_2.c_2 getHiltViewModelFactory() {
            // Builds a new factory and view-model builder on each call, recomputing the key set.
            return l1.b_2.a(getViewModelKeys(), new ViewModelComponentBuilder(componentImpl, retainedImpl));
        }

        @CanIgnoreReturnValue
        private MyPageActivity injectMyPageDependencies(
                final MyPageActivity myPageActivityParam) {
            // MyPageActivity gets the application-wide UseCaseFactory, not a per-activity copy.
            MyPageInjection.setDependency(myPageActivityParam, componentImpl.appUseCasesProvider.get());
            return myPageActivityParam;
        }
    }

    /**
     * Collects the fragment; build() throws IllegalStateException without it.
     */
    private static final class FragmentComponentBuilder implements k1.c_2 {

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
        public FragmentComponentBuilder a(final Fragment fragment) {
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
     * Like the activity component, it does not keep the fragment it was built for.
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
        public l1.a_2.c_2 getHiltViewModelFactory() {
            // Delegates so fragments resolve view models with the same key set and providers as
            // their activity.
            return activityImpl.getHiltViewModelFactory();
        }

        @Override
        public void injectHomeFragment(final HomeFragment fragment) {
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

        /**
         * HomeFragment, MatchAreaFragment and CompetitionsFragment all receive the same
         * application-scoped AppLanguageMapperImpl instance.
         */
        @CanIgnoreReturnValue
        private CompetitionsFragment injectContentFragmentDependencies(
                final CompetitionsFragment contentFragmentParam) {
            CompetitionsInjector.injectViewModel(contentFragmentParam, componentImpl.appLanguageMapperProvider.get());
            return contentFragmentParam;
        }

        @CanIgnoreReturnValue
        private HomeFragment injectHomeFragmentDependencies(
                final HomeFragment homeFragmentParam) {
            FragmentAccessors.setAppLanguageMapper(homeFragmentParam, componentImpl.appLanguageMapperProvider.get());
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
     * Both a() and b() must be called before build(). Each rejects null, and build() throws
     * IllegalStateException for any value left unset.
     */
    private static final class ViewModelComponentBuilder implements k1.d_2 {

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedImpl;

        private SavedStateHandle savedStateHandle;

        private g1.c_2 viewModelLifecycle;

        private ViewModelComponentBuilder(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedImplParam) {
            this.componentImpl = componentImplParam;
            this.retainedImpl = retainedImplParam;
        }

        @Override
        public ViewModelComponentBuilder a(final SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelComponentBuilder b(final g1.c_2 lifecycleOwner) {
            this.viewModelLifecycle = Preconditions.checkNotNull(lifecycleOwner);
            return this;
        }

        @Override
        public BaseSheet build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, g1.c_2.class);
            // A new SavedStateHandleHolder is created for each view-model component.
            return new ViewModelComponentImpl(componentImpl, retainedImpl, new SavedStateHandleHolder(), savedStateHandle, viewModelLifecycle);
        }
    }

    /**
     * The builder requires the lifecycle argument, but this component does not store it.
     */
    private static final class ViewModelComponentImpl extends BaseSheet {

        private final ViewModelComponentImpl self = this;

        private final AppComponentImpl componentImpl;

        private final ActivityRetainedComponentImpl retainedComponentImpl;

        private final SavedStateHandle savedStateHandle;

        private final SavedStateHandleHolder savedStateHandleHolder;

        private y1.a_2<LanguageSettingViewModel> languageSettingViewModelProvider;

        private y1.a_2<LauncherViewModel> launcherViewModelProvider;

        private y1.a_2<LibrariesViewModel> librariesViewModelProvider;
        private y1.a_2<LicenseViewModel> licenseViewModelProvider;
        private y1.a_2<MainViewModel> mainViewModelProvider;
        private y1.a_2<StadiumViewModel> stadiumViewModelProvider;

        private y1.a_2<SavedStateStore> uiNavigatorProvider;

        private ViewModelComponentImpl(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedComponentImplParam, final SavedStateHandleHolder savedStateHandleHolderParam, final SavedStateHandle savedStateHandleParam, final g1.c_2 viewModelLifecycleParam) {
            this.componentImpl = componentImplParam;
            this.retainedComponentImpl = retainedComponentImplParam;
            this.savedStateHandleHolder = savedStateHandleHolderParam;
            this.savedStateHandle = savedStateHandleParam;
            initialize(savedStateHandleHolderParam, savedStateHandleParam, viewModelLifecycleParam);
        }

        /**
         * Only uiNavigatorProvider is wrapped in DoubleCheck, so every MainViewModel from this
         * component shares one SavedStateStore. Each view-model provider builds a new instance on
         * every get(). The navigator is assigned before mainViewModelProvider, though lookup is
         * lazy either way.
         */
        private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam, final SavedStateHandle savedStateHandleParam, final g1.c_2 viewModelLifecycleParam) {
            this.languageSettingViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 0);
            this.launcherViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 1);
            this.librariesViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 2);
            this.licenseViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 3);
            this.uiNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 5));
            this.mainViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 4);
            this.stadiumViewModelProvider = new SwitchingProvider<>(componentImpl, retainedComponentImpl, self, 6);
        }

        @Override
        public Map<String, y1.a_2<ViewModel>> getViewModelProviderMap() {
            // Keys are fully qualified class names written as literals. Moving or renaming a
            // view-model class without updating its key breaks the lookup for it. There are six
            // entries, matching the size hint.
            return MapBuilder.<String, y1.a_2<ViewModel>>newMapBuilder(6).put("tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingViewModel", (y1.a_2) languageSettingViewModelProvider).put("tv.tok.visselkobe.ui.activities.LauncherViewModel", (y1.a_2) launcherViewModelProvider).put("tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModel", (y1.a_2) librariesViewModelProvider).put("tv.tok.visselkobe.feature.license.ui.screen.license.LicenseViewModel", (y1.a_2) licenseViewModelProvider).put("tv.tok.visselkobe.ui.activities.MainViewModel", (y1.a_2) mainViewModelProvider).put("tv.tok.visselkobe.feature.stadium.StadiumViewModel", (y1.a_2) stadiumViewModelProvider).build();
        }

        @Override
        public Map<String, Object> getEmptyExtraMap() {
            return Collections.emptyMap();
        }

        private static final class SwitchingProvider<T> implements y1.a_2<T> {

            private final AppComponentImpl componentImpl;

            private final ActivityRetainedComponentImpl retainedComponentImpl;

            private final ViewModelComponentImpl viewModelComponentImpl;

            private final int switchId;

            SwitchingProvider(final AppComponentImpl componentImplParam, final ActivityRetainedComponentImpl retainedComponentImplParam, final ViewModelComponentImpl viewModelComponentImplParam, final int switchIdParam) {
                this.componentImpl = componentImplParam;
                this.retainedComponentImpl = retainedComponentImplParam;
                this.viewModelComponentImpl = viewModelComponentImplParam;
                this.switchId = switchIdParam;
            }

            @Override
            public T get() {
                // Every view model takes the application-scoped UseCaseFactory; those needing
                // state get the handle given to this component's builder.
                switch (switchId) {
                    case 0: {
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
                        return (T) new MainViewModel((SavedStateStore) ViewModelComponentImpl.getUiNavigatorProvider(viewModelComponentImpl).get(), (UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    case 5: {
                        // Case 5 runs once per component because of its DoubleCheck wrapper.
                        return (T) SavedStateHandleProvider.provideSavedStateHandle(ViewModelComponentImpl.getSavedStateHandleHolder(viewModelComponentImpl), ViewModelComponentImpl.getSavedStateHandle(viewModelComponentImpl));
                    }
                    case 6: {
                        return (T) new StadiumViewModel((UseCaseFactory) AppComponentImpl.getAppUseCasesProvider(componentImpl).get());
                    }
                    default: {
                        // An id outside 0..6 means initialize and this switch disagree.
                        throw new AssertionError(switchId);
                    }
                }
            }
        }

        static y1.a_2 getUiNavigatorProvider(final ViewModelComponentImpl instance) {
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
