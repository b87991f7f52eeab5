/*
 * Logs the user out through a chain of callbacks. Push is unregistered first, then the identity
 * SDK session is ended if one exists, then native data is reloaded. The optional callback is
 * posted to the main thread last. Cookie removal starts right after the logout request, without
 * waiting for it to complete.
 */
package session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.pitari.PitariUtil;
import tv.tok.visselkobe.pnp.PnpUtil;

public class SessionCleaner {

  /**
   * Push is registered again after logout, and then the caller is notified on the main thread.
   */
  private static void finishLogout(Context context, Runnable callback) {
    clearNativeData(context);

    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(callback);
    }
  }

  private static void logoutAndClearCookies(Context context, Runnable callback) {
    if (IdsdkTool.getInstance().isLoggedIn()) {
      IdsdkTool.getInstance().logout(() -> finishLogout(context, callback));
    } else {
      finishLogout(context, callback);
    }

    CookieManager.getInstance().removeAllCookies(null);
  }

  public static void logout(Context context, Runnable callback) {
    PnpUtil.unregister(context, () -> logoutAndClearCookies(context, callback));
  }

  private static void clearNativeData(Context context) {
    PitariUtil.instance.reload();
    PnpUtil.register(context);
  }
}
