/*
 * Holds one ticket's details: mostly public string fields, plus a product property, a resale
 * status and several flags. It defines value equality over most of them. equals and hashCode cover
 * the same fields, so equal tickets hash alike, but resaleStartOn, resaleEndOn, enableResale and
 * usedDiscountCode are left out of both. The two nested enums map wire code strings to constants
 * through their val lookups.
 */
package tv.tok.visselkobe.model;

import java.io.Serializable;
import java.util.Objects;

public class TicketDetail implements Serializable {
    public String ticketId;
    public String performanceSubtitle;
    public String performanceSubtitle2;
    public String performanceDescription2;
    public String venueName;
    public String openOn;
    public String startOn;
    public String utid;
    public String userEasyId;
    public String userOpenId;
    public String gateEntryAt;
    public String propertyName;
    public String stockTypeName;
    public String stockTypeDescription;
    public String productItemName;
    public String purchaserOpenId;
    public String productItemPrice;
    public ProductItemProperty productItemProperty;
    public String gateName;
    public String seatName;
    public ResaleStatus resaleStatus;
    public boolean transferEnabled;
    public boolean userMapped;
    public String resaleStartOn;
    public String resaleEndOn;
    public boolean enableResale;
    public boolean usedDiscountCode;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass rather than instanceof, an instance of a subclass never
        // equals a plain TicketDetail.
        if (o == null || getClass() != o.getClass()) return false;
        TicketDetail that = (TicketDetail) o;
        // Objects.equals lets two nulls match. For example, two tickets that both have a null
        // seatName count as equal on that field.
        return !(transferEnabled != that.transferEnabled || userMapped != that.userMapped
            || !Objects.equals(ticketId, that.ticketId)
            || !Objects.equals(performanceSubtitle, that.performanceSubtitle)
            || !Objects.equals(performanceSubtitle2, that.performanceSubtitle2)
            || !Objects.equals(performanceDescription2, that.performanceDescription2)
            || !Objects.equals(venueName, that.venueName)
            || !Objects.equals(openOn, that.openOn)
            || !Objects.equals(startOn, that.startOn)
            || !Objects.equals(utid, that.utid)
            || !Objects.equals(userEasyId, that.userEasyId)
            || !Objects.equals(userOpenId, that.userOpenId)
            || !Objects.equals(gateEntryAt, that.gateEntryAt)
            || !Objects.equals(propertyName, that.propertyName)
            || !Objects.equals(stockTypeName, that.stockTypeName)
            || !Objects.equals(stockTypeDescription, that.stockTypeDescription)
            || !Objects.equals(productItemName, that.productItemName)
            || !Objects.equals(productItemPrice, that.productItemPrice)
            || !Objects.equals(productItemProperty, that.productItemProperty)
            || !Objects.equals(gateName, that.gateName)
            || !Objects.equals(seatName, that.seatName)
            || !Objects.equals(resaleStatus, that.resaleStatus)
            || !Objects.equals(purchaserOpenId, that.purchaserOpenId));
    }

    @Override
    public int hashCode() {
        // This list must match the fields equals compares. Adding a field to one and not the other
        // breaks lookups in hash sets and maps.
        return Objects.hash(ticketId, performanceSubtitle, performanceSubtitle2, performanceDescription2, venueName,
                openOn, startOn, utid, userEasyId, userOpenId, gateEntryAt, propertyName, stockTypeName,
                stockTypeDescription, productItemName, productItemPrice, productItemProperty, gateName, seatName,
                resaleStatus, purchaserOpenId, transferEnabled, userMapped);
    }

    /**
     * Each kind is identified by a numeric code string from "0" to "3".
     */
    public enum ProductItemProperty {
        ADULT("0"),
        CHILD("1"),
        OTHER("2"),
        PARK("3");

        final String value;
        ProductItemProperty(String v) {
            value = v;
        }

        /**
         * Scans the four constants in order and returns null for an unknown or null code. For
         * example, "1" gives CHILD and "4" gives null. Calling p.value.equals(v) cannot throw
         * because no constant has a null value.
         */
        public static ProductItemProperty val(String v) {
            for (ProductItemProperty p: ProductItemProperty.values()) {
                if (p.value.equals(v)) {
                    return p;
                }
            }
            return null;
        }
    }

    public enum ResaleStatus {
        NONE_STATUS(null),
        ON_RESALE("1"),
        RESALE_SUCCESS("2"),
        RESALE_FAILURE("3"),
        RESALE_CANCEL("4"),
        RESALE_IN_PREP("5");

        final String value;

        ResaleStatus(String v) {
            value = v;
        }

        /**
         * Objects.equals lets a null code match NONE_STATUS. For example, null gives NONE_STATUS,
         * "3" gives RESALE_FAILURE and "9" gives null.
         */
        public static ResaleStatus val(String v) {
            for (ResaleStatus p : ResaleStatus.values()) {
                if (Objects.equals(p.value, v)) {
                    return p;
                }
            }
            return null;
        }
    }
}
