/*
 * Models one page of a ticket listing: the total ticket count, the current page number and that
 * page's entries. Each entry is a performance with open and start times, venue, subtitles and
 * ticket counts.
 */
package tv.tok.visselkobe.model;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Tickets {
    public int totalTickets;
    public int currentPage;
    public List<Ticket> tickets;

    public static class Ticket {
        public Date openOn;
        public Date startOn;
        public String performanceVenue;
        public int venueId;
        public String performanceSubtitle;
        public String performanceSubtitle2;
        public int ticketCount;
        public int unmappedUsersTicketCount;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Ticket ticket = (Ticket) o;
            // Dates compare by their millisecond values, and the int fields are boxed, so
            // Objects.equals compares them by value.
            return !(!Objects.equals(openOn, ticket.openOn)
                    || !Objects.equals(startOn, ticket.startOn)
                    || !Objects.equals(performanceVenue, ticket.performanceVenue)
                    || !Objects.equals(venueId, ticket.venueId)
                    || !Objects.equals(performanceSubtitle, ticket.performanceSubtitle)
                    || !Objects.equals(performanceSubtitle2, ticket.performanceSubtitle2)
                    || !Objects.equals(ticketCount, ticket.ticketCount)
                    || !Objects.equals(unmappedUsersTicketCount, ticket.unmappedUsersTicketCount));
        }

        @Override
        public int hashCode() {
            // unmappedUsersTicketCount is not hashed. This still fits equals, because tickets that
            // are equal on every field also share these seven.
            return Objects.hash(openOn, startOn, performanceVenue, venueId, performanceSubtitle, performanceSubtitle2, ticketCount);
        }
    }
}
