/*
 * Turns JSON from the server into app model objects: banner entries as StringPair values, player
 * cards and web widget tabs. parseBanners and parseWebWidgets read an array under a fixed key and
 * map the strings of each element. parsePlayerCard fills one card from an object, trimming every
 * text field to null when blank and deriving age from a birth date. JSON errors are printed and
 * end parsing early, so callers receive whatever was built so far rather than an exception.
 */
package tv.tok.visselkobe.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.soldanor.PlayerCard;
import tv.tok.visselkobe.soldanor.StringPair;
import tv.tok.visselkobe.model.WebWidget;

public class ResponseParser {

    /**
     * "  " becomes null and " 7 " becomes "7". Because optString returns "" for a missing key, a
     * missing key also ends as null.
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return (value.length() == 0) ? null : value;
    }

    /**
     * Subtracts the birth year from the current year, then takes one off when today's day of year
     * has not reached the birth day of year. Born on day 200 of 1990 and checked on day 150 of
     * 2024 gives 34 - 1 = 33.
     */
    private static String ageInYears(Calendar bDateCalendar) {
        Calendar now = Calendar.getInstance();

        int diff = now.get(Calendar.YEAR) - bDateCalendar.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < bDateCalendar.get(Calendar.DAY_OF_YEAR)) {
            diff -= 1;
        }
        return String.valueOf(diff);
    }

    private static int parseSequence(JSONObject jsonObject) {
        try {
            // getString converts a JSON number to text: 3 gives "3", but 3.0 gives "3.0", which
            // fails parseInt. That case, a missing key and non-numeric text all yield -1.
            return Integer.parseInt(jsonObject.getString("sequence"));
        } catch (Exception ex) {
            return -1;
        }
    }

    public static List<StringPair> parseBanners(String jsonData) {
        List<StringPair> resultList = new LinkedList<>();

        try {
            JSONObject json = new JSONObject(jsonData);
            // A missing key or a non-array value gives null, so the result stays empty.
            JSONArray jsonArray = json.optJSONArray("VKDynamicBanners");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject;
                StringPair bannerEntry;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws JSONException, which ends the loop; entries
                    // added before it are kept.
                    jsonObject = jsonArray.getJSONObject(i);
                    if ( jsonObject != null) {
                        bannerEntry                       = new StringPair();
                        // optString returns "" rather than null for a missing field, so both
                        // banner strings are always non-null.
                        bannerEntry.first  = jsonObject.optString("banner_type");
                        bannerEntry.second = jsonObject.optString("banner_destination_url");
                        resultList.add(bannerEntry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public static PlayerCard parsePlayerCard(JSONObject jsonObject) {
        final PlayerCard pl = new PlayerCard();
        // Built per call, so this formatter, which is not thread-safe, is never shared between
        // threads. It is lenient, so "31/02/1990" becomes 3 March 1990.
        DateFormat formatter =
                new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            // parseSequence catches its own errors, so a null jsonObject gets sequence -1 here and
            // then throws on the next line. The card is returned with its other fields at their
            // defaults.
            pl.sequence                    = parseSequence(jsonObject);
            pl.homePagePlayer       = trimToNull(jsonObject.optString("HomePagePlayer"));
            pl.jersey               = trimToNull(jsonObject.optString("jersey"));
            pl.fullName             = trimToNull(jsonObject.optString("fullname"));
            pl.name                 = trimToNull(jsonObject.optString("name"));
            pl.role                 = trimToNull(jsonObject.optString("role"));
            pl.birthPlace           = trimToNull(jsonObject.optString("birthplace"));
            pl.optaPlayerstatsWidgetUrl =
                    trimToNull(jsonObject.optString("optaPlayerstatsWidgetUrl"));

            String bDate            = trimToNull(jsonObject.optString("birthdate"));
            if (bDate != null) {
                try {
                    // If parsing fails, birthDate is set to null and age is left unset.
                    pl.birthDate = formatter.parse(bDate);
                    Calendar bDateCalendar = new GregorianCalendar();
                    bDateCalendar.setTime(pl.birthDate);
                    pl.age          = ageInYears(bDateCalendar);
                } catch (ParseException e) {
                    pl.birthDate    = null;
                }
            }

            pl.height               = trimToNull(jsonObject.optString("height"));
            pl.weight               = trimToNull(jsonObject.optString("weight"));

            pl.playedInSeason       = trimToNull(jsonObject.optString("playedinseason"));

            pl.goalsScored          = trimToNull(jsonObject.optString("goalsscored"));
            pl.goalsConceded        = trimToNull(jsonObject.optString("goalsconceded"));

            pl.thumbUrl             = trimToNull(jsonObject.optString("thumb"));
            pl.imageUrl             = trimToNull(jsonObject.optString("image"));

            pl.title                = trimToNull(jsonObject.optString("title"));
            pl.description          = trimToNull(jsonObject.optString("description"));
            pl.playerteamhistory    = trimToNull(jsonObject.optString("PlayerTeamHistory"));
            pl.playerUrl            = trimToNull(jsonObject.optString("playerURL"));
            pl.homePageImage        = trimToNull(jsonObject.optString("HomePageImage"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pl;
    }

    public static List<WebWidget> parseWebWidgets(String jsonData) {
        List<WebWidget> resultList = new LinkedList<>();

        try {
            JSONObject json = new JSONObject(jsonData);
            // Same flow as parseBanners: each object element becomes a WebWidget from tab_id,
            // title and url, with "" for missing strings.
            JSONArray jsonArray = json.optJSONArray("webviews");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject;
                WebWidget webWidgetEntry;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if ( jsonObject != null) {
                        webWidgetEntry        = new WebWidget();
                        webWidgetEntry.id     = jsonObject.optString("tab_id");
                        webWidgetEntry.title  = jsonObject.optString("title");
                        webWidgetEntry.url    = jsonObject.optString("url");
                        resultList.add(webWidgetEntry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

}
