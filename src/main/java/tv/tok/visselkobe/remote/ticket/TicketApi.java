/*
 * Builds the ticket service's HTTP requests as TicketRequest objects and turns their JSON replies
 * into results for callers. Each public method fills a JSON body or a query string, sets a
 * relative path, and attaches a response listener that parses the reply and passes the result to
 * an optional callback; failures go to the ErrorListener. The static loginToken is the only shared
 * state: a login reply stores it, and a logout reply or an ER1001 logout error clears it. Methods
 * that fill a JSON body return null instead of a request when filling fails, after reporting an
 * Unknown RequestError.
 */
package tv.tok.visselkobe.remote.ticket;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import common.ErrorListener;
import common.TokenSource;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.model.TicketDetail;
import tv.tok.visselkobe.model.Tickets;
import tv.tok.visselkobe.utils.JsonUtils;

public class TicketApi {

    /**
     * Session token from the last login reply. It is null before any login and after a logout, and
     * it is static, so every caller in the process shares it through getLoginToken.
     */
    private static String loginToken;


    /**
     * Posts an empty JSON body with the access token attached. The reply's login_token is stored
     * in loginToken before tokenListener receives it, so getLoginToken already returns the new
     * value inside that callback.
     */
    public static TicketRequest login(Context context,
                                      String accessToken,
                                      TokenSource<String> tokenListener,
                                      ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/session/login/")
            .withToken(accessToken)
            .setBody(body)
            .setResponseListener(jsonObject -> saveLoginToken(tokenListener, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Posts an empty body with the access token. A normal reply and an ER1001 error both clear
     * loginToken and run callback, so the caller sees either one as a finished logout; other
     * errors reach errorListener.
     */
    public static TicketRequest logout(Context context,
                                       String accessToken,
                                       Runnable callback,
                                       ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/session/logout/")
            .setBody(body)
            .withToken(accessToken)
            .setResponseListener(jsonObject -> clearLoginToken(callback, jsonObject))
            .setErrorListener(error -> handleLogoutError(callback, errorListener, error))
            .build();
    }

    public static TicketRequest requestResale(Context context,
                                              String ticketId,
                                              TokenSource<String> httpLinkCallback,
                                              ErrorListener errorListener) {
        // The body is a single ticket_id field, and the reply's httplink value is handed to
        // httpLinkCallback.
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putString(params, "ticket_id", ticketId);
        } catch (JSONException e) {
            // When the body can't be built, no request is made: the error is reported as
            // State.Unknown with the exception's message and null is returned, so callers must
            // check for null before queueing.
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown, e.getMessage()));
            }
            return null;
        }

        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/ticket/resale/")
            .setBody(params)
            .setResponseListener(jsonObject -> handleHttpLink(httpLinkCallback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Asks the details endpoint for the tickets of one venue from a start day, sending start_on
     * and venue_id, and parses the whole reply into a list.
     */
    public static TicketRequest getTicketDetailsByVenue(Context context,
                                                        String withdrawalDay,
                                                        int venueId,
                                                        TokenSource<List<TicketDetail>> callback,
                                                        ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putString(params, "start_on", withdrawalDay);
            JsonUtils.putInt(params, "venue_id", venueId);
        } catch (JSONException exception) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown,
                    exception.getMessage()));
            }
            return null;
        }

        // Goes through requestDetails with a wrapping listener. The list parser reads the reply
        // object as it is, while getTicketDetail reads only its result member.
        return requestDetails(context,params,(jsonObject) -> onDetailListResponse(callback,jsonObject),errorListener);
    }

    /**
     * Fetches one ticket by id from the same details endpoint. With transferConfirm set, the
     * request also carries a Transfer-Confirm: True header; otherwise the two requests are
     * identical.
     */
    public static TicketRequest getTicketDetail(Context context,
                                                String ticketId,
                                                boolean transferConfirm,
                                                TokenSource<TicketDetail> callback,
                                                ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putString(params, "ticket_id", ticketId);
        } catch (JSONException exception) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown,
                    exception.getMessage()));
            }
            return null;
        }

        TicketRequest.Builder builder = TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/ticket/details/")
            .setBody(params)
            .setResponseListener(jsonObject -> onDetailResponse(callback, jsonObject))
            .setErrorListener(errorListener);
        if (transferConfirm) {
            builder.addHeader("Transfer-Confirm", "True");
        }

        return builder.build();
    }

    /**
     * Shared path to the details endpoint: posts params as given and hands the raw reply JSON to
     * callback without parsing, so a caller can read any field of the reply.
     */
    public static TicketRequest requestDetails(Context context,
                                            JSONObject params,
                                            TokenSource<JSONObject> callback,
                                            ErrorListener errorListener) {
        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/ticket/details/")
            .setBody(params)
            .setResponseListener(callback)
            .setErrorListener(errorListener)
            .build();
    }

    public static TicketRequest getTicketList(Context context,
                                              int page,
                                              int limit,
                                              TokenSource<Tickets> callback,
                                              ErrorListener errorListener) {
        // Always passes electronic as false, so the list is requested with type C.
        return getTicketListPaged(context, page, limit, false, callback, errorListener);
    }

    /**
     * Posts page, limit and type for one page of the ticket list and parses the reply's result
     * object into Tickets. For example, page 2, limit 20 and electronic true send {page: 2, limit:
     * 20, type: P}.
     */
    public static TicketRequest getTicketListPaged(Context context,
                                                   int page,
                                                   int limit,
                                                   boolean electronic,
                                                   TokenSource<Tickets> callback,
                                                   ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putInt(params, "page", page);
            JsonUtils.putInt(params, "limit", limit);
            if (electronic) {
                JsonUtils.putString(params, "type", "P");
            } else {
                JsonUtils.putString(params, "type", "C");
            }
        } catch (JSONException e) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown, e.getMessage()));
            }
            return null;
        }

        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/ticket/list/")
            .setBody(params)
            .setResponseListener(jsonObject -> onListResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Sends no body and sets no method, so the request uses the builder's default; the ticket id
     * travels only in the query string. The reply body is ignored and callback always receives
     * true.
     */
    public static TicketRequest confirmTicket(Context context,
                                              String ticketId,
                                              TokenSource<Boolean> callback,
                                              ErrorListener errorListener) {
        // The id is sent encoded, first as Base64 and then URL-escaped, the same way in all four
        // query-string calls.
        String encodedTicketId = encodeTicketId(ticketId);

        return TicketRequest.builder(context)
            .setUrl("/api/v2/ticket/confirm/?ticket_id=" + encodedTicketId)
            .setResponseListener(jsonObject -> onConfirmResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    public static TicketRequest rejectTicket(Context context,
                                             String ticketId,
                                             TokenSource<Boolean> callback,
                                             ErrorListener errorListener) {
        String encodedTicketId = encodeTicketId(ticketId);

        return TicketRequest.builder(context)
            .setUrl("/api/v2/ticket/reject/?ticket_id=" + encodedTicketId)
            .setResponseListener(jsonObject -> onRejectResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    public static TicketRequest revokeTicket(Context context,
                                             String ticketId,
                                             TokenSource<Boolean> callback,
                                             ErrorListener errorListener) {
        String encodedTicketId = encodeTicketId(ticketId);

        return TicketRequest.builder(context)
            .setUrl("/api/v2/ticket/revoke/?ticket_id=" + encodedTicketId)
            .setResponseListener(jsonObject -> onRevokeResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Uses the same query-string form as confirmTicket; the reply's dynamic_link string is what
     * callback receives.
     */
    public static TicketRequest transferTicket(Context context,
                                               String ticketId,
                                               TokenSource<String> callback,
                                               ErrorListener errorListener) {
        String encodedTicketId = encodeTicketId(ticketId);

        return TicketRequest.builder(context)
            .setUrl("/api/v2/ticket/transfer/?ticket_id=" + encodedTicketId)
            .setResponseListener(jsonObject -> onTransferResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Sends the ticket id, the data-sharing flag and the user's profile fields in one body. The
     * keys rename some fields, for example lastName to user_family_name and gender to user_sex.
     */
    public static TicketRequest updateUserMapping(Context context,
                                                  String ticketId,
                                                  boolean shareUserData,
                                                  String firstName,
                                                  String lastName,
                                                  String tel,
                                                  String mail,
                                                  String gender,
                                                  String state,
                                                  String city,
                                                  TokenSource<Boolean> callback,
                                                  ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putString(params, "ticket_id", ticketId);
            JsonUtils.putBoolean(params, "user_data_permission", shareUserData);
            JsonUtils.putString(params, "user_first_name", firstName);
            JsonUtils.putString(params, "user_family_name", lastName);
            JsonUtils.putString(params, "user_tel", tel);
            JsonUtils.putString(params, "user_email", mail);
            JsonUtils.putString(params, "user_sex", gender);
            JsonUtils.putString(params, "user_prefecture", state);
            JsonUtils.putString(params, "user_city", city);
        } catch (JSONException e) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown, e.getMessage()));
            }
            return null;
        }

        return sendUserMapping(context, params, callback, errorListener);
    }

    /**
     * Sends only ticket_id and user_data_permission to the same user-mapping endpoint and leaves
     * the profile fields out of the body.
     */
    public static TicketRequest updateUserDataPermission(Context context,
                                                         String ticketId,
                                                         boolean share_user_data,
                                                         TokenSource<Boolean> callback,
                                                         ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            JsonUtils.putString(params, "ticket_id", ticketId);
            JsonUtils.putBoolean(params, "user_data_permission", share_user_data);
        } catch (JSONException e) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(RequestError.State.Unknown, e.getMessage()));
            }
            return null;
        }

        return sendUserMapping(context, params, callback, errorListener);
    }

    /**
     * Shared by both user-mapping calls: posts params as built and reports true for any successful
     * reply, whatever its body.
     */
    public static TicketRequest sendUserMapping(Context context,
                                                JSONObject params,
                                                TokenSource<Boolean> callback,
                                                ErrorListener errorListener) {
        return TicketRequest.builder(context)
            .setMethod(Request.Method.POST)
            .setUrl("/api/v2/ticket/user-mapping/")
            .setBody(params)
            .setResponseListener(jsonObject -> onUserMappingResponse(callback, jsonObject))
            .setErrorListener(errorListener)
            .build();
    }

    /**
     * Turns a raw id into a query-string value. NO_WRAP keeps line breaks out of the Base64 text,
     * and URL encoding protects the Base64 characters +, / and =. For example, "ab" becomes YWI=
     * and then YWI%3D.
     */
    private static String encodeTicketId(String ticketId) {
        String base64 = Base64.encodeToString(ticketId.getBytes(), Base64.NO_WRAP);
        try {
            return URLEncoder.encode(base64, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ignore) {
            return URLEncoder.encode(base64);
        }
    }

    public static String getLoginToken() {
        return loginToken;
    }

    /**
     * The reply's login_token is stored even when callback is null, so getLoginToken also works
     * for callers that pass no listener.
     */
    private static void saveLoginToken(TokenSource<String> callback, JSONObject jsonObject) throws Exception {
        String token = JsonUtils.optString(jsonObject, "login_token");
        loginToken = token;
        if (callback != null) {
            callback.onResult(token);
        }
    }

    /**
     * The reply body is not read; a successful reply alone clears the token.
     */
    private static void clearLoginToken(Runnable callback, JSONObject jsonObject) throws Exception {
        loginToken = null;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * ER1001 counts as a finished logout: loginToken is cleared and callback runs. Other errors go
     * to errorListener if it is set.
     */
    private static void handleLogoutError(Runnable callback, ErrorListener errorListener, RequestError error) {
        if(error.errorCode == RequestError.ErrorCode.ER1001) {
            loginToken = null;
            if (callback != null) {
                callback.run();
            }
        } else if (errorListener != null) {
            errorListener.onError(error);
        }
    }
    private static void handleHttpLink(TokenSource<String> callback, JSONObject jsonObject) throws Exception {
        String httpLink = JsonUtils.optString(jsonObject, "httplink");
        if (callback != null) {
            callback.onResult(httpLink);
        }
    }

    /**
     * Detail replies wrap the ticket in a result object. getJSONObject throws JSONException when
     * result is missing or is not an object, and callback is then not called.
     */
    private static void onDetailResponse(TokenSource<TicketDetail> callback, JSONObject jsonObject) throws Exception {
        JSONObject response = jsonObject.getJSONObject("result");

        TicketDetail detail = TicketJsonParser.parseTicketDetail(response);

        if (callback != null) {
            callback.onResult(detail);
        }
    }

    /**
     * The list parser receives the whole reply, not a result member.
     */
    private static void onDetailListResponse(TokenSource<List<TicketDetail>> callback, JSONObject jsonObject) throws Exception {
        List<TicketDetail> tickets = TicketJsonParser.parseTicketDetails(jsonObject);

        if (callback != null) {
            callback.onResult(tickets);
        }
    }

    /**
     * As in onDetailResponse, a reply without a result object throws before callback runs.
     */
    private static void onListResponse(TokenSource<Tickets> callback, JSONObject jsonObject) throws Exception {
        JSONObject response = jsonObject.getJSONObject("result");

        Tickets tickets = TicketJsonParser.parseTickets(response);

        if (callback != null) {
            callback.onResult(tickets);
        }
    }

    /**
     * Confirm, reject, revoke and user mapping all handle replies this way: the body is ignored
     * and true is the only value ever delivered, because failures arrive through the ErrorListener
     * instead.
     */
    private static void onConfirmResponse(TokenSource<Boolean> callback, JSONObject jsonObject) throws Exception {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void onRejectResponse(TokenSource<Boolean> callback, JSONObject jsonObject) throws Exception {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void onRevokeResponse(TokenSource<Boolean> callback, JSONObject jsonObject) throws Exception {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void onTransferResponse(TokenSource<String> callback, JSONObject jsonObject) throws Exception {
        String dynamicLink = JsonUtils.optString(jsonObject, "dynamic_link");

        if (callback != null) {
            callback.onResult(dynamicLink);
        }
    }

    private static void onUserMappingResponse(TokenSource<Boolean> callback, JSONObject jsonObject) throws Exception {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
