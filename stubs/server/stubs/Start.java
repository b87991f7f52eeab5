// The start command (README): sets the app going under Robolectric as a phone does. It lets
// Robolectric create the manifest's application (the stand-ins and its content providers first, as
// a phone has them: PhoneInstrumentation), launches the launcher activity (or the intent a link or a notification tap carries,
// given by -D properties), runs until idle, prints the foreground screen's visible text and writes
// a screenshot of it. Named so that the normal test run leaves it out:
//   mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
//     [-Dstart.uri=https://...] [-Dstart.action=android.intent.action.VIEW]
//     [-Dstart.activity=tv.tok.visselkobe.ui.activities.LauncherActivity]
//     [-Dstart.extras='push=true;push.type=news;push.url=https://...'] [-Dstart.png=target/start.png]
package stubs;

import android.content.Intent;
import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.utils.PayloadDecryptor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer stubs = StubServer.start();
        // the member-info service seals the OpenID with the key it shares with the app
        ((SignInServer) stubs.handler("login.club.example")).openIdKey =
                PayloadDecryptor.decrypt(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(ThemeIds.storeKey));
        Phone phone = new Phone();
        phone.launch(intent(phone));
        System.out.println("== foreground: " + phone.foreground().getClass().getName());
        System.out.print(phone.visibleText());
        for (Intent other : phone.external) {
            System.out.println("== sent to another app: " + other);
        }
        File png = phone.screenshot(new File(System.getProperty("start.png", "target/start.png")));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** The launcher's intent, or the one the -D properties describe. */
    static Intent intent(Phone phone) {
        String uri = System.getProperty("start.uri");
        String activity = System.getProperty("start.activity");
        String extras = System.getProperty("start.extras");
        Intent intent;
        if (uri == null && activity == null && extras == null) {
            return phone.launcherIntent();
        }
        if (activity != null) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        } else if (uri == null) {
            intent = phone.launcherIntent();
        } else {
            intent = new Intent();
        }
        intent.setAction(System.getProperty("start.action", uri != null ? Intent.ACTION_VIEW : intent.getAction()));
        if (uri != null) {
            // A browser opens a link with CATEGORY_BROWSABLE added, but this intent gets no
            // category. It can therefore also reach activities whose filters lack BROWSABLE, which
            // a link from a browser cannot.
            intent.setData(Uri.parse(uri));
        }
        if (extras != null) {
            for (String pair : extras.split(";")) {
                String[] kv = pair.split("=", 2);
                if ("true".equals(kv[1]) || "false".equals(kv[1])) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
