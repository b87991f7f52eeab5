/*
 * Recognises receive-ticket links and extracts the ticket id they carry.
 */
package tv.tok.visselkobe.ui.activities;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

class TicketLinks {

    /**
     * Only an https URI whose host and path both match exactly passes; a null URI fails.
     */
    public static boolean isReceiveTicketUri(Uri uri) {
        return uri != null
                && "https".equals(uri.getScheme())
                && "www.club-tickets.example".equals(uri.getHost())
                && "/receive-ticket".equals(uri.getPath());
    }

    /**
     * Base64-decodes the ticket_id query value as UTF-8 text, or returns an empty string when that
     * parameter is absent.
     */
    public static String getTicketId(Uri uri) {
        String ticketId = uri.getQueryParameter("ticket_id");
        if (ticketId == null) return "";

        byte[] decoded = Base64.decode(ticketId, Base64.NO_WRAP);
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
