/*
 * Holds the data for one stamp card: the first card of a response, the attendance logs that count
 * toward it, its rewards and the target dates. When a card is present, update parses the target
 * day strings into dates. It then keeps only logs falling on one of those days and drops
 * duplicates of the same day and type. The attendance count is the size of the filtered log list,
 * and getNextThreshold reads rewards against it.
 */
package weldetor;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tv.tok.visselkobe.model.AttendanceLogModel;
import tv.tok.visselkobe.model.AttendanceModel;
import tv.tok.visselkobe.model.RewardModel;
import tv.tok.visselkobe.model.WeldeTorModel;
import tv.tok.visselkobe.model.WeldeTorResponse;
import tv.tok.visselkobe.model.StampTargetDay;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.CollectionUtils;

public class WeldeTorData {

  private WeldeTorModel weldeTor = null;
  private List<AttendanceLogModel> attendanceLogs = Collections.emptyList();
  private List<RewardModel> rewards = Collections.emptyList();
  private List<RewardModel> exchangedRewards = Collections.emptyList();
  private List<Date> targetDates = Collections.emptyList();

  private List<AttendanceLogModel> filterAttendanceLogs(List<AttendanceLogModel> logs) {
    // Deduplicates using isSameAttendance as the equality test.
    return CollectionUtils.distinctWith(logs, WeldeTorData::isSameAttendance);
  }

  // Two logs match when their types are equal and both dates are missing or fall on the same day.
  private static Boolean isSameAttendance(AttendanceLogModel log,
                                          AttendanceLogModel other) {
    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
    Date date1 = DateUtils.parseDate(log.getAttendDatetime(), pattern);
    Date date2 = DateUtils.parseDate(other.getAttendDatetime(), pattern);

    // Two logs with no parsable date compare by type alone; one dated and one undated log never
    // match.
    if (date1 == null && date2 == null) {
      return log.getType() == other.getType();
    }

    if (date1 != null && date2 != null) {
      Calendar calendar1 = Calendar.getInstance();
      calendar1.setTime(date1);
      Calendar calendar2 = Calendar.getInstance();
      calendar2.setTime(date2);
      // Two logs of the same type at different hours of one day match in the device time zone; the
      // same hour on different days does not.
      return log.getType() == other.getType()
          && calendar1.get(1) == calendar2.get(1)
          && calendar1.get(2) == calendar2.get(2)
          && calendar1.get(5) == calendar2.get(5);
    }

    return Boolean.FALSE;
  }

  private static Calendar parseCalendar(String text) {
    // Target days use a date-only pattern, unlike the log timestamps; unparsable text yields null.
    Date date = DateUtils.parseDate(text, "yyyy-MM-dd");

    if (date == null) {
      return null;
    } else {
      Calendar calendar = Calendar.getInstance();

      calendar.setTime(date);
      return calendar;
    }
  }

  private static Date toDate(Calendar calendar) {
    return calendar != null ? calendar.getTime(): null;
  }

  private static boolean isSameDay(Calendar calendar,
                                   Calendar other) {
    // A null target day never matches, so unparsable entries in the target list are skipped.
    if (other != null) {

      if (other.get(1) == calendar.get(1)
          && other.get(2) == calendar.get(2)
          && other.get(5) == calendar.get(5)) {
        return true;
      }
    }
    return false;
  }

  // Whether the attendance falls on one of the given target days.
  private static boolean hasMatchingDay(List<Calendar> calendars,
                                        AttendanceLogModel attendanceLog) {
    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
    Date date = DateUtils.parseDate(attendanceLog.getAttendDatetime(), pattern);

    // A log whose time cannot be parsed is not counted as attendance.
    if (date == null) {
      return false;
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    return CollectionUtils.anyMatch(calendars, calendar2 ->  isSameDay(calendar, calendar2));
  }

  public String getEndDatetime() {
    return this.weldeTor == null ? null : this.weldeTor.getEndDatetime();
  }

  public String getStartDatetime() {
    return this.weldeTor == null ? null : this.weldeTor.getStartDatetime();
  }

  public List<Date> getTargetDates() {
    return this.targetDates;
  }

  public List<AttendanceLogModel> getAttendanceLogs() {
    return this.attendanceLogs;
  }

  public int getNextThreshold() {
    for (RewardModel reward: this.rewards) {
      // Rewards are scanned in list order, so the first threshold above the count wins, not the
      // smallest: thresholds 3, 5, 10 with 4 attendances give 5. With none above the count it
      // returns 0.
      if ( reward.getThreshold() > this.getAttendanceCount()) {
        return reward.getThreshold();
      }
    }
    return 0;
  }

  public int getAttendanceCount() {
    return this.attendanceLogs == null ? 0 : this.attendanceLogs.size();
  }

  public List<RewardModel> getRewards() {
    return this.rewards;
  }

  public void update(WeldeTorResponse weldeTorResponse,
                     AttendanceModel attendance, StampTargetDay stampMenuDatetime) {
    // Only the first stamp card of the response is used.
    weldeTor = CollectionUtils.firstOrNull(NullSafeUtils.mapIfPresent(weldeTorResponse, WeldeTorResponse::getStampCards));
    if (this.weldeTor == null) {
      // Without a stamp card only the logs are reset; target dates and rewards keep their previous
      // values.
      this.attendanceLogs = Collections.emptyList();
      return;
    } else {
      List<AttendanceLogModel> res = NullSafeUtils.emptyIfNull(NullSafeUtils.mapIfPresent(attendance, AttendanceModel::getAttendanceLogs));
      List<String> list = NullSafeUtils.mapIfPresent(stampMenuDatetime, StampTargetDay::getStampTargetDay);
      List<Calendar> parsedDays = CollectionUtils.mapList(list, WeldeTorData::parseCalendar);
      // Parsed days, nulls from unparsable text included, are cut by takeFirst; one list feeds
      // both targetDates and the log filter, so they agree.
      List<Calendar> calendars = CollectionUtils.takeFirst(parsedDays, 5);

      List<Date> dates = CollectionUtils.mapList(calendars, WeldeTorData::toDate);
      this.targetDates = dates;
      // Filtering by target day comes before deduplication, so two logs on the same day and of the
      // same type count once.
      this.attendanceLogs = this.filterAttendanceLogs(CollectionUtils.filterList(res, log -> hasMatchingDay(calendars, log)));
      if (this.weldeTor.getRewards() == null) {
        this.rewards = Collections.emptyList();
        this.exchangedRewards = Collections.emptyList();
        return;
      } else {
        List<RewardModel> rewards = this.weldeTor.getRewards();
        this.rewards = rewards;
        this.exchangedRewards = CollectionUtils.filterList(this.weldeTor.getRewards(), RewardModel::isExchanged);
        return;
      }
    }
  }
}
