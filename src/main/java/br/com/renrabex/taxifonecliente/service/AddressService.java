/*
 * Turns place data from several sources (the app's TaxifoneAddress, HERE places and geocoder
 * results, Google place details) into Android Address objects with a pt-BR locale, maps them back
 * to TaxifoneAddress, and renders them as comma-joined text. Values that Address has no field for
 * (description, name, category, the without-number flag) are kept in its extras Bundle under the
 * ADDRESS_EXTRA_ keys. The converters write them through the set helpers and fromAndroidAddress
 * reads them back through the get helpers. Three converters pass the state through normalizeState;
 * the Google one keeps the state's short name. Distance helpers pick points of interest near a
 * coordinate. All methods are static and keep no state.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.renrabex.taxifonecliente.model.PointOfInterest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.valueobject.GooglePlaceAddressComponent;
import br.com.renrabex.taxifonecliente.valueobject.GooglePlaceDetailsResult;
import br.com.renrabex.taxifonecliente.valueobject.HereGeocoderAddress;
import br.com.renrabex.taxifonecliente.valueobject.HereGeocoderLocation;
import br.com.renrabex.taxifonecliente.valueobject.HereGeocoderResult;
import br.com.renrabex.taxifonecliente.valueobject.HerePlacesAddress;
import br.com.renrabex.taxifonecliente.valueobject.HerePlacesLocation;
import br.com.renrabex.taxifonecliente.valueobject.HerePlacesResultItem;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressService {

    /**
     * Bundle keys for the extras helpers below; a value stored under one key is only visible
     * through the matching getter.
     */
    public static final String ADDRESS_EXTRA_DESCRIPTION = "description";
    public static final String ADDRESS_EXTRA_WITHOUT_NUMBER = "withoutNumber";
    public static final String ADDRESS_EXTRA_NAME = "name";
    public static final String ADDRESS_EXTRA_CATEGORY = "category";

    /**
     * The city comes from the sub-admin area and the state from the admin area, and they are
     * checked against the configured fare city list and the single fare state.
     */
    public static boolean isStandardCity(Address city, ConfigResponse config) {
        return isCityInList(
                city.getSubAdminArea(), city.getAdminArea(),
                config.getTarifaCidadeList(), config.getTarifaEstado());
    }

    /**
     * Returns on the first match; an empty list gives false.
     */
    public static boolean isCityInList(String subAdminArea, String adminArea, List<String> cityNameList, String stateName) {
        for (int i = 0; i < cityNameList.size(); i++) {
            if (isSameCity(subAdminArea, adminArea, cityNameList.get(i), stateName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both names must match, ignoring case and accents, so a city with the right name in another
     * state does not count.
     */
    public static boolean isSameCity(String subAdminArea, String adminArea, String cityName, String stateName) {
        boolean sameState = StringUtils.equalsIgnoreCaseAndAccents(adminArea, stateName);
        return sameState && StringUtils.equalsIgnoreCaseAndAccents(subAdminArea, cityName);
    }

    /**
     * An address counts as usable only when it exists and has both a state and a city; street and
     * number are not required.
     */
    public static boolean isOriginOrDestinationValid(Address address) {
        return address != null
                && !StringUtils.isNullOrEmpty(address.getAdminArea())
                && !StringUtils.isNullOrEmpty(address.getSubAdminArea());
    }

    /**
     * Keeps points of interest within radiusInMeters of origin, sorted nearest first, and turns
     * each into an Address.
     */
    public static List<Address> filterByDistanceAndSortAndMapToAddress(int radiusInMeters, LatLng origin, List<PointOfInterest> poiList) {
        return Stream.of(poiList)
                .map(poi -> {
                    // Location.distanceBetween writes the distance in metres into results[0].
                    float[] results = new float[1];
                    Location.distanceBetween(origin.latitude, origin.longitude, poi.lat, poi.lng, results);
                    // The POI is paired with its distance so that the filter and the sort reuse
                    // one computed value.
                    return new Object[]{poi, results[0]};
                })
                .filter(obj -> (float) obj[1] <= radiusInMeters)
                .sorted((p1, p2) -> Float.compare((float) p1[1], (float) p2[1]))
                .map(obj -> {
                    PointOfInterest poi = (PointOfInterest) obj[0];
                    // With no origin, the resulting Address has only coordinates, name and
                    // description, with no neighbourhood, city or state.
                    return createPointOfInterestAddress(poi, new Locale("pt", "BR"), null);
                })
                .toList();
    }

    /**
     * An explicit locale wins; origin is read for its locale only when locale is null. The POI
     * name becomes the street, and when an origin is given its neighbourhood, city, state and
     * postal code are copied so the POI inherits the surrounding area.
     */
    public static Address createPointOfInterestAddress(PointOfInterest poi, Locale locale, Address origin) {
        Address address = new Address(locale != null ? locale : origin.getLocale());
        address.setLatitude(poi.lat);
        address.setLongitude(poi.lng);
        address.setThoroughfare(poi.name);
        if (!StringUtils.isNullOrEmpty(poi.descr)) {
            setAddressDescription(address, poi.descr);
        }
        if (origin != null) {
            address.setSubLocality(origin.getSubLocality());
            address.setSubAdminArea(origin.getSubAdminArea());
            address.setAdminArea(origin.getAdminArea());
            address.setPostalCode(origin.getPostalCode());
        }
        return address;
    }

    /**
     * Returns the closest point within 200 metres, or an empty Optional. For example, points at
     * 150 m and 90 m give the 90 m one, and a single point at 250 m gives empty.
     */
    public static Optional<PointOfInterest> getNearPointOfInterest(LatLng latLng, List<PointOfInterest> interests) {
        return Stream.of(interests)
                .filter(pi -> distanceBetween(latLng, new LatLng(pi.lat, pi.lng)) <= 200)
                .map(pi -> new Object[] { distanceBetween(latLng, new LatLng(pi.lat, pi.lng)), pi })
                .sorted((a, b) -> Double.compare((double) a[0], (double) b[0]))
                .findFirst()
                .map(obj -> (PointOfInterest) obj[1])
                ;
    }
    
    /**
     * Joins place name, "street, number", neighbourhood, city and state, skipping empty parts,
     * e.g. "Bar X, Rua A, 10, Centro, City, ST". No parts gives an empty string.
     */
    public static String format(Address address) {
        List<String> parts = new ArrayList<>();

        if (!LangUtil.isNullOrEmpty(address.getFeatureName())) {
            parts.add(address.getFeatureName());
        }

        if (!LangUtil.isNullOrEmpty(address.getThoroughfare())) {
            String thoroughfare = address.getThoroughfare();
            String subThoroughfare = address.getSubThoroughfare();
            
            if (!LangUtil.isNullOrEmpty(subThoroughfare)) {
                thoroughfare += ", " + subThoroughfare;
            }
            
            // If the place name already equals the "street, number" text, such as a name of "Rua
            // A, 10" with street "Rua A" and number "10", it is not repeated.
            if (!parts.contains(thoroughfare)) {
                parts.add(thoroughfare);
            }
        }
        
        if (!LangUtil.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        
        if (!LangUtil.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        
        if (!LangUtil.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }

        return TextUtils.join(", ", parts);
    }
    
    /**
     * Same order as format but without the place name; since no place name is added, the street is
     * never deduplicated.
     */
    public static String formatWithoutPlaceName(Address address) {
        List<String> parts = new ArrayList<>();

        if (!LangUtil.isNullOrEmpty(address.getThoroughfare())) {
            String thoroughfare = address.getThoroughfare();
            String subThoroughfare = address.getSubThoroughfare();
            if (!LangUtil.isNullOrEmpty(subThoroughfare)) {
                thoroughfare += ", " + subThoroughfare;
            }
            parts.add(thoroughfare);
        }
        
        if (!LangUtil.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        
        if (!LangUtil.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        
        if (!LangUtil.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }

        return TextUtils.join(", ", parts);
    }


    /**
     * Gives "street, number"; a number alone is returned when the street is empty, and an empty
     * string when both are.
     */
    public static String formatStreetAndNumber(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
            parts.add(address.getThoroughfare());
        }
        if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
            parts.add(address.getSubThoroughfare());
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Place name, street and number, each skipped when empty.
     */
    public static String formatFirstPartWithPlaceName(Address address) {
        List<String> parts = new ArrayList<>();
        
        if (!StringUtils.isNullOrEmpty(address.getFeatureName())) {
            parts.add(address.getFeatureName());
        }

        if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
            parts.add(address.getThoroughfare());
        }
        
        if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
            parts.add(address.getSubThoroughfare());
        }

        return TextUtils.join(", ", parts);
    }

    /**
     * Only neighbourhood, city and state, for showing the area without the street line.
     */
    public static String formatWithoutStreet(Address address) {
        List<String> parts = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }
        if (!StringUtils.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }
        if (!StringUtils.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Same text as formatWithoutPlaceName except that the number is kept even when the street is
     * empty.
     */
    public static String compactDescription(Address address) {
        List<String> parts = new ArrayList<>();

        if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
            parts.add(address.getThoroughfare());
        }
        
        if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
            parts.add(address.getSubThoroughfare());
        }

        if (!StringUtils.isNullOrEmpty(address.getSubLocality())) {
            parts.add(address.getSubLocality());
        }

        if (!StringUtils.isNullOrEmpty(address.getSubAdminArea())) {
            parts.add(address.getSubAdminArea());
        }

        if (!StringUtils.isNullOrEmpty(address.getAdminArea())) {
            parts.add(address.getAdminArea());
        }
        
        return TextUtils.join(", ", parts);
    }

    /**
     * Returns the attached bundle or a new one; a new bundle only takes effect once a caller
     * passes it to setExtras.
     */
    private static Bundle getAddressExtras(Address address) {
        return address.getExtras() == null ? new Bundle() : address.getExtras();
    }

    public static void setAddressDescription(Address address, String description) {
        Bundle extras = getAddressExtras(address);
        extras.putString(ADDRESS_EXTRA_DESCRIPTION, description);
        address.setExtras(extras);
    }

    /**
     * Gives "" when there is no bundle at all, but getString yields null when the bundle exists
     * without this key, so callers can see either.
     */
    public static String getAddressDescription(Address address) {
        if (address.getExtras() != null) {
            return address.getExtras().getString(ADDRESS_EXTRA_DESCRIPTION);
        }
        return "";
    }

    /**
     * Null clears the flag so that getAddressWithoutNumber reports null again; for null the key is
     * removed from the obtained bundle and setExtras is not called.
     */
    public static void setAddressWithoutNumber(Address address, Boolean withoutNumber) {
        Bundle extras = getAddressExtras(address);
        if (withoutNumber == null) {
            extras.remove(ADDRESS_EXTRA_WITHOUT_NUMBER);
        } else {
            extras.putBoolean(ADDRESS_EXTRA_WITHOUT_NUMBER, withoutNumber);
            address.setExtras(extras);
        }
    }

    /**
     * Three states: null when the flag was never stored, otherwise the stored boolean;
     * fromAndroidAddress turns null into false.
     */
    public static Boolean getAddressWithoutNumber(Address address) {
        Bundle bundle = address.getExtras();
        return bundle != null && bundle.containsKey(ADDRESS_EXTRA_WITHOUT_NUMBER)
                ? bundle.getBoolean(ADDRESS_EXTRA_WITHOUT_NUMBER, false)
                : null;
    }

    public static void setAddressName(Address address, String name) {
        Bundle extras = getAddressExtras(address);
        extras.putString(ADDRESS_EXTRA_NAME, name);
        address.setExtras(extras);
    }

    /**
     * As with the description, this gives "" with no bundle and null when the bundle lacks the
     * key.
     */
    public static String getAddressName(Address address) {
        if (address.getExtras() != null) {
            return address.getExtras().getString(ADDRESS_EXTRA_NAME);
        }
        return "";
    }

    public static void setAddressCategory(Address address, String category) {
        Bundle extras = getAddressExtras(address);
        extras.putString(ADDRESS_EXTRA_CATEGORY, category);
        address.setExtras(extras);
    }

    /**
     * Unlike name and description, a missing key also yields "" here.
     */
    public static String getAddressCategory(Address address) {
        if (address.getExtras() != null) {
            return address.getExtras().getString(ADDRESS_EXTRA_CATEGORY, "");
        }
        return "";
    }
    
    /**
     * The two Location objects only carry coordinates, which is why the provider is empty;
     * distanceTo returns metres as a float, widened to double.
     */
    public static double distanceBetween(LatLng l1, LatLng l2) {
        Location loc1 = new Location("");
        loc1.setLatitude(l1.latitude);
        loc1.setLongitude(l1.longitude);
        
        Location loc2 = new Location("");
        loc2.setLatitude(l2.latitude);
        loc2.setLongitude(l2.longitude);
        
        return loc1.distanceTo(loc2);
    }
        
    /**
     * Compares coordinates rounded to five decimals (roughly a metre): 10.123454 and 10.123449
     * both format as "10.12345" and match. Points on either side of a rounding boundary can differ
     * even when very close.
     */
    public static boolean isSameLocation(LatLng a, LatLng b) {
        String pattern = "%.5f,%.5f";
        return String.format(pattern, a.latitude, a.longitude).equals(String.format(pattern, b.latitude, b.longitude));
    }
    
    /**
     * Copies every field one to one; name, description and the without-number flag go into extras.
     */
    public static Address toAndroidAddress(TaxifoneAddress t4cAddress) {
        Address address = new Address(new Locale("pt", "BR"));
        setAddressName(address, t4cAddress.getName());
        address.setFeatureName(t4cAddress.getPlaceName());
        setAddressDescription(address, t4cAddress.getDescription());
        address.setThoroughfare(t4cAddress.getStreet());
        address.setSubThoroughfare(t4cAddress.getNumber());
        setAddressWithoutNumber(address, t4cAddress.isWithoutNumber());
        address.setSubLocality(t4cAddress.getNeighborhood());
        address.setSubAdminArea(t4cAddress.getCity());
        // The state code is preferred and the full state name is used only when the code is empty;
        // normalizeState then turns a full name into a code where it can.
        address.setAdminArea(StringUtils.isNullOrEmpty(t4cAddress.getStateCode()) ? t4cAddress.getState() : t4cAddress.getStateCode());
        normalizeState(address);
        address.setCountryName(t4cAddress.getCountry());
        address.setPostalCode(t4cAddress.getPostalCode());
        // Missing coordinates become 0, so the Address always has a latitude and longitude set.
        address.setLatitude(t4cAddress.getLatitude() == null ? 0d : t4cAddress.getLatitude());
        address.setLongitude(t4cAddress.getLongitude() == null ? 0d : t4cAddress.getLongitude());
        return address;
    }

    /**
     * The HERE place name becomes the feature name and the address text becomes the description.
     */
    public static Address toAndroidAddress(HerePlacesResultItem place) {
        HerePlacesLocation hereLocation = place.getLocation();
        HerePlacesAddress hereAddress = hereLocation.getAddress();
        
        Address address = new Address(new Locale("pt", "BR"));
        address.setFeatureName(place.getName());
        setAddressDescription(address, hereAddress.getText());
        address.setThoroughfare(hereAddress.getStreet());
        address.setSubThoroughfare(hereAddress.getHouse());
        address.setSubLocality(hereAddress.getDistrict());
        address.setSubAdminArea(hereAddress.getCity());
        address.setAdminArea(hereAddress.getState());
        normalizeState(address);
        address.setCountryName(hereAddress.getCountry());
        address.setPostalCode(hereAddress.getPostalCode());
        // The position list holds latitude at index 0 and longitude at index 1.
        address.setLatitude(hereLocation.getPosition().get(0));
        address.setLongitude(hereLocation.getPosition().get(1));

        // Only the first category id is kept.
        if (place.getCategories() != null && !place.getCategories().isEmpty()) {
            setAddressCategory(address, place.getCategories().get(0).getId());
        }

        return address;
    }

    /**
     * The geocoder result has no place name, so the feature name stays unset and the label goes
     * into the description; the display position gives the coordinates.
     */
    public static Address toAndroidAddress(HereGeocoderResult result) {
        HereGeocoderLocation location = result.getLocation();
        HereGeocoderAddress address = location.getAddress();

        Address androidAddress = new Address(new Locale("pt", "BR"));

        setAddressDescription(androidAddress, address.getLabel());
        androidAddress.setThoroughfare(address.getStreet());
        androidAddress.setSubThoroughfare(address.getHouseNumber());
        androidAddress.setSubLocality(address.getDistrict());
        androidAddress.setSubAdminArea(address.getCity());
        androidAddress.setAdminArea(address.getState());
        normalizeState(androidAddress);
        androidAddress.setCountryName(address.getCountry());
        androidAddress.setPostalCode(address.getPostalCode());
        androidAddress.setLatitude(location.getDisplayPosition().getLatitude());
        androidAddress.setLongitude(location.getDisplayPosition().getLongitude());

        return androidAddress;
    }

    public static Address toAndroidAddress(GooglePlaceDetailsResult gPlaceResult, String baseAddress) {
        Address address = new Address(new Locale("pt", "BR"));
        address.setFeatureName(gPlaceResult.getName());
        
        // A component can carry several types, so each type is checked on its own; when two
        // components share a type, the later one overwrites the earlier.
        for (GooglePlaceAddressComponent addressComponent : gPlaceResult.getAddressComponents()) {
            if (addressComponent.getTypes().contains("route")) {
                address.setThoroughfare(addressComponent.getLongName());
            }
            
            if (addressComponent.getTypes().contains("street_number")) {
                address.setSubThoroughfare(addressComponent.getLongName());
            }
            
            if (addressComponent.getTypes().contains("sublocality_level_1")) {
                address.setSubLocality(addressComponent.getLongName());
            }
            
            if (addressComponent.getTypes().contains("administrative_area_level_2")) {
                address.setSubAdminArea(addressComponent.getLongName());
            }
            
            // The state takes the short name, unlike the other fields, and this converter does not
            // call normalizeState.
            if (addressComponent.getTypes().contains("administrative_area_level_1")) {
                address.setAdminArea(addressComponent.getShortName());
            }
            
            if (addressComponent.getTypes().contains("country")) {
                address.setCountryName(addressComponent.getLongName());
                address.setCountryCode(addressComponent.getShortName());
            }
            
            if (addressComponent.getTypes().contains("postal_code")) {
                address.setPostalCode(addressComponent.getLongName());
            }
        }
        
        address.setLatitude(gPlaceResult.getGeometry().getLocation().getLat());
        address.setLongitude(gPlaceResult.getGeometry().getLocation().getLng());
        
        // The place's types are stored space-joined in the premises field, which has no other use
        // here.
        if (gPlaceResult.getTypes() != null && !gPlaceResult.getTypes().isEmpty()) {
            address.setPremises(TextUtils.join(" ", gPlaceResult.getTypes()));
        }
        
        return address;
    }
    
    /**
     * Inverse of toAndroidAddress(TaxifoneAddress); a null address gives null.
     */
    public static TaxifoneAddress fromAndroidAddress(Address address) {
        if (address == null) {
            return null;
        }
        TaxifoneAddress taxifoneAddress = new TaxifoneAddress();
        taxifoneAddress.setName(getAddressName(address));
        taxifoneAddress.setPlaceName(address.getFeatureName());
        taxifoneAddress.setDescription(getAddressDescription(address));
        taxifoneAddress.setStreet(address.getThoroughfare());
        taxifoneAddress.setNumber(address.getSubThoroughfare());
        Boolean withoutNumber = getAddressWithoutNumber(address);
        // An address that never had the flag set is sent as having a number.
        taxifoneAddress.setWithoutNumber(withoutNumber != null ? withoutNumber : false);
        taxifoneAddress.setNeighborhood(address.getSubLocality());
        taxifoneAddress.setCity(address.getSubAdminArea());
        taxifoneAddress.setState(address.getAdminArea());
        // The admin area fills both state and state code, since Address keeps only one state
        // value.
        taxifoneAddress.setStateCode(address.getAdminArea());
        taxifoneAddress.setCountry(address.getCountryName());
        taxifoneAddress.setCountryCode(address.getCountryCode());
        taxifoneAddress.setPostalCode(address.getPostalCode());
        taxifoneAddress.setLatitude(address.getLatitude());
        taxifoneAddress.setLongitude(address.getLongitude());
        return taxifoneAddress;
    }

    /**
     * Replaces a state name with its two-letter code in place; a value that is already a known
     * two-letter code is left as is.
     */
    public static void normalizeState(Address address) {
        String state = address.getAdminArea();
        if (state != null && state.length() == 2 && BrazilUtils.stateExists(state)) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(address.getAdminArea())) {
            // If the name lookup gives nothing, the original admin area stays unchanged.
            String code = BrazilUtils.stateNameToCode(state);
            if (!StringUtils.isNullOrEmpty(code)) {
                address.setAdminArea(code);
            }
        }
    }
}
