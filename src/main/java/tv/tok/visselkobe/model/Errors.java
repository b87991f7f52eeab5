/*
 * Gson sets these private fields by name; with no "errors" key getErrors returns null, and an
 * entry without "message" gives a null message.
 */
package tv.tok.visselkobe.model;

import java.util.List;

/**
 * Error body of the gateway API, parsed by Gson: {"errors": [{"message": "..."}]}.
 */
public class Errors {
    private List<ErrorModel> errors;

    public List<ErrorModel> getErrors() {
        return errors;
    }

    public static class ErrorModel {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
