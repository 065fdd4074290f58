/*
 * Unit tests for PriceCalculator on the plain JVM. calculator() sets a 10 km ride with a start
 * price, two per-kilometre rates and band-1 time windows for weekdays and Saturday. The tests
 * check which band a given time falls in, then costs under a rate factor, a price table, discounts
 * and minimum costs. After changing an input, each test calls calculate() before reading getCost.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse.PriceTableItem;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class PriceCalculatorTest {

    /**
     * Starts from a fixed day and moves forward one day at a time until the weekday matches, so
     * the result is within the following week at the given hour and minute.
     */
    private static Date at(int dayOfWeek, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 14, hour, minute, 0);
        while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    /**
     * 10 km, start 5, 2 a km in band 1 and 3 in band 2: 25 and 35 before anything else.
     */
    private static PriceCalculator calculator() {
        PriceCalculator calculator = new PriceCalculator();
        calculator.setDistanceInKm(10);
        calculator.setPriceStart(5);
        calculator.setPriceKmB1(2);
        calculator.setPriceKmB2(3);
        // Band 1 on weekdays runs from 06:00 to 20:00, and on Saturday from 06:00 to 14:00. No
        // Sunday window is set.
        calculator.setB1StartTime("06:00");
        calculator.setB2StartTime("20:00");
        calculator.setB1StartTimeSaturday("06:00");
        calculator.setB1EndTimeSaturday("14:00");
        return calculator;
    }

    @Test
    public void theBandFollowsTheDayAndTheHour() {
        PriceCalculator calculator = calculator();
        // Starts are inclusive and ends exclusive: 06:00 and Saturday 13:59 are band 1, while
        // 20:00, 05:59, Saturday 14:00 and Sunday noon are band 2.
        assertTrue(calculator.isB1(at(Calendar.WEDNESDAY, 6, 0)));
        assertFalse(calculator.isB1(at(Calendar.WEDNESDAY, 20, 0)));
        assertFalse(calculator.isB1(at(Calendar.WEDNESDAY, 5, 59)));
        assertTrue(calculator.isB1(at(Calendar.SATURDAY, 13, 59)));
        assertFalse(calculator.isB1(at(Calendar.SATURDAY, 14, 0)));
        assertFalse(calculator.isB1(at(Calendar.SUNDAY, 12, 0)));
    }

    @Test
    public void bandsRateFactorAndPriceTable() {
        PriceCalculator calculator = calculator();
        calculator.calculate();
        assertEquals(25, calculator.getCost(at(Calendar.MONDAY, 10, 0), false), 0.001);
        assertEquals(35, calculator.getCost(at(Calendar.MONDAY, 22, 0), false), 0.001);

        // A rate factor of 10 takes 10% off: 25 × 0.9 = 22.5.
        calculator.setRateFactor(10);
        calculator.calculate();
        assertEquals(22.5, calculator.getCost(at(Calendar.MONDAY, 10, 0), false), 0.001);

        // The price table takes effect only after calculate() runs again, and it moves the night
        // cost of this 10 km ride from 35 to 27.
        calculator.setPriceTable(Arrays.asList(new PriceTableItem(20, 50), new PriceTableItem(12, 30), new PriceTableItem(8, 10)));
        calculator.calculate();
        assertEquals(27, calculator.getCost(at(Calendar.MONDAY, 22, 0), false), 0.001);
    }

    @Test
    public void discountsInPercentOrValueAndTheTwoMinimums() {
        PriceCalculator calculator = calculator();
        calculator.setHasDiscount(true);
        calculator.setDiscountValueString("10%");
        // The price table is emptied so the discounts apply to the plain band-1 cost of 25.
        calculator.setPriceTable(Collections.emptyList());
        calculator.calculate();
        Date day = at(Calendar.MONDAY, 10, 0);
        assertTrue(calculator.isHasDiscount());
        // The discount applies only when getCost is asked for it: 25 less 10% is 22.5.
        assertEquals(22.5, calculator.getCost(day, true), 0.001);
        assertEquals("10%", calculator.formatDiscountValue(Locale.US));

        // A comma decimal is read as a currency value: 25 − 4.50 = 20.5. It prints as "R$4.50" in
        // the US locale.
        calculator.setDiscountValueString("4,50");
        calculator.calculate();
        assertEquals(20.5, calculator.getCost(day, true), 0.001);
        assertEquals("R$4.50", calculator.formatDiscountValue(Locale.US));

        calculator.setCostMin(30.0);
        calculator.setCostMinWithDiscount(28.0);
        calculator.calculate();
        // Both costs fall below their minimums (25 < 30 and 20.5 < 28), so each minimum is
        // returned instead.
        assertEquals(30, calculator.getCost(day, false), 0.001);
        assertEquals(28, calculator.getCost(day, true), 0.001);

        calculator.setHasDiscount(false);
        assertFalse(calculator.isHasDiscount());
    }
}
