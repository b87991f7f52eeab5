/*
 * Sends queued MessageManager requests on a shared pool of daemon threads. Under this object's
 * lock it tracks a status of EMPTY, BATCHING or SENDING, plus counts of messages waiting and
 * messages batched. enqueueMessage adds a message and starts a send task only for the first
 * waiting one. The BatchMonitor, which this object registers itself with, calls onMessageBatched
 * to start the next send and close the batch. Each finished send attempt calls onProcessed, which
 * sets the status from the counters.
 */
package com.soldanor.ls_client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The MessageParallelizer is responsible for sending message requests in parallel.
 * Internally, it carries on two different phases on pooled threads:
 * <ol>1. Batching, then</ol>
 * <ol>2. Closing the batch and flushing the batched messages.</ol>
 */
class MessageParallelizer implements BatchListener {

    /**
     * Static, so every instance shares one cached pool; daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread out = new Thread(r, "SendMessage thread");
            out.setDaemon(true);
            return out;
    }

    });

    private ConcurrentLinkedQueue<MessageManager> queue = new ConcurrentLinkedQueue<MessageManager>();
    private BatchMonitor monitor;
    private ServerManager manager;

    private int status = EMPTY;
    private int waitingToBeBatched = 0;
    private int batched = 0;
    private static final int EMPTY = 1;
    private static final int BATCHING = 2; // but the batch has not been closed yet
    private static final int SENDING = 3; // but the new batch has not been closed yet

    public MessageParallelizer(BatchMonitor monitor, ServerManager manager) {
        this.monitor = monitor;
        monitor.setListener(this);
        this.manager = manager;
    }

    /**
     * Each task sends at most one polled message; if the queue is already empty it returns without
     * calling onProcessed.
     */
    synchronized void batchMessage() {
        threadPool.submit(new Runnable() {

            public void run() {
                MessageManager next = queue.poll();
                if (next == null) return;

                try {
                    manager.sendMessage(next, next.getProg());

                } catch (PhaseException e) {
                } catch (PushConnException e) {
                } catch (PushServerException e) {
                } catch (PushUserException e) {
                } catch (SubscrException e) {
                } finally {
                    onProcessed();
                }
            }
        });
    }


    void enqueueMessage(MessageManager message, int prog) throws PhaseException {
        synchronized (this) {
            if (status == EMPTY) {
                status = BATCHING;
            }
            queue.add(message);
            waitingToBeBatched++;
            // Later messages wait for onMessageBatched to chain the next send, so one send is
            // started per batched message.
            if (waitingToBeBatched == 1) { // no other message is waiting: start batching
                batchMessage();
            }
        }
    }


    public synchronized void onMessageBatched() {
        waitingToBeBatched--;
        batched++;
        batchMessage();
        if (status == BATCHING) {
            prepareCloseBatch();
            status = SENDING;
        }
    }

    synchronized void onProcessed() {
        // Example: batched 2 with waiting 0 drops to 1, so the batch is closed again and status is
        // SENDING. Batched 1 with waiting 3 drops to 0, giving BATCHING.
        if (--batched == 0 && waitingToBeBatched == 0) {
            status = EMPTY;
        } else if (batched > 0) {
            prepareCloseBatch();
            status = SENDING;
        } else {
            status = BATCHING;
        }
    }

    void prepareCloseBatch() {
        threadPool.submit(new Runnable() {
            public void run() {
                // Holding the monitor's lock, an empty monitor is skipped; otherwise the batch is
                // closed and a new one opened with argument 0.
                synchronized (monitor) {
                    if (!monitor.isEmpty()) {
                        manager.closeMessageBatch();
                        try {
                            manager.batchMessageRequests(0);
                        } catch (PhaseException e) {
                        }
                    }
                }
            }
        });
    }

}
