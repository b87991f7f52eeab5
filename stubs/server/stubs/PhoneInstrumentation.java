// The phone's order at an app's start, for the Robolectric host (named in robolectric.properties):
// on a device the app's process has an ANDROID_ID, a network with internet (the stand-ins already
// serving), the device keystore (stubs.DeviceKeyStore) and a last-resort handler for uncaught
// exceptions (which ends the app: the run keeps the first and Phone.runUntilIdle fails with it),
// and Android creates the manifest's content providers (highest initOrder first) before it calls
// Application.onCreate. Robolectric calls onCreate with none of these. The system's part in the
// run: a service the app starts runs (created once, kept running until it stops itself, each
// start handed to it on the main thread), where Robolectric only records the start; unbinding
// calls no onServiceDisconnected, as on a phone; Retrofit hands enqueued calls' callbacks to the
// main thread (its platform picks that on Dalvik only); the intents that startActivities puts under
// its last one are marked, for Phone to create only when the user comes back to them.
package stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import sun.misc.Unsafe;

@Implements(Instrumentation.class)
public class PhoneInstrumentation extends ShadowInstrumentation {

    private static final AtomicReference<AssertionError> uncaught = new AtomicReference<>();
    /** Intents that startActivities put under its last one. */
    static final Set<Intent> underTop = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<ComponentName, ServiceConnection> running = new HashMap<>();
    private int startId;

    /** Fails the run with the first exception that reached no handler on one of the app's threads. */
    public static void rethrowUncaught() {
        if (uncaught.get() != null) {
            throw uncaught.get();
        }
    }

    /** Activity.startActivities (Robolectric's instrumentation starts the array one by one). */
    @Implements(Activity.class)
    public static class PhoneActivity extends ShadowActivity {
        @Implementation
        protected void startActivities(Intent[] intents, Bundle options) {
            underTop.addAll(Arrays.asList(intents).subList(0, intents.length - 1));
            reflector(ActivityReflector.class, realActivity).startActivities(intents, options);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void startActivities(Intent[] intents, Bundle options);
    }

    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        ComponentName component = intent.getComponent();
        Service service = service(component);
        if (!running.containsKey(component) || service != null && shadowOf(service).isStoppedBySelf()) {
            ServiceConnection stopped = running.remove(component);
            if (stopped != null) {
                super.unbindService(stopped);
            }
            ServiceConnection keep = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) { }

                @Override
                public void onServiceDisconnected(ComponentName name) { }
            };
            running.put(component, keep);
            super.bindService(intent, keep, Context.BIND_AUTO_CREATE);
        }
        // Start ids count across all services here, so a service's first start can get an id above
        // 1, where Android numbers each service's starts on their own.
        int id = ++startId;
        // What onStartCommand returns is dropped here; Android keeps it to decide whether to start
        // the service again after its process is killed.
        new Handler(Looper.getMainLooper()).post(() -> service(component).onStartCommand(intent, 0, id));
        return name;
    }

    /** The running instance of a service of the app (Robolectric's real bound services hold it). */
    private Service service(ComponentName component) {
        try {
            Field field = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            field.setAccessible(true);
            Object bound = field.get(this);
            Field records = bound.getClass().getDeclaredField("records");
            records.setAccessible(true);
            Object record = ((Map<?, ?>) records.get(bound)).get(component);
            if (record == null) {
                return null;
            }
            Field service = record.getClass().getDeclaredField("service");
            service.setAccessible(true);
            return (Service) service.get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void callApplicationOnCreate(Application app) throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            // This provider registers only a KeyStore; Android's AndroidKeyStore provider also
            // serves key generators and key factories under that name, which getInstance finds no
            // provider for here.
            Provider keystore = new Provider("AndroidKeyStore", "1", "device keystore") { };
            keystore.put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
            Security.addProvider(keystore);
        }
        StubServer.start();
        setUnbindServiceCallsOnServiceDisconnected(false);
        Field callbacks = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Executor main = command -> new Handler(Looper.getMainLooper()).post(command);
        unsafe.putObject(unsafe.staticFieldBase(callbacks), unsafe.staticFieldOffset(callbacks), main);
        uncaught.set(null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.compareAndSet(null, new AssertionError("uncaught in " + thread, e)));
        // One ANDROID_ID for every app and run here, where Android gives each signing key, user
        // and device its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6a7b");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        }
        app.onCreate();
    }
}
