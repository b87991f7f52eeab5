/*
 * Runs the ticket screens end to end under Robolectric in the Japanese locale, with a Phone that
 * launches activities and records intents sent outside the app, and with TicketServer and
 * SignInServer answering the network hosts. setUp performs a full first-run sign-in: it clicks
 * login, opens the recorded browser URL with redirects off, replays the Location header as a
 * browsable VIEW intent, then polls until IdsdkTool reports a session. openTicketList,
 * openFirstRow and page walk from the header icon to the list, one ticket's detail and a single
 * pager page, and the tests assert on views and on the JSON the server keeps per ticket. tearDown
 * clears the key and the geofence receiver that setUp left in place.
 */
package tv.tok.visselkobe.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import common.ErrorListener;
import common.TokenSource;
import stubs.Phone;
import stubs.SignInServer;
import stubs.StubServer;
import stubs.TicketServer;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.core.idsdk.SignInDevice;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.ui.activities.ticketdetail.TicketDetailActivity;
import tv.tok.visselkobe.utils.PayloadDecryptor;

/**
 * The ticket screens as MainActivity joins them, for a member signed in through the sign-in
 * stand-in on the first run (TicketsTest covers the API, visitor registration and the receive screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class TicketFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracks the launched activities through foreground() and collects outgoing intents in
     * external, which the tests read from the end.
     */
    private final Phone phone = new Phone();
    private TicketServer server;
    private SignInServer signIn;

    @Before
    public void setUp() throws Exception {
        server = (TicketServer) StubServer.start().handler("api.club-tickets.example");
        signIn = (SignInServer) StubServer.start().handler("login.club.example");
        // the member-info service seals the OpenID with the key it shares with the app
        signIn.openIdKey = PayloadDecryptor.decrypt(app, app.getString(ThemeIds.storeKey));
        SignInDevice.INSTANCE.install();
        // the first run opens the sign-in screen; the browser shows the page, which redirects back
        phone.launch(phone.launcherIntent());
        // The click makes the app hand a URL to an outside browser, which Phone records in
        // external.
        phone.foreground().findViewById(ViewIds.loginButton).performClick();
        phone.runUntilIdle();
        // The newest outside intent is the browser launch, and its data is the sign-in page to
        // request.
        Intent view = phone.external.get(phone.external.size() - 1);
        HttpURLConnection page = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        // With redirects off, the Location header can be read and handed to the app as a browsable
        // VIEW intent.
        page.setInstanceFollowRedirects(false);
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // the SDK's completion reaches the sign-in screen once its session is done
        SignInDevice.INSTANCE.runUntil(40_000, () -> IdsdkTool.getInstance().isLoggedIn() ? true : null);
        // Drains the main looper so the screen reached by the SDK's completion has settled before
        // any test starts.
        phone.runUntilIdle();
    }

    @After
    public void tearDown() {
        // Clears the key set in setUp so it does not outlast this test.
        signIn.openIdKey = null;
        SignInDevice.INSTANCE.forgetGeofenceReceiver();
    }

    /** The header's ticket icon: the app opens the ticket session and the list. */
    private Activity openTicketList() {
        // Runs the main looper until idle after the click, so the ticket session and list screen
        // are in front when foreground() is read.
        phone.foreground().findViewById(ViewIds.appBarTicketIcon).performClick();
        phone.runUntilIdle();
        return phone.foreground();
    }

    private Activity openFirstRow(Activity list) {
        RecyclerView rows = list.findViewById(ViewIds.ticket_list);
        // findViewHolderForAdapterPosition gives null when position 0 is not laid out, so this
        // throws unless the list has rows.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.runUntilIdle();
        return phone.foreground();
    }

    /** The ticket page at a position of the detail's pager. */
    private static View page(Activity detail, int position) {
        // ViewPager2 holds its pages in an internal RecyclerView as its first child, so pages are
        // reached through that RecyclerView's view holders.
        RecyclerView pages = (RecyclerView) ((ViewPager2) detail.findViewById(ViewIds.pager)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void clickDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.runUntilIdle();
    }

    @Test
    public void theListShowsTheStandInsTicketsAndARowOpensTheDetail() {
        Activity list = openTicketList();
        assertTrue(list instanceof TicketListActivity);
        RecyclerView rows = list.findViewById(ViewIds.ticket_list);
        // the first page's 20 rows and the load-more footer
        assertEquals(21, rows.getAdapter().getItemCount());
        String shown = phone.visibleText();
        // The visible text is the assertion message, so a failure shows what the screen displayed.
        assertTrue(shown, shown.contains("League match 1") && shown.contains("vs Team A"));

        Activity detail = openFirstRow(list);
        assertTrue(detail instanceof TicketDetailActivity);
        assertEquals("Row 1 Seat 1", text(page(detail, 0), ViewIds.content_seat_name));
        // Each pager page shows one seat of the opened ticket, in order.
        assertEquals("Row 2 Seat 2", text(page(detail, 1), ViewIds.content_seat_name));
    }

    @Test
    public void theDetailShowsTheQrCodeForALinkedTicketAndTheMessageOtherwise() {
        Activity detail = openFirstRow(openTicketList());
        View unlinked = page(detail, 0);
        // Page 0 is an unlinked ticket: it shows the disabled message and keeps the QR label
        // invisible.
        assertEquals(app.getString(R.string.ticket_qr_disabled_message), text(unlinked, ViewIds.text_status_message));
        assertEquals(View.INVISIBLE, unlinked.findViewById(ViewIds.label_qr).getVisibility());
        View linked = page(detail, 1);
        assertEquals(View.GONE, linked.findViewById(ViewIds.text_status_message).getVisibility());
        assertEquals(View.VISIBLE, linked.findViewById(ViewIds.label_qr).getVisibility());
        // A non-null drawable shows a QR image was actually set on the linked page.
        assertNotNull(((ImageView) linked.findViewById(ViewIds.image_qr)).getDrawable());
    }

    @Test
    public void handingOnAndTakingBackChangeTheTicketOnTheServer() {
        Activity detail = openFirstRow(openTicketList());
        TextView button = page(detail, 0).findViewById(ViewIds.button_request_resale);
        assertEquals(app.getString(R.string.ticket_transfer_button), button.getText().toString());
        button.performClick();
        phone.runUntilIdle();
        // Handing on ends in a SEND share whose text carries a receive link, and the server
        // already has transfer_enabled false for T0001.
        Intent share = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.club-tickets.example/receive-ticket?ticket_id="));
        assertFalse(server.ticket("T0001").get("transfer_enabled").getAsBoolean());

        // the share sheet closes; the ticket comes back offered
        shadowOf(detail).receiveResult(share, Activity.RESULT_OK, null);
        phone.runUntilIdle();
        // The button is looked up again because the page can be rebound after the refresh.
        button = page(detail, 0).findViewById(ViewIds.button_request_resale);
        assertEquals(app.getString(R.string.ticket_revoke_button), button.getText().toString());
        button.performClick();
        clickDialogButton();
        // Taking back passes through two dialogs, each accepted with its positive button; only
        // after both does the server show transfer_enabled true.
        clickDialogButton();
        assertTrue(server.ticket("T0001").get("transfer_enabled").getAsBoolean());
        button = page(detail, 0).findViewById(ViewIds.button_request_resale);
        assertEquals(app.getString(R.string.ticket_transfer_button), button.getText().toString());
    }

    @Test
    public void aReceiveLinkOpensTheReceiveScreenWithTheOfferedTicket() {
        // another member hands a ticket on and shares its link
        AtomicReference<Object> answer = new AtomicReference<>();
        // A separate Volley queue sends requests as another member, apart from the signed-in app's
        // session.
        com.android.volley.RequestQueue queue = Volley.newRequestQueue(app);
        queue.add(TicketApi.login(app, "open-member-2", answer::set, answer::set));
        SignInDevice.INSTANCE.runUntil(20_000, answer::get);
        // The holder is reused, so it is cleared here; otherwise the next runUntil would return
        // the login answer at once.
        answer.set(null);
        // The casts pick the TokenSource and ErrorListener types for the method references, since
        // answer::set fits both.
        queue.add(TicketApi.transferTicket(app, "T9003", (TokenSource<String>) answer::set, (ErrorListener) answer::set));
        // On success the holder contains the share link; an error answer would fail the String
        // cast here.
        String link = (String) SignInDevice.INSTANCE.runUntil(20_000, answer::get);

        // the launcher hands the link to the main screen (its Dynamic Links lookup needs Play services)
        phone.launch(new Intent(app, MainActivity.class).setData(Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(phone.foreground() instanceof TicketReceiveActivity);
        String shown = phone.visibleText();
        assertTrue(shown, shown.contains("Cup match") && shown.contains("Row 3 Seat 9"));
    }
}
