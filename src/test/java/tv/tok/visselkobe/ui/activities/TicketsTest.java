/*
 * Exercises TicketApi requests and the visitor-registration and ticket-receive screens against
 * TicketServer, checking both the parsed answers and the JSON the server stores per ticket. setUp
 * starts the server, initializes Firebase only when no FirebaseApp exists yet, and creates a fresh
 * Volley queue. call wraps any TicketApi builder: success and error callbacks write to one holder,
 * and runUntil pumps the main looper until that holder is set, so a call returns either the result
 * or a RequestError. Each test first logs in through loginAs, because the later requests act for
 * that member.
 */
package tv.tok.visselkobe.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import common.ErrorListener;
import common.TokenSource;
import stubs.StubServer;
import stubs.TicketServer;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.core.idsdk.SignInDevice;
import tv.tok.visselkobe.model.Tickets;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.TicketRequest;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RequestQueue queue;
    private TicketServer server;

    @Before
    public void setUp() throws Exception {
        server = (TicketServer) StubServer.start().handler("api.club-tickets.example");
        // what the Firebase libraries' merged manifest entries give on a device (page views set crash keys)
        if (FirebaseApp.getApps(context).isEmpty()) {
            SignInDevice.INSTANCE.registerFirebaseComponents();
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build());
        }
        // A new queue per test keeps requests from one test out of the next.
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Polls for up to 20 seconds, idling the main looper before each check so Volley's callbacks
     * and UI work run. A value counts as done only when it is non-null and not Boolean.FALSE, so a
     * supplier may return null or false to keep waiting; screen::isFinishing, for example, gives
     * false until the activity finishes.
     */
    private static <T> T runUntil(Supplier<T> done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                // The short sleep gives Volley's network threads time to progress between looper
                // drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Sends the request the builder makes; gives its result or its RequestError. */
    private <T> Object call(BiFunction<TokenSource<T>, ErrorListener, TicketRequest> build) {
        AtomicReference<Object> result = new AtomicReference<>();
        // result::set fits both callback types, so the holder ends up with whichever callback
        // fires.
        queue.add(build.apply(result::set, result::set));
        return runUntil(result::get);
    }

    private void loginAs(String member) {
        // The login answer is discarded; the session it leaves behind is what the later calls use.
        call((TokenSource<String> ok, ErrorListener err) -> TicketApi.login(context, member, ok, err));
    }

    /** The message of the next dialog shown after the one given. */
    private static String dialogMessage(Dialog before) {
        // The dialog must be a different object from the one passed in and must be showing, so
        // callers get the dialog a click opens rather than one already on screen.
        Dialog dialog = runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        // android.R.id.message is the message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theListPagesTwentyAtATime() {
        loginAs("open-member-1");
        Tickets first = (Tickets) call((TokenSource<Tickets> ok, ErrorListener err) -> TicketApi.getTicketList(context, 1, 20, ok, err));
        assertEquals(20, first.tickets.size());
        // 22 tickets are served 20 to a page: page 1 has 20 with a total of 22, and page 2 holds
        // the remaining 2, ending at number 22.
        assertEquals(22, first.totalTickets);
        assertEquals("League match 1", first.tickets.get(0).performanceSubtitle);
        assertEquals(2, first.tickets.get(0).ticketCount);
        Tickets second = (Tickets) call((TokenSource<Tickets> ok, ErrorListener err) -> TicketApi.getTicketList(context, 2, 20, ok, err));
        assertEquals(2, second.tickets.size());
        assertEquals("League match 22", second.tickets.get(1).performanceSubtitle);
    }

    @Test
    public void anExpiredSessionAnswerReachesTheErrorDialog() {
        loginAs("open-member-1");
        // Expiring sessions after login makes the screen's next authenticated request fail, and
        // its error must surface as the dialog checked below.
        server.expireSessions();
        Activity screen = Robolectric.buildActivity(VisitorInfoRegistrationActivity.class,
                VisitorInfoRegistrationActivity.createIntent(context, "T0003")).setup().get();
        screen.findViewById(R.id.multiply).performClick();
        screen.findViewById(R.id.pos_x).performClick();
        assertEquals("The session has expired. Please log in again.", dialogMessage(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aCompanionIsRegisteredWithConsent() {
        loginAs("open-member-1");
        Activity screen = Robolectric.buildActivity(VisitorInfoRegistrationActivity.class,
                VisitorInfoRegistrationActivity.createIntent(context, "T0004")).setup().get();
        screen.findViewById(R.id.or).performClick();
        // 0 is View.VISIBLE, so the click must make that view show.
        assertEquals(0, screen.findViewById(R.id.wordyViewSMS).getVisibility());
        ((EditText) screen.findViewById(R.id.lastName)).setText("Yamada");
        ((EditText) screen.findViewById(R.id.firstName)).setText("Hana");
        ((EditText) screen.findViewById(R.id.mail)).setText("hana@example.com");
        ((EditText) screen.findViewById(R.id.telephoneNumber)).setText("0780000000");
        ((EditText) screen.findViewById(R.id.address)).setText("Chuo");
        screen.findViewById(R.id.code2d).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sex.findViewById(R.id.blueleft)).setChecked(true);
        sex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling applies the chosen radio before the next field is set.
        shadowOf(Looper.getMainLooper()).idle();
        // the prefecture list opens on its default choice
        screen.findViewById(R.id.pos_z).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.remove).performClick();
        screen.findViewById(R.id.pos_x).performClick();

        assertEquals("The visitor information was registered.", dialogMessage(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result code is set once the success dialog is accepted, which is why the looper is
        // idled first.
        assertEquals(1034, shadowOf(screen).getResultCode());
        JsonObject ticket = server.ticket("T0004");
        assertTrue(ticket.get("user_mapped").getAsBoolean());
        assertTrue(ticket.get("user_data_permission").getAsBoolean());
        assertEquals("2", ticket.get("user_sex").getAsString());
        // The stored sex is "2" for the radio chosen, and the prefecture is the list's default
        // choice.
        assertEquals("Hyogo", ticket.get("user_prefecture").getAsString());
    }

    @Test
    public void aTransferredTicketIsRevoked() {
        loginAs("open-member-1");
        Activity screen = Robolectric.buildActivity(VisitorInfoRegistrationActivity.class,
                VisitorInfoRegistrationActivity.createIntent(context, "T0005")).setup().get();
        screen.findViewById(R.id.mobile).performClick();
        // isFinishing gives false until the screen finishes, and runUntil treats false as not
        // done.
        runUntil(screen::isFinishing);
        assertEquals(1035, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result intent carries shared text that must parse as a receive link naming T0005.
        Uri link = Uri.parse(VisitorInfoRegistrationActivity.getSharedText(result));
        assertTrue(TicketLinks.isReceiveTicketUri(link));
        assertEquals("T0005", TicketLinks.getTicketId(link));
        // Handing on sets transfer_enabled false; the revoke call below must set it true again.
        assertFalse(server.ticket("T0005").get("transfer_enabled").getAsBoolean());

        call((TokenSource<Boolean> ok, ErrorListener err) -> TicketApi.revokeTicket(context, "T0005", ok, err));
        // call returns only after the server has answered, so the stored ticket is already updated
        // here.
        assertTrue(server.ticket("T0005").get("transfer_enabled").getAsBoolean());
    }

    private String receiveThrough(String answerButtonName, String ticketId) {
        Activity screen = Robolectric.buildActivity(TicketReceiveActivity.class,
                TicketReceiveActivity.createIntent(context, ticketId)).setup().get();
        // Waits until the confirm button is enabled before clicking either answer.
        runUntil(() -> screen.findViewById(R.id.receiveConfirmButton).isEnabled());
        // Any name other than "confirm" picks the reject button.
        int id = answerButtonName.equals("confirm") ? R.id.receiveConfirmButton : R.id.receiveRejectButton;
        screen.findViewById(id).performClick();
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aReceivedTicketConfirmedIsListedAndARejectedOneIsNot() {
        // Member 2 offers T9001 and T9002, then the session switches to member 1, who receives
        // them.
        loginAs("open-member-2");
        String link1 = (String) call((TokenSource<String> ok, ErrorListener err) -> TicketApi.transferTicket(context, "T9001", ok, err));
        call((TokenSource<String> ok, ErrorListener err) -> TicketApi.transferTicket(context, "T9002", ok, err));
        loginAs("open-member-1");

        // The first ticket id is read from the returned link, while the second is passed directly.
        assertEquals("The ticket is now in your ticket list.", receiveThrough("confirm", TicketLinks.getTicketId(Uri.parse(link1))));
        assertEquals("You declined the ticket.", receiveThrough("reject", "T9002"));

        Tickets second = (Tickets) call((TokenSource<Tickets> ok, ErrorListener err) -> TicketApi.getTicketList(context, 2, 20, ok, err));
        // The confirmed ticket is expected last on page 2, after the 22 tickets already on the
        // list.
        Tickets.Ticket received = second.tickets.get(second.tickets.size() - 1);
        assertEquals("Cup match", received.performanceSubtitle);
        assertEquals(1, received.ticketCount);
        // The rejected ticket stays with the member who offered it.
        assertEquals("open-member-2", server.ticket("T9002").get("owner").getAsString());
        // a ticket no longer on offer can't be taken
        Object late = call((TokenSource<Boolean> ok, ErrorListener err) -> TicketApi.confirmTicket(context, "T9002", ok, err));
        // call returns the error object instead of throwing, so the refusal shows up as a
        // RequestError with state Api.
        assertEquals(RequestError.State.Api, ((RequestError) late).state);
    }
}
