/*
 * Turns ticket API JSON into model objects. Ticket details are filled by reflection: each declared
 * TicketDetail field name is converted to snake_case, looked up in the JSON, and read according to
 * the field's type. Ticket lists are filled field by field by hand. Both paths read strings
 * through optNullableString, which maps the literal "None" to null.
 */
package tv.tok.visselkobe.remote.ticket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import common.DateParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.model.TicketDetail;
import tv.tok.visselkobe.model.Tickets;
import tv.tok.visselkobe.utils.JsonUtils;

class TicketJsonParser {

    public static List<TicketDetail> parseTicketDetails(JSONObject json) throws JSONException, IllegalAccessException {
        List<TicketDetail> details = new ArrayList<>();
        // getJSONArray throws a JSONException if "result" is missing or not an array, so one bad
        // payload fails the whole list.
        JSONArray jsonArray = json.getJSONArray("result");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            details.add(parseTicketDetail(item));
        }
        return details;
    }

    public static TicketDetail parseTicketDetail(JSONObject json) throws JSONException, IllegalAccessException {
        TicketDetail detail = new TicketDetail();
        // Only boolean, String, ProductItemProperty and ResaleStatus fields are assigned; fields
        // of other types keep their default values. setAccessible is not called, so fields this
        // class cannot access raise IllegalAccessException.
        Field[] fields = TicketDetail.class.getDeclaredFields();
        for (Field field : fields) {
            // The JSON key is derived from the field name; for example, "resaleStatus" becomes
            // "resale_status".
            String fieldName = toSnakeCase(field.getName());
            if (field.getType() == boolean.class) {
                field.setBoolean(detail, JsonUtils.optBoolean(json, fieldName));
            } else if (field.getType() == String.class) {
                field.set(detail, optNullableString(json, fieldName));
            } else if (field.getType() == TicketDetail.ProductItemProperty.class) {
                // The enum fields are built from the raw string through each enum's val factory.
                // After "None" mapping, that string may be null.
                field.set(detail, TicketDetail.ProductItemProperty.val(optNullableString(json, fieldName)));
            } else if (field.getType() == TicketDetail.ResaleStatus.class) {
                field.set(detail, TicketDetail.ResaleStatus.val(optNullableString(json, fieldName)));
            }
        }
        return detail;
    }

    private static String optNullableString(JSONObject json, String fieldName) throws JSONException {
        String val = JsonUtils.optString(json, fieldName);
        // The exact string "None" is treated as absent and becomes null. Any other value,
        // including an empty string, is returned unchanged.
        return "None".equals(val) ? null : val;
    }

    public static Tickets parseTickets(JSONObject json) throws JSONException {
        Tickets tickets = new Tickets();
        tickets.currentPage = JsonUtils.optInt(json, "current_page");
        tickets.totalTickets = JsonUtils.optInt(json, "total_tickets");
        List<Tickets.Ticket> list = new ArrayList<>();
        // Unlike the two page counters, the "tickets" array is required; getJSONArray throws if it
        // is missing.
        JSONArray jsonArray = json.getJSONArray("tickets");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject ticket = jsonArray.getJSONObject(i);
            list.add(parseTicket(ticket));
        }
        tickets.tickets = list;
        return tickets;
    }

    private static Tickets.Ticket parseTicket(JSONObject json) throws JSONException {
        Tickets.Ticket ticket = new Tickets.Ticket();
        // Dates are read as strings, mapped from "None" to null, and then handed to DateParser.
        ticket.openOn = DateParser.parse(optNullableString(json, "open_on"));
        ticket.startOn = DateParser.parse(optNullableString(json, "start_on"));
        ticket.performanceVenue = optNullableString(json, "performance_venue");
        ticket.venueId = JsonUtils.optInt(json, "venue_id");
        ticket.performanceSubtitle = optNullableString(json, "performance_subtitle");
        ticket.performanceSubtitle2 = optNullableString(json, "performance_subtitle2");
        ticket.ticketCount = JsonUtils.optInt(json, "tickets_count");
        ticket.unmappedUsersTicketCount = JsonUtils.optInt(json, "unmapped_users_ticket_count");
        return ticket;
    }

    /**
     * Puts an underscore before every uppercase character, then lowercases the whole result.
     * Examples: "performanceSubtitle2" becomes "performance_subtitle2", "Foo" becomes "_foo", and
     * "venueID" becomes "venue_i_d".
     */
    public static String toSnakeCase(String in) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            if (Character.isUpperCase(in.charAt(i))) {
                sb.append("_");
            }
            sb.append(in.charAt(i));
        }
        return sb.toString().toLowerCase();
    }

}
