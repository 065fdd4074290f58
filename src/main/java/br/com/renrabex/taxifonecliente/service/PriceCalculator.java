/*
 * Callers set the inputs through the setters and then call calculate, which fills the four cached
 * band costs. getCost and formatResult only read those costs, choosing band 1 or 2 from the date's
 * weekday and time of day. Nothing recalculates by itself, so a setter called after calculate
 * takes effect only at the next calculate. Discounted costs are raised to costMinWithDiscount and
 * plain costs to costMin.
 */
package br.com.renrabex.taxifonecliente.service;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse.PriceTableItem;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Prices a ride in both fare bands (bandeiras). A band's price is the start price plus the km
 * price times the distance, or the price of the first price table item whose km covers the
 * distance; the rate factor takes its percentage off; a discount (a value, or a percentage when it
 * ends with '%') comes off that; each result is raised to its minimum cost.
 */
public class PriceCalculator {

    private double distanceInKm;
    private double priceStart;
    private double priceKmB1;
    private double priceKmB2;
    /**
     * A percentage: 10 means a multiplier of 0.9.
     */
    private double rateFactor;
    /**
     * Each item gives a flat price for any distance up to its km; bandCost iterates it, so it must
     * not be null.
     */
    private List<PriceTableItem> priceTable = new ArrayList<>();
    private boolean hasDiscount;
    /**
     * Text such as "5", "2,50" or "10%"; a comma is read as a decimal point.
     */
    private String discountValueString;
    /**
     * Null means plain costs have no minimum.
     */
    private Double costMin;
    private Double costMinWithDiscount;
    /**
     * Times as hours:minutes text, parsed by toMinutes.
     */
    private String b1StartTime;
    private String b2StartTime;
    private String b1StartTimeSaturday;
    private String b1EndTimeSaturday;

    /**
     * Filled by calculate; they stay 0.0 until it runs.
     */
    private double costB1;
    private double costB2;
    private double costB1WithDiscount;
    private double costB2WithDiscount;

    public void calculate() {
        costB1 = bandCost(priceKmB1);
        costB2 = bandCost(priceKmB2);
        // The discount is taken from the band cost before costMin raises it, so a discounted price
        // never starts from the minimum. Example: band cost 8, discount "2", costMin 10, no
        // costMinWithDiscount: discounted 6, plain 10.
        costB1WithDiscount = withMinimum(applyDiscount(costB1), costMinWithDiscount);
        costB2WithDiscount = withMinimum(applyDiscount(costB2), costMinWithDiscount);
        // These lines must stay after the discounted ones, which read the unraised costs.
        costB1 = withMinimum(costB1, costMin);
        costB2 = withMinimum(costB2, costMin);
    }

    private double bandCost(double priceKm) {
        // Example: start 5, km price 2, 10 km, no table and rateFactor 10 give (5 + 20) × 0.9 =
        // 22.5.
        double cost = priceStart + priceKm * distanceInKm;
        PriceTableItem tableItem = null;
        for (PriceTableItem item : priceTable) {
            // Picks the covering item with the smallest km, whatever the list order, and a
            // distance equal to an item's km counts as covered. Example: items at 5 and 10 km with
            // 7 km pick the 10 km item.
            if (distanceInKm <= item.km && (tableItem == null || item.km < tableItem.km)) {
                tableItem = item;
            }
        }
        if (tableItem != null) {
            // A table price replaces the start and km prices entirely, so both bands get the same
            // price when an item matches.
            cost = tableItem.price;
        }
        // The rate factor applies to table prices too.
        return cost * (1.0 - rateFactor / 100.0);
    }

    private static double withMinimum(double cost, Double minimum) {
        // A null minimum leaves the cost unchanged.
        return minimum != null && cost < minimum ? minimum : cost;
    }

    private boolean isDiscountPercent() {
        // A trailing '%', after trimming, marks a percentage.
        return discountValueString != null && discountValueString.trim().endsWith("%");
    }

    private double getDiscountValue() {
        if (StringUtils.isNullOrEmpty(discountValueString)) {
            return 0;
        }
        // Example: " 10 %" gives 10 and "2,50" gives 2.5; text that is still not a number after
        // this cleanup throws NumberFormatException.
        return Double.parseDouble(discountValueString.replace("%", "").replace(",", ".").trim());
    }

    private double applyDiscount(double cost) {
        if (!isHasDiscount()) {
            return cost;
        }
        // Example: cost 20 gives 18 with "10%" and 15 with "5"; the result is floored at 0, so a
        // discount larger than the cost gives 0.
        double discounted = isDiscountPercent() ? cost * (1.0 - getDiscountValue() / 100.0) : cost - getDiscountValue();
        return Math.max(discounted, 0);
    }

    public boolean isHasDiscount() {
        // A discount counts only when it is enabled and its parsed value is positive, so an empty
        // or zero value turns it off.
        return hasDiscount && getDiscountValue() > 0;
    }

    public Double getCost(Date date, boolean withDiscount) {
        // Returns the values cached by the last calculate.
        if (isB1(date)) {
            return withDiscount ? costB1WithDiscount : costB1;
        }
        return withDiscount ? costB2WithDiscount : costB2;
    }

    /**
     * Monday to Friday, band 1 runs from its start time to band 2's; on Saturday, within the
     * Saturday window; on Sunday it is band 2. With no start times, always band 1.
     */
    public boolean isB1(Date date) {
        // Uses the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Minutes since midnight: 14:30 is 870.
        int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY) {
            return isWithin(minutes, b1StartTimeSaturday, b1EndTimeSaturday);
        }
        if (day == Calendar.SUNDAY) {
            // A set b1StartTime makes all of Sunday band 2, even when b2StartTime is empty.
            return StringUtils.isNullOrEmpty(b1StartTime);
        }
        // Example: start "6:00" and end "21:00" make 20:59 (1259) band 1 and 21:00 (1260) band 2.
        // A window whose start is after its end never matches.
        return isWithin(minutes, b1StartTime, b2StartTime);
    }

    private static boolean isWithin(int minutes, String start, String end) {
        // A missing start or end makes the whole day band 1.
        if (StringUtils.isNullOrEmpty(start) || StringUtils.isNullOrEmpty(end)) {
            return true;
        }
        return minutes >= toMinutes(start) && minutes < toMinutes(end);
    }

    private static int toMinutes(String time) {
        // Needs a colon: text without one throws ArrayIndexOutOfBoundsException, and parts after
        // the minutes are ignored.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    public String formatDiscountValue(Locale locale) {
        if (isDiscountPercent()) {
            // Example: "10%" gives "10%", and "2,50" gives "R$2.50" or "R$2,50" depending on the
            // locale's decimal separator.
            return String.format(locale, "%.0f%%", getDiscountValue());
        }
        return String.format(locale, "R$%.2f", getDiscountValue());
    }

    /**
     * The band in force at the date and its price, with the discounted price when there is a
     * discount.
     */
    public String formatResult(Date date) {
        StringBuilder builder = new StringBuilder();
        builder.append(isB1(date) ? "Bandeira 1: " : "Bandeira 2: ");
        // The full cost of the band in force comes first, then the discounted cost when
        // isHasDiscount is true.
        builder.append(String.format(Locale.getDefault(), "R$%.2f", getCost(date, false)));
        if (isHasDiscount()) {
            builder.append(String.format(Locale.getDefault(), "\nCom desconto (%s): R$%.2f",
                    formatDiscountValue(Locale.getDefault()), getCost(date, true)));
        }
        return builder.toString();
    }

    public double getPriceKmB1() {
        return priceKmB1;
    }

    public double getPriceKmB2() {
        return priceKmB2;
    }

    public void setDistanceInKm(double distanceInKm) {
        this.distanceInKm = distanceInKm;
    }

    public void setPriceStart(double priceStart) {
        this.priceStart = priceStart;
    }

    public void setPriceKmB1(double priceKmB1) {
        this.priceKmB1 = priceKmB1;
    }

    public void setPriceKmB2(double priceKmB2) {
        this.priceKmB2 = priceKmB2;
    }

    public void setRateFactor(double rateFactor) {
        this.rateFactor = rateFactor;
    }

    public void setPriceTable(List<PriceTableItem> priceTable) {
        this.priceTable = priceTable;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public void setDiscountValueString(String discountValueString) {
        this.discountValueString = discountValueString;
    }

    public void setCostMin(Double costMin) {
        this.costMin = costMin;
    }

    public void setCostMinWithDiscount(Double costMinWithDiscount) {
        this.costMinWithDiscount = costMinWithDiscount;
    }

    public void setB1StartTime(String b1StartTime) {
        this.b1StartTime = b1StartTime;
    }

    public void setB2StartTime(String b2StartTime) {
        this.b2StartTime = b2StartTime;
    }

    public void setB1StartTimeSaturday(String b1StartTimeSaturday) {
        this.b1StartTimeSaturday = b1StartTimeSaturday;
    }

    public void setB1EndTimeSaturday(String b1EndTimeSaturday) {
        this.b1EndTimeSaturday = b1EndTimeSaturday;
    }
}
