// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of a stream-sense trial session: holds its events back until the caller decides to
 * keep it (flushAndStart) or drop it (abort), and tells whether streaming answered in time.
 */
class ExtConnectionListener implements ConnectionListener {
    /**
     * Upper bound for waitStreamingTimeoutAnswer. An answer arriving later still sets the flags,
     * but the waiter has already returned.
     */
    private static final long STREAMING_TIMEOUT_MILLIS = 4000;

    private final ConnectionListener target;
    private final List<Runnable> held = new ArrayList<>();
    /**
     * answered is set once by answer(). started and aborted are also set only once, and together
     * decide whether pass queues an event, runs it or drops it.
     */
    private boolean answered = false;
    private boolean streamingWorks = false;
    private boolean started = false;
    private boolean aborted = false;

    ExtConnectionListener(ConnectionListener target) {
        this.target = target;
    }

    /** Blocks until the trial session starts or fails; true when streaming did not start in time. */
    synchronized boolean waitStreamingTimeoutAnswer() {
        // Waits against a fixed deadline and recomputes the remainder after each wakeup, so
        // spurious wakeups never extend the total. Woken at 1500 ms, it waits 2500 ms more.
        long end = System.currentTimeMillis() + STREAMING_TIMEOUT_MILLIS;
        while (!answered) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; unless an answer already came,
                // the result reports no streaming.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // With no answer by the deadline, streamingWorks is still false, so a timeout and a
        // failure both return true.
        return !streamingWorks;
    }

    /**
     * Drops the held events and turns every later event into a no-op, including those
     * flushAndStart has not reached yet.
     */
    synchronized void abort() {
        aborted = true;
        held.clear();
    }

    /**
     * Replays held events outside the lock in batches, looping because new events may be queued
     * while a batch runs. started is set only once the queue is found empty, so a live event can
     * never overtake one still queued.
     */
    void flushAndStart() {
        while (true) {
            List<Runnable> events;
            synchronized (this) {
                if (aborted) return;
                if (held.isEmpty()) {
                    started = true;
                    return;
                }
                events = new ArrayList<>(held);
                held.clear();
            }
            // Runs the batch without the lock, so target callbacks may call back into this
            // listener.
            for (Runnable event : events) event.run();
        }
    }

    /**
     * Checks the flags under the lock but runs the event outside it, so target callbacks never
     * hold this monitor.
     */
    private void pass(Runnable event) {
        synchronized (this) {
            if (aborted) return;
            if (!started) {
                held.add(event);
                return;
            }
        }
        event.run();
    }

    /**
     * Only the first start or terminal event counts; notifyAll releases the thread in
     * waitStreamingTimeoutAnswer.
     */
    private synchronized void answer(boolean works) {
        if (!answered) {
            answered = true;
            streamingWorks = works;
            notifyAll();
        }
    }

    @Override public void onConnectionEstablished() { pass(target::onConnectionEstablished); }
    /**
     * Answers before passing, so the waiter is released even while the event itself is still held.
     */
    @Override public void onSessionStarted(boolean isPolling) { answer(true); pass(() -> target.onSessionStarted(isPolling)); }
    @Override public void onNewBytes(long bytes) { pass(() -> target.onNewBytes(bytes)); }
    @Override public void onDataError(PushServerException e) { pass(() -> target.onDataError(e)); }
    @Override public void onActivityWarning(boolean warningOn) { pass(() -> target.onActivityWarning(warningOn)); }
    @Override public void onClose() { answer(false); pass(target::onClose); }
    @Override public void onEnd(int cause) { answer(false); pass(() -> target.onEnd(cause)); }
    @Override public void onFailure(PushServerException e) { answer(false); pass(() -> target.onFailure(e)); }
    @Override public void onFailure(PushConnException e) { answer(false); pass(() -> target.onFailure(e)); }
}
