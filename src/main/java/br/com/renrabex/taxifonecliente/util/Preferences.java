/*
 * Static getters and setters for values kept in PreferencesUtils, each pair reading and writing
 * the same string key. Objects go through getObject/setObject; strings, booleans and ints go
 * through the typed calls. The nested Paypal and Service instances hold no state of their own and
 * only group related keys. Service adds fallbacks to app resources when nothing usable is stored.
 */
package br.com.renrabex.taxifonecliente.util;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.valueobject.PaypalIpagUserData;

import com.google.android.gms.maps.model.LatLng;

/**
 * The app's stored settings, kept with PreferencesUtils.
 */
public class Preferences {

    /**
     * Shared single instances. Every call on them goes straight to PreferencesUtils, so all
     * callers see the same values.
     */
    public static final Paypal paypal = new Paypal();
    public static final Service service = new Service();

    /**
     * A getter and its setter must use the same key string; changing it on one side strands values
     * stored earlier.
     */
    public static ConfigResponse getConfigResponse() {
        return PreferencesUtils.getObject("config", ConfigResponse.class);
    }

    public static void setConfigResponse(ConfigResponse configResponse) {
        PreferencesUtils.setObject("config", configResponse);
    }

    public static String getCallTaxiLinkData() {
        return PreferencesUtils.getString("callTaxiLinkData");
    }

    public static void setCallTaxiLinkData(String data) {
        PreferencesUtils.setString("callTaxiLinkData", data);
    }

    /**
     * A boolean flag; what getBoolean returns for a key never set is up to PreferencesUtils.
     */
    public static boolean getFavoriteRegisterAgainShown() {
        return PreferencesUtils.getBoolean("favoriteRegisterAgainShown");
    }

    public static void setFavoriteRegisterAgainShown(boolean shown) {
        PreferencesUtils.setBoolean("favoriteRegisterAgainShown", shown);
    }

    public static LatLng getLastOriginLatLng() {
        return PreferencesUtils.getObject("lastOriginLatLng", LatLng.class);
    }

    /**
     * Uses the same key "lastOriginLatLng" as the getter, despite the different spelling of the
     * setter's name.
     */
    public static void setLastOriginLatlng(LatLng latLng) {
        PreferencesUtils.setObject("lastOriginLatLng", latLng);
    }

    /**
     * Particular and company payment types are kept under separate keys, so choosing one does not
     * overwrite the other.
     */
    public static String getLastPaymentTypeParticular() {
        return PreferencesUtils.getString("lastPaymentTypeParticular");
    }

    public static void setLastPaymentTypeParticular(String payment) {
        PreferencesUtils.setString("lastPaymentTypeParticular", payment);
    }

    public static String getLastPaymentTypeCompany() {
        return PreferencesUtils.getString("lastPaymentTypeCompany");
    }

    public static void setLastPaymentTypeCompany(String payment) {
        PreferencesUtils.setString("lastPaymentTypeCompany", payment);
    }

    /**
     * The card values are stored as a whole object, separate from the option string under its own
     * key.
     */
    public static CreditCardValues getLastPaymentCreditCard() {
        return PreferencesUtils.getObject("lastPaymentCreditCard", CreditCardValues.class);
    }

    public static void setLastPaymentCreditCard(CreditCardValues creditCard) {
        PreferencesUtils.setObject("lastPaymentCreditCard", creditCard);
    }

    public static String getLastPaymentCreditCardOption() {
        return PreferencesUtils.getString("lastPaymentCreditCardOption");
    }

    public static void setLastPaymentCreditCardOption(String option) {
        PreferencesUtils.setString("lastPaymentCreditCardOption", option);
    }

    /**
     * Holds one combined city-and-state string exactly as the caller gives it; no format is
     * imposed here.
     */
    public static String getServersByLocationLastCityAndState() {
        return PreferencesUtils.getString("serversByLocationLastCityAndState");
    }

    public static void setServersByLocationLastCityAndState(String cityAndState) {
        PreferencesUtils.setString("serversByLocationLastCityAndState", cityAndState);
    }

    /**
     * Billing agreement, CPF, user data and device data, each under its own key.
     */
    public static class Paypal {

        public String getPaypalBillingAgreementId() {
            return PreferencesUtils.getString("paypalBillingAgreementId");
        }

        public void setPaypalBillingAgreementId(String id) {
            PreferencesUtils.setString("paypalBillingAgreementId", id);
        }

        public String getPaypalUserCpf() {
            return PreferencesUtils.getString("paypalUserCpf");
        }

        public void setPaypalUserCpf(String cpf) {
            PreferencesUtils.setString("paypalUserCpf", cpf);
        }

        public PaypalIpagUserData getPaypalIpagUserData() {
            return PreferencesUtils.getObject("paypalIpagUserData", PaypalIpagUserData.class);
        }

        public void setPaypalIpagUserData(PaypalIpagUserData data) {
            PreferencesUtils.setObject("paypalIpagUserData", data);
        }

        public String getPaypalDeviceData() {
            return PreferencesUtils.getString("paypalDeviceData");
        }

        public void setPaypalDeviceData(String deviceData) {
            PreferencesUtils.setString("paypalDeviceData", deviceData);
        }
    }

    /**
     * Where the dispatch server is: stored by ServersByLocationService, defaults in resources.
     */
    public static class Service {

        public String getHostsCurrentHost() {
            String host = PreferencesUtils.getString("serviceHost");
            // A null or empty stored host falls back to the service_host string resource, so
            // clearing the key restores the default.
            return StringUtils.isNullOrEmpty(host) ? TaxifoneClientApplication.getContext().getString(R.string.service_host) : host;
        }

        public void setHostsCurrentHost(String host) {
            PreferencesUtils.setString("serviceHost", host);
        }

        public int getHostsPort() {
            int port = PreferencesUtils.getInt("servicePort");
            // A stored port of 0 counts as unset and yields the service_port resource, so 0 can
            // never be chosen by storing it.
            return port == 0 ? TaxifoneClientApplication.getContext().getResources().getInteger(R.integer.service_port) : port;
        }

        public void setHostsPort(int port) {
            PreferencesUtils.setInt("servicePort", port);
        }

        /**
         * Read from resources only. Nothing here stores a mock host or switch, so changing either
         * needs a resource change.
         */
        public String getMockServerHost() {
            return TaxifoneClientApplication.getContext().getString(R.string.mock_server_host);
        }

        public boolean isUseMockServer() {
            return TaxifoneClientApplication.getContext().getResources().getBoolean(R.bool.use_mock_server);
        }
    }
}
