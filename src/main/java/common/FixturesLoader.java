package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.tok.visselkobe.soldanor.FixturesClient;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.soldanor.FixturesListener;

/**
 * Follows the live fixtures between start and stop and hands each update to the listener on the
 * main thread.
 */
public class FixturesLoader {

    public interface Listener {
        void onFixturesEntries(FixturesEntry[] entries);
    }

    private final FixturesClient client;

    public FixturesLoader(Context context, Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        client = new FixturesClient(context, new FixturesListener.Stub() {
            @Override
            public void onFixturesUpdated(FixturesEntry[] entries) {
                main.post(() -> listener.onFixturesEntries(entries));
            }
        });
    }

    public void start() {
        client.connect();
    }

    public void stop() {
        client.disconnect();
    }
}
