/*
 * Pins the rules of DateUtils and JsonUtils on a Robolectric runner: each test feeds edge inputs
 * such as bounds, nulls, unparseable text and missing keys, and asserts the fallback value.
 */
package tv.tok.visselkobe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void dateRangeExcludesItsBoundsAndNulls() {
        Date start = new Date(1_000), end = new Date(3_000);
        assertTrue(DateUtils.isBetween(new Date(2_000), start, end));
        // A date equal to start or to end counts as outside, so the range is open at both ends.
        assertFalse(DateUtils.isBetween(start, start, end));
        assertFalse(DateUtils.isBetween(end, start, end));
        // A null bound yields false rather than an exception.
        assertFalse(DateUtils.isBetween(new Date(2_000), null, end));
    }

    @Test
    public void datesParseAndCompareByLocalDay() {
        Date morning = DateUtils.parseDate("2024-05-03 08:00", "yyyy-MM-dd HH:mm");
        Date night = DateUtils.parseDate("2024-05-03 23:59", "yyyy-MM-dd HH:mm");
        assertTrue(DateUtils.isSameDayOf(morning, night));
        // 23:59 and the next 00:00 are a minute apart yet fall on different days, so the
        // comparison goes by calendar day, not by a 24-hour span.
        assertFalse(DateUtils.isSameDayOf(morning, DateUtils.parseDate("2024-05-04 00:00", "yyyy-MM-dd HH:mm")));
        assertNull(DateUtils.parseDate("not a date", "yyyy-MM-dd"));
        assertEquals("2024/05/03", DateUtils.formatDate(morning, "yyyy/MM/dd"));
    }

    @Test
    public void jsonReadsMissingAndNullAsDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"a\":null,\"b\":\"x\",\"n\":4,\"t\":true}");
        // A JSON null reads as Java null, just as an absent key does.
        assertNull(JsonUtils.optString(json, "a"));
        assertNull(JsonUtils.optString(json, "missing"));
        assertEquals("x", JsonUtils.optString(json, "b"));
        assertEquals(4, JsonUtils.optInt(json, "n"));
        assertEquals(0, JsonUtils.optInt(json, "missing"));
        assertTrue(JsonUtils.optBoolean(json, "t"));
        // Putting null leaves the earlier value in place instead of removing the key.
        JsonUtils.putString(json, "b", null);
        assertEquals("x", json.getString("b"));
    }
}
