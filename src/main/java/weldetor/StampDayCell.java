/*
 * Value holder for one stamp-card day: the constructor sets three public final fields once, so a
 * cell never changes after creation; date and fixture can be null.
 */
package weldetor;

import java.util.Date;

import tv.tok.visselkobe.soldanor.FixturesEntry;

/**
 * One day cell of the stamp card: the target day (null when it did not parse), whether the member
 * attended it, and the match played that day, if any.
 */
public class StampDayCell {
  public final Date date;
  public final boolean attended;
  public final FixturesEntry fixture;

  public StampDayCell(Date date, boolean attended, FixturesEntry fixture) {
    this.date = date;
    this.attended = attended;
    this.fixture = fixture;
  }
}
