/*
 * Checks the AddressService helpers that work on android.location.Address objects built by the
 * local address() factory. The tests cover formatting an address into comma-joined text, comparing
 * coordinates, turning state names into two-letter codes, matching a configured city, converting
 * to TaxifoneAddress and back, and looking up points of interest by distance. Robolectric runs the
 * tests because Address is an Android framework class. Each test builds its own fixtures, so the
 * tests share no state.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import br.com.renrabex.taxifonecliente.model.PointOfInterest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressServiceTest {

    /**
     * Sub-locality, city and coordinates are fixed. With state "SP", every formatted line
     * therefore ends in "Centro, Campinas, SP".
     */
    private static Address address(String feature, String street, String number, String state) {
        Address address = new Address(new Locale("pt", "BR"));
        address.setFeatureName(feature);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setSubLocality("Centro");
        address.setSubAdminArea("Campinas");
        address.setAdminArea(state);
        address.setLatitude(-22.9056);
        address.setLongitude(-47.0608);
        return address;
    }

    private static PointOfInterest point(String name, double lat, double lng) {
        PointOfInterest point = new PointOfInterest();
        point.name = name;
        point.lat = lat;
        point.lng = lng;
        return point;
    }

    @Test
    public void formatsDropEmptyPartsAndTheRepeatedStreet() {
        // The feature name "Rua A, 10" equals street plus number, so it is printed once rather
        // than repeated before the street.
        assertEquals("Rua A, 10, Centro, Campinas, SP", AddressService.format(address("Rua A, 10", "Rua A", "10", "SP")));
        // A null number is left out, and the feature name "Shopping" differs from the street, so
        // it leads the line.
        assertEquals("Shopping, Rua A, Centro, Campinas, SP", AddressService.format(address("Shopping", "Rua A", null, "SP")));
        // formatWithoutPlaceName drops the feature name even when it differs from the street.
        assertEquals("Rua A, 10, Centro, Campinas, SP", AddressService.formatWithoutPlaceName(address("Shopping", "Rua A", "10", "SP")));
        assertEquals("Rua A, 10", AddressService.formatStreetAndNumber(address(null, "Rua A", "10", "SP")));
        assertEquals("Centro, Campinas, SP", AddressService.formatWithoutStreet(address(null, "Rua A", "10", "SP")));
    }

    @Test
    public void sameLocationAtFiveDecimals() {
        // Rounded to five decimals, 10.000004 and 10.000001 both give 10.00000, while 10.000006
        // gives 10.00001, so only the second pair differs.
        assertTrue(AddressService.isSameLocation(new LatLng(10.000004, 20), new LatLng(10.000001, 20)));
        assertFalse(AddressService.isSameLocation(new LatLng(10.000004, 20), new LatLng(10.000006, 20)));
    }

    @Test
    public void statesBecomeTwoLetterCodes() {
        // The full name is matched regardless of case and accent ("são paulo" becomes "SP"), and a
        // name with no Brazilian match is left unchanged.
        Address named = address(null, "Rua A", null, "são paulo");
        AddressService.normalizeState(named);
        assertEquals("SP", named.getAdminArea());
        Address unknown = address(null, "Rua A", null, "Lisboa");
        AddressService.normalizeState(unknown);
        assertEquals("Lisboa", unknown.getAdminArea());
        // stateExists ignores case, and stateNameToCode accepts the unaccented "Espirito Santo"
        // and returns null for an unknown name.
        assertTrue(BrazilUtils.stateExists("rj"));
        assertFalse(BrazilUtils.stateExists("XX"));
        assertEquals("ES", BrazilUtils.stateNameToCode("Espirito Santo"));
        assertNull(BrazilUtils.stateNameToCode("Lisboa"));
    }

    @Test
    public void standardCityNeedsTheConfigStateAndOneOfItsCities() {
        ConfigResponse config = new ConfigResponse();
        config.setTarifaEstado("SP");
        config.setTarifaCidades("São Paulo, Campinas");
        // The state must match the configured one regardless of case, and the address city
        // (Campinas) must appear in the comma-separated city list. Removing Campinas from the list
        // makes the check fail.
        assertTrue(AddressService.isStandardCity(address(null, "Rua A", null, "sp"), config));
        assertFalse(AddressService.isStandardCity(address(null, "Rua A", null, "RJ"), config));
        config.setTarifaCidades("São Paulo");
        assertFalse(AddressService.isStandardCity(address(null, "Rua A", null, "SP"), config));
    }

    @Test
    public void favouriteAddressesConvertBothWays() {
        TaxifoneAddress favorite = AddressService.fromAndroidAddress(address("Casa", "Rua A", "10", "SP"));
        favorite.setName("Casa da Ana");
        // With the code cleared, toAndroidAddress has to derive "SP" from the full state name. The
        // favourite's name then replaces the original feature name "Casa".
        favorite.setStateCode(null);
        favorite.setState("São Paulo");
        Address back = AddressService.toAndroidAddress(favorite);
        assertEquals("Casa da Ana", AddressService.getAddressName(back));
        assertEquals("SP", back.getAdminArea());
        assertEquals("Rua A, 10, Centro, Campinas, SP", AddressService.formatWithoutPlaceName(back));
        // The number "10" survived the round trip, so the address does not count as lacking a
        // number.
        assertFalse(AddressService.getAddressWithoutNumber(back));
        assertNull(AddressService.fromAndroidAddress(null));
    }

    @Test
    public void pointsOfInterestByDistance() {
        // All three points share one longitude. Their latitudes lie 0.0086, 0.0002 and 0.0001
        // degrees from here, roughly 956 m, 22 m and 11 m.
        List<PointOfInterest> points = Arrays.asList(point("Longe", -23.5700, -46.6559), point("Perto", -23.5616, -46.6559), point("Ao lado", -23.5615, -46.6559));
        LatLng here = new LatLng(-23.5614, -46.6559);
        assertEquals("Ao lado", AddressService.getNearPointOfInterest(here, points).get().name);
        // The point six kilometres or so away has no point of interest near it.
        assertFalse(AddressService.getNearPointOfInterest(new LatLng(-23.60, -46.70), points).isPresent());
        // Within 500 m only "Perto" and "Ao lado" remain. They are sorted nearest first, and each
        // point's name becomes the thoroughfare of its Address.
        List<Address> near = AddressService.filterByDistanceAndSortAndMapToAddress(500, here, points);
        assertEquals(2, near.size());
        assertEquals("Ao lado", near.get(0).getThoroughfare());
    }
}
