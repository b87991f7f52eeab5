/*
 * Starts the fan club SSO activity with a title and URL read from string resources, adding a true
 * brightness extra to the intent.
 */
package session;

import android.content.Context;
import android.content.Intent;

import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ui.activities.FanClubSSOActivity;

public class FanClubLauncher {
  public static void openFanClubSso(Context context) {
    final Intent intent = FanClubSSOActivity
        .createIntent(
            context,
            context.getString(StringIds.fanClubSsoTitle),
            context.getString(StringIds.fanClubSsoUrl)
        );
    intent.putExtra("brightness", true);
    context.startActivity(intent);
  }
}
