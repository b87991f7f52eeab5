/*
 * Reads the ticket id from its intent, then drives three requests through one Volley queue: load
 * the details, confirm, or reject. TicketApi builds each request with a success and an error
 * callback. send shows the progress indicator and enqueues the request, and every callback hides
 * the indicator again. Success of confirm or reject ends in a dialog whose button closes the
 * screen. Any failure opens RequestErrorDialog with the same action as its retry. The queue lives
 * from onCreate to onDestroy.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.model.TicketDetail;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.TicketRequest;

/**
 * Opened by a received ticket link once the ticket session is open (MainActivity): shows the
 * ticket offered to the user, who takes it (confirm) or turns it down (reject).
 */
public class TicketReceiveActivity extends BaseActivity {
    /**
     * Created in onCreate only after the ticket id checks out, so it stays null when the activity
     * finishes early; onDestroy checks for that.
     */
    private RequestQueue requestQueue;
    private String ticketId;

    public static Intent createIntent(Context context, String ticketId) {
        // The extra key must match the one onCreate reads.
        return new Intent(context, TicketReceiveActivity.class).putExtra("extra_ticket_id", ticketId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds.activityTicketReceive);
        ticketId = getIntent().getStringExtra("extra_ticket_id");
        // A null or empty id closes the screen at once, returning before the queue is created or
        // any request is sent.
        if (TextUtils.isEmpty(ticketId)) {
            finish();
            return;
        }
        // The queue belongs to this activity; onDestroy stops it, so queued requests are no longer
        // dispatched after the screen is gone.
        requestQueue = Volley.newRequestQueue(this);
        findViewById(ViewIds.receiveConfirmButton).setOnClickListener(v -> confirm());
        findViewById(ViewIds.receiveRejectButton).setOnClickListener(v -> reject());
        loadTicket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void loadTicket() {
        // Each action passes itself as the retry, so a retry from the error dialog builds and
        // sends a fresh request rather than resending the failed one.
        send(TicketApi.getTicketDetail(this, ticketId, true, this::showTicket, e -> onError(e, this::loadTicket)));
    }

    private void confirm() {
        send(TicketApi.confirmTicket(this, ticketId, ok -> onAnswered(ThemeIds.ticketReceiveConfirmed),
                e -> onError(e, this::confirm)));
    }

    private void reject() {
        send(TicketApi.rejectTicket(this, ticketId, ok -> onAnswered(ThemeIds.ticketReceiveRejected),
                e -> onError(e, this::reject)));
    }

    private void send(TicketRequest request) {
        // TicketApi may return null; then nothing is sent and the progress indicator is left as it
        // was.
        if (request != null) {
            // Shown for every request and hidden by whichever callback runs: showTicket,
            // onAnswered or onError.
            findViewById(ViewIds.receiveProgress).setVisibility(View.VISIBLE);
            requestQueue.add(request);
        }
    }

    private void showTicket(TicketDetail ticket) {
        findViewById(ViewIds.receiveProgress).setVisibility(View.GONE);
        ((TextView) findViewById(ViewIds.receiveTitle)).setText(ticket.performanceSubtitle);
        ((TextView) findViewById(ViewIds.receiveSubtitle)).setText(ticket.performanceSubtitle2);
        ((TextView) findViewById(ViewIds.receiveDate)).setText(ticket.startOn);
        ((TextView) findViewById(ViewIds.receiveSeat)).setText(ticket.gateName + " " + ticket.seatName);
        // Both buttons are enabled here, once the details have been shown.
        findViewById(ViewIds.receiveConfirmButton).setEnabled(true);
        findViewById(ViewIds.receiveRejectButton).setEnabled(true);
    }

    private void onAnswered(int messageId) {
        findViewById(ViewIds.receiveProgress).setVisibility(View.GONE);
        // Not cancelable, so the dialog only closes through its button, which also finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(ThemeIds.ticketReceiveOk, (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    private void onError(RequestError error, Runnable retry) {
        findViewById(ViewIds.receiveProgress).setVisibility(View.GONE);
        // Hands the failed action to the dialog as its retry.
        RequestErrorDialog.show(this, error, retry);
    }
}
