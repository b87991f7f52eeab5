// The phone's order at an app's start, for the Robolectric host (named in robolectric.properties):
// on a device the app's process has an ANDROID_ID, a network with internet, the device keystore
// (stubs.DeviceKeyStore) and a last-resort handler for uncaught exceptions, and Android creates the
// manifest's content providers (highest initOrder first) before it calls Application.onCreate.
// Robolectric calls onCreate with none of these. A service the app started runs on a phone, so a
// later bind connects to it even without BIND_AUTO_CREATE; Robolectric only records the start.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@Implements(Instrumentation.class)
public class PhoneInstrumentation extends ShadowInstrumentation {

    private final Set<ComponentName> started = new HashSet<>();

    @Override
    protected ComponentName startService(Intent intent) {
        started.add(intent.getComponent());
        return super.startService(intent);
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return super.bindService(intent, connection, runningFlags(intent, flags));
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return super.bindService(intent, runningFlags(intent, flags), executor, connection);
    }

    private int runningFlags(Intent intent, int flags) {
        return intent.getComponent() != null && started.contains(intent.getComponent()) ? flags | Context.BIND_AUTO_CREATE : flags;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void callApplicationOnCreate(Application app) throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider keystore = new Provider("AndroidKeyStore", "1", "device keystore") { };
            keystore.put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
            Security.addProvider(keystore);
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("uncaught in " + thread + ": " + e));
        }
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
