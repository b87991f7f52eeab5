/*
 * Exception for ticket API failures. It carries a coarse State, an ErrorCode and, optionally, the
 * OkHttp response. Constructors that take no ErrorCode use Ignored. Only the constructor that
 * takes a Response sets that field; every other constructor leaves it null.
 */
package tv.tok.visselkobe.remote.ticket;

import java.io.IOException;

import okhttp3.Response;

public class RequestError extends IOException {
    public final ErrorCode errorCode;
    public final State state;
    /**
     * This field is not final, unlike the other two, so it can still be assigned after
     * construction.
     */
    public Response response;

    public enum State {
        Network,
        Api,
        MAINTENANCE,
        Unknown
    }

    public enum ErrorCode {
        ER1001("ER1001"),
        /**
         * Ignored has an empty code and marks errors that carry no recognised server code.
         */
        Ignored("");

        public final String code;

        ErrorCode(String code) {
            this.code = code;
        }
    }

    /**
     * This constructor passes no message, so getMessage returns null for errors built this way.
     */
    public RequestError(State state) {
        this(state, ErrorCode.Ignored);
    }

    public RequestError(State state, ErrorCode errorCode) {
        this.response = null;
        this.errorCode = errorCode;
        this.state = state;
    }

    public RequestError(State state, String message) {
        super(message);
        this.response = null;
        this.errorCode = ErrorCode.Ignored;
        this.state = state;
    }

    public RequestError(State state, String message, Response response) {
        super(message);
        this.errorCode = ErrorCode.Ignored;
        this.state = state;
        this.response = response;
    }

    public RequestError(State state, ErrorCode errorCode, String message) {
        super(message);
        this.response = null;
        this.errorCode = errorCode;
        this.state = state;
    }
}
