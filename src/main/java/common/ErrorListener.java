/*
 * Failure half of a ticket request's callbacks; TokenSource takes the success value.
 */
package common;

import tv.tok.visselkobe.remote.ticket.RequestError;

/**
 * Receives the failure of a ticket request.
 */
public interface ErrorListener {
    void onError(RequestError error);
}
