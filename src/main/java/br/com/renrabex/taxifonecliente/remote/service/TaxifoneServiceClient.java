/*
 * Client for a remote taxi-dispatch service. Most public methods fill a request object with
 * parameters and pass it, with a service method name and a response class, to callServiceSync.
 * That method adds the company code and app name, sends the request through a
 * TaxifoneServiceRequest transport and reads the XML reply into the response class with a Simple
 * XML Persister. Async variants run the same synchronous path inside an AsyncTask and report to an
 * OriginalServiceResultHandler. The fields and the transport are set only in create, so a bare
 * instance has a null transport. driverPicture and valorBandeirada do not use the transport and
 * call HttpRequest directly with their own URLs.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.androidservice.RegistrationIntentService;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.AndroidRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ChangeDestinationResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.DriverPictureResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericRequest;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.model.OriginNonStandardResponse;
import br.com.renrabex.taxifonecliente.remote.model.PaypalPlusTokenResponse;
import br.com.renrabex.taxifonecliente.remote.model.RadarResponse;
import br.com.renrabex.taxifonecliente.remote.model.RatingRequest;
import br.com.renrabex.taxifonecliente.remote.model.RatingResponse;
import br.com.renrabex.taxifonecliente.remote.model.RideRouteUrlResponse;
import br.com.renrabex.taxifonecliente.remote.model.ServersByLocationResponse;
import br.com.renrabex.taxifonecliente.remote.model.SetPasswordRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.ValorBandeiradaResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TaxifoneServiceClient {

    /**
     * Service method names passed as the first argument of requestUrl. Note the pairing: status()
     * sends callStatus, while the plain status name is used by rideStatus.
     */
    public static final String METHOD_LOGIN = "login";
    public static final String METHOD_CONFIG = "config";
    public static final String METHOD_CALL = "call";
    public static final String METHOD_AGENDA = "agenda";
    public static final String METHOD_CANCEL = "cancel";
    public static final String METHOD_STATUS = "status";
    public static final String METHOD_CALL_STATUS = "callStatus";
    public static final String METHOD_HISTORY = "history";
    public static final String METHOD_RATING = "rating";
    public static final String METHOD_CHECK_AUTH = "checkAuth";
    public static final String METHOD_CURRENT_STATUS = "currentStatus";
    public static final String METHOD_CHANGE_DESTINATION = "changeDestination";
    public static final String METHOD_ORIGIN_NON_STANDARD = "originNonStandard";
    public static final String METHOD_SERVERS_BY_LOCATION = "serversByLocation";
    public static final String METHOD_SET_PASSWORD = "setPassword";
    public static final String METHOD_DRIVER_PICTURE = "driverpicture";
    public static final String METHOD_CHECK_CORPORATE_REGISTRY = "checkCorporateRegistry";
    public static final String METHOD_PAYPAL_PLUS_TOKEN = "getpaypalplustoken";
    public static final String METHOD_PAYPAL_PLUS_EXECUTE_PAYMENT = "executePaypalPayment";
    public static final String METHOD_GET_FACEBOOK_USER = "getfcbkuser";
    public static final String METHOD_RADAR = "radar";
    public static final String METHOD_PIN_VALIDATED = "pinValidated";
    public static final String METHOD_SERVICE_ERROR = "serviceError";
    public static final String METHOD_RIDE_ROUTE_URL = "rideRouteUrl";

    /**
     * The company code, language, version and app name are set once in create and copied into
     * outgoing requests. The company code and app name go into every call; the version and
     * language go in only where a method sets them.
     */
    private String companyCode;
    private String language;
    private String versionCode;
    private String appName;

    /**
     * One transport instance serves every call from this client, sync and async alike. It is
     * either the real one or the fake one chosen in create.
     */
    private TaxifoneServiceRequest taxifoneServiceRequest;

    /**
     * Log tag for most messages here. callServiceAsync logs its failures under LogUtil.getTag
     * instead.
     */
    public static String TAG = "ORIGINAL_SERVICE";

    /**
     * The only code that fills the fields and picks the transport. A null language throws before
     * anything is built.
     */
    public static TaxifoneServiceClient create(String companyCode, int timeout, String language, String versionCode,
                                               Context context, boolean useMockServer) {
        // Only the prefix is checked, so "pt-BR" becomes "portugues" and "en_US" becomes "ingles".
        // Any other value, for example "es", is passed to the server unchanged.
        if (language.startsWith("pt")) {
            language = "portugues";
        } else if (language.startsWith("en")) {
            language = "ingles";
        }
        TaxifoneServiceClient client = new TaxifoneServiceClient();
        client.companyCode = companyCode;
        client.language = language;
        client.versionCode = versionCode;
        // Read from resources so the server receives the app's display name as "app" on every
        // call.
        client.appName = context.getString(R.string.app_name);
        // FakeTaxifoneServiceRequest is assigned to the TaxifoneServiceRequest field, so callers
        // get the same API whichever transport is chosen.
        if (useMockServer) {
            client.taxifoneServiceRequest = new FakeTaxifoneServiceRequest(companyCode, timeout, context, versionCode);
        } else {
            client.taxifoneServiceRequest = new TaxifoneServiceRequest(companyCode, timeout, context, versionCode);
        }
        return client;
    }

    /**
     * Shared path for every transport call. Both the sync methods and the async wrapper end up
     * here.
     */
    private<T> T callServiceSync(String method, AndroidRequest request, Class<T> responseClass) throws Exception {

        Map<String, Object> params = request.getParams();

        // Map.put overwrites any existing value. A cod_cli already added by setCommonParams is
        // replaced with the same company code.
        params.put("cod_cli", this.companyCode);
        params.put("app", this.appName);

        String response = null;
        try {
            // The shared transport is reset before each request. Transport exceptions are logged
            // and rethrown unchanged, so callers see the original cause.
            taxifoneServiceRequest.resetState();
            response = taxifoneServiceRequest.requestUrl(method, params);
        } catch (Exception e) {
            Log.e(TAG, "erro ao requisitar serviço", e);
            throw e;
        }

        // A null body returns null without parsing. A body that does not match responseClass logs
        // the raw reply and rethrows the parse error.
        if (response != null) {
            try {
                Serializer serializer = new Persister();
                return serializer.read(responseClass, response);
            } catch (Exception e) {
                Log.e(TAG, "erro ao ler resposta do serviço; resposta: " + response, e);
                throw e;
            }
        }

        return null;
    }

    /**
     * Runs callServiceSync off the main thread and delivers the outcome through handler on the
     * main thread. Each call builds a new task, so isError belongs to that call only.
     */
    private void callServiceAsync(final String method, final AndroidRequest request,
                                  final OriginalServiceResultHandler handler, final Class responseClass) {
        new AsyncTask<Void, Void, Object>() {

            // Set in doInBackground and read in onPostExecute. It tells a thrown exception apart
            // from a normal null result.
            boolean isError;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Any exception is logged and turned into a null result with isError set, so
                    // it never escapes the background thread.
                    return callServiceSync(method, request, responseClass);
                } catch (Exception e) {
                    Log.e(LogUtil.getTag(TaxifoneServiceClient.class), "erro ao chamar serviço", e);
                    isError = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Failures get one fixed message rather than the exception's text. A null reply
                // without an exception still goes to onSucess as null.
                if (isError) {
                    handler.onFailure("Erro ao requisitar serviço.");
                } else {
                    handler.onSucess(result);
                }
            }

        }.execute();
    }

    /**
     * Version and language are stamped on the request before every call, in both config and
     * configSync.
     */
    public void config(ConfigRequest configRequest, OriginalServiceResultHandler handler) {
        configRequest.setVersion(this.versionCode);
        configRequest.setLanguage(this.language);
        callServiceAsync(METHOD_CONFIG, configRequest, handler, ConfigResponse.class);
    }

    public ConfigResponse configSync(ConfigRequest configRequest) throws Exception {
        configRequest.setVersion(this.versionCode);
        configRequest.setLanguage(this.language);
        return callServiceSync(METHOD_CONFIG, configRequest, ConfigResponse.class);
    }

    /**
     * Synchronous only. It throws to the caller instead of reporting through a handler.
     */
    public CurrentStatusResponse currentStatus(CurrentStatusRequest request) throws Exception {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        return callServiceSync(METHOD_CURRENT_STATUS, request, CurrentStatusResponse.class);
    }

    public void call(CallTaxiRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        callServiceAsync(METHOD_CALL, request, handler, CallTaxiResponse.class);
    }

    public void agenda(TaxiAgendaRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        callServiceAsync(METHOD_AGENDA, request, handler, TaxiAgendaResponse.class);
    }

    public void cancel(TaxiCancelRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        callServiceAsync(METHOD_CANCEL, request, handler, TaxiCancelResponse.class);
    }

    public void status(TaxiStatusRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        // Uses the callStatus method and parses a TaxiStatusResponse. The plain status method
        // belongs to rideStatus.
        callServiceAsync(METHOD_CALL_STATUS, request, handler, TaxiStatusResponse.class);
    }

    /**
     * Same request and response types as agenda. The two differ only in the service method name
     * sent.
     */
    public void history(TaxiAgendaRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        callServiceAsync(METHOD_HISTORY, request, handler, TaxiAgendaResponse.class);
    }

    public void login(LoginRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        // The push registration token is read again on each login, so the server always gets the
        // token stored at that moment.
        request.setNotificationToken(RegistrationIntentService.getRegistrationToken(TaxifoneClientApplication.getContext()));
        callServiceAsync(METHOD_LOGIN, request, handler, LoginResponse.class);
    }

    public LoginResponse loginSync(LoginRequest request) throws Exception {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        request.setNotificationToken(RegistrationIntentService.getRegistrationToken(TaxifoneClientApplication.getContext()));
        return callServiceSync(METHOD_LOGIN, request, LoginResponse.class);
    }

    public void rating(RatingRequest request, OriginalServiceResultHandler handler) {
        request.setVersion(this.versionCode);
        request.setLanguage(this.language);
        callServiceAsync(METHOD_RATING, request, handler, RatingResponse.class);
    }

    /**
     * Unlike config or login, this and the next three methods set no version or language. Only
     * cod_cli and app are added on sending.
     */
    public CheckAuthResponse checkAuthSync(CheckAuthRequest request) throws Exception {
        return callServiceSync(METHOD_CHECK_AUTH, request, CheckAuthResponse.class);
    }

    public GenericResponse setPasswordSync(SetPasswordRequest request) throws Exception {
        return callServiceSync(METHOD_SET_PASSWORD, request, GenericResponse.class);
    }

    public CheckCorporateRegistryResponse checkCorporateRegistrySync(CheckCorporateRegistryRequest request) throws Exception {
        return callServiceSync(METHOD_CHECK_CORPORATE_REGISTRY, request, CheckCorporateRegistryResponse.class);
    }

    public AgendaItem rideStatus(GenericRequest request) throws Exception {
        return callServiceSync(METHOD_STATUS, request, AgendaItem.class);
    }

    /**
     * Fetches driver picture data straight from the host and port currently stored in Preferences,
     * bypassing the transport. Any exception, including a failed parse, is caught and turns into
     * an empty DriverPictureResponse, so in practice callers never see a throw.
     */
    public DriverPictureResponse driverPicture(String prefixo, String cod_qru) throws Exception {

        String json = null;

        try {

            Map<String, Object> params = new HashMap<>();
            params.put("device", "Android");
            params.put("version", this.versionCode);
            params.put("cod_cli", this.companyCode);
            params.put("prefixo", prefixo);
            params.put("cod_qru", cod_qru);

            // The query string is built by the transport's static helper from the five parameters
            // above, appended to a plain http URL with a fixed path.
            String url = "http://" + Preferences.service.getHostsCurrentHost() + ":" + Preferences.service.getHostsPort()
                    + "/driverpicture?" + TaxifoneServiceRequest.toQueryString(params);

            // Up to five attempts. The loop stops at the first 200 and keeps its body; other
            // status bodies are only logged. HttpRequest.code() throws on a connection failure,
            // which leaves the loop at once and lands in the catch below.
            for (int i = 0; i < 5; i++) {

                Log.d(TAG, "realizando geocodificação; tentativas: " + (i + 1) + "; url: " + url);

                HttpRequest request = HttpRequest.get(url);

                int statusCode = request.code();

                if (statusCode == 200) {
                    json = request.body();
                    break;
                } else {
                    Log.d(TAG, "resposta: " + request.body());
                }
            }

            Serializer serializer = new Persister();

            // If no attempt returned 200, json is still null here, and any failure to read falls
            // into the catch.
            return serializer.read(DriverPictureResponse.class, json);

        } catch (Exception ex) {

            Log.e(TAG, "erro inesperado", ex);

            if (json != null) {
                Log.d(TAG, "resposta: " + json);
            }

            return new DriverPictureResponse();
        }
    }

    /**
     * Looks up a fare value by city and state from a fixed external host. It returns null on an
     * empty body or on any exception and never throws.
     */
    public ValorBandeiradaResponse valorBandeirada(String cidade, String estado) {

        ValorBandeiradaResponse valorBandeiradaResponse = null;

        try {

            // A LinkedHashMap keeps cidade before estado in the query. Values are URL-encoded here
            // with UTF-8 before HttpRequest.append joins them. A null city or state makes encode
            // throw, which leads to a null result.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("cidade", URLEncoder.encode(cidade, "utf-8"));
            params.put("estado", URLEncoder.encode(estado, "utf-8"));

            String url = HttpRequest.append("http://fare-service.example:8699/consultar", params);

            Log.i("app", "realizando requisição: " + url);

            HttpRequest request = HttpRequest.get(url);

            // Both timeouts are set on the connection before body() is called, since reading the
            // body is what opens the connection and performs the request.
            request.getConnection().setConnectTimeout(10 * 1000);
            request.getConnection().setReadTimeout(10 * 1000);

            String result = request.body();

            if (result != null && !result.isEmpty()) {
                valorBandeiradaResponse = new Persister().read(ValorBandeiradaResponse.class, result);
            }

        } catch (Exception ex) {

            Log.d(TAG, "erro inesperado", ex);
        }

        return valorBandeiradaResponse;
    }

    /**
     * Installs process-wide HTTPS defaults whose certificate and host name checks each forward to
     * the platform's own defaults. Every HttpsURLConnection created afterwards in the process uses
     * them.
     */
    private static void useDefaultCertificateChecking() {

        // Certificate checks are delegated to the platform trust store
        final X509TrustManager defaultTrustManager;
        try {
            // A null KeyStore makes the factory use the system trust store. The first trust
            // manager it returns is cast to X509TrustManager.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            e.printStackTrace();
            // If the default trust manager cannot be obtained, the method returns early and
            // changes neither the socket factory nor the host name verifier.
            return;
        }

        TrustManager[] trustManagers = new TrustManager[] {new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                defaultTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        } };

        // A failure here is only printed. Execution continues, so the host name verifier below is
        // still installed even if the socket factory was not.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustManagers, new SecureRandom());

            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Host names are verified by the platform's default verifier
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };

        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

    }

    public PaypalPlusTokenResponse getPaypalPlusAccessToken() throws Exception {
        // An empty GenericRequest, so the server receives only cod_cli and app.
        return callServiceSync(METHOD_PAYPAL_PLUS_TOKEN,
                new GenericRequest(),
                PaypalPlusTokenResponse.class);
    }

    public GenericResponse executePaypalPayment(String email, String password, String paymentId,
                                                String payerId, String total, String remainingCardCents,
                                                String mode) throws Exception {
        // All values are sent as given, without formatting. The total goes out under the key
        // "value" and remainingCardCents under "remcard".
        GenericRequest request = new GenericRequest();
        request.put("email", email);
        request.put("password", password);
        request.put("paymentid", paymentId);
        request.put("payerid", payerId);
        request.put("remcard", remainingCardCents);
        request.put("mode", mode);
        request.put("value", total);
        return callServiceSync(METHOD_PAYPAL_PLUS_EXECUTE_PAYMENT,
                request,
                GenericResponse.class);
    }

    public GenericResponse getFacebookUser(String id) throws Exception {
        GenericRequest request = new GenericRequest();
        request.put("id", id);
        return callServiceSync(METHOD_GET_FACEBOOK_USER, request, GenericResponse.class);
    }

    public RadarResponse radar(Double lat, Double lng,
                               Integer radar, Integer numberOfCabs) throws Exception {
        GenericRequest request = new GenericRequest();
        request.put("version", versionCode);
        // Locale.US makes the decimal separator a dot whatever the device locale is. Six decimals
        // round the value, so -23.5505199 is sent as "-23.550520".
        request.put("customer_lat", String.format(Locale.US, "%.6f", lat));
        request.put("customer_lng", String.format(Locale.US, "%.6f", lng));
        request.put("radius", radar);
        request.put("numberOfCabs", numberOfCabs);
        return callServiceSync(METHOD_RADAR, request, RadarResponse.class);
    }

    public GenericResponse pinValidated(String email, String password) throws Exception {
        GenericRequest request = new GenericRequest();
        request.put("email", email);
        request.put("password", password);
        return callServiceSync(METHOD_PIN_VALIDATED, request, GenericResponse.class);
    }

    /**
     * Adds the device, version and company code. Callers that build a GenericRequest by hand use
     * this to match what the typed requests carry.
     */
    private void setCommonParams(GenericRequest request) {
        request.put("device", "Android");
        request.put("version", versionCode);
        request.put("cod_cli", companyCode);
    }

    /**
     * With a null loginRequest nothing is added, so the call goes out without mobile, companyid or
     * re.
     */
    private void setUserParams(GenericRequest request, LoginRequest loginRequest) {
        if (loginRequest != null) {
            request.put("mobile", loginRequest.getMobile());
            request.put("companyid", loginRequest.getCompanyid());
            request.put("re", loginRequest.getRe());
        }
    }

    /**
     * Each address part is sent only when the Address has it. A null address throws before any
     * request is made.
     */
    public ChangeDestinationResponse changeDestination(String qru, Address mDestAddress,
                                                       LoginRequest loginRequest) throws Exception {
        GenericRequest request = new GenericRequest();
        setCommonParams(request);
        setUserParams(request, loginRequest);
        request.put("qru", qru);
        if (mDestAddress.getThoroughfare() != null) {
            request.put("destination", mDestAddress.getThoroughfare());
        }
        if (mDestAddress.getSubLocality() != null) {
            request.put("locality", mDestAddress.getSubLocality());
        }
        if (mDestAddress.getSubAdminArea() != null) {
            request.put("city", mDestAddress.getSubAdminArea());
        }
        // Coordinates go out only when both are nonzero, so a point with latitude exactly 0 sends
        // no destination_latlng. Values use Double's default text, for example "-22.9,-43.2".
        if (mDestAddress.getLatitude() != 0 && mDestAddress.getLongitude() != 0) {
            request.put("destination_latlng", mDestAddress.getLatitude() + "," + mDestAddress.getLongitude());
        }
        return callServiceSync(METHOD_CHANGE_DESTINATION, request, ChangeDestinationResponse.class);
    }

    public OriginNonStandardResponse originNonStandard(Address primaryAddress,
                                                       LoginRequest loginRequest) throws Exception {
        GenericRequest request = new GenericRequest();
        setCommonParams(request);
        setUserParams(request, loginRequest);
        if (primaryAddress.getSubAdminArea() != null) {
            request.put("city", primaryAddress.getSubAdminArea());
        }
        if (primaryAddress.getAdminArea() != null) {
            request.put("state", primaryAddress.getAdminArea());
        }
        // Unlike changeDestination, latlng is always sent, even as "0.0,0.0" when the Address has
        // no position.
        request.put("latlng", primaryAddress.getLatitude() + "," + primaryAddress.getLongitude());
        return callServiceSync(METHOD_ORIGIN_NON_STANDARD, request, OriginNonStandardResponse.class);
    }

    /**
     * Lists the service and error pairs treated as expected. For example, ("google_geocode",
     * "ZERO_RESULTS") returns true while ("google_geocode", "REQUEST_DENIED") returns false. A
     * null service or error throws.
     */
    public static boolean serviceErrorShouldIgnore(String service, String error) {
        if ((service.equals("google_place_autocomplete") &&
                (error.equals("INVALID_REQUEST") || error.equals("ZERO_RESULTS")))
                    ||
                (service.equals("google_geocode") &&
                        (error.equals("OVER_QUERY_LIMIT") || (error.equals("ZERO_RESULTS"))))
                    ||
                (service.equals("google_directions") && error.equals("ZERO_RESULTS"))
                    ||
                (service.equals("foursquare_venues_search") && error.equals("param_error"))) {
            return true;
        } else {
            return false;
        }
    }

    public GenericResponse serviceError(String service, String key,
                                        String error, String details) throws Exception {
        // Ignored pairs return an empty GenericResponse without any network call.
        if (serviceErrorShouldIgnore(service, error)) {
            return new GenericResponse();
        }
        GenericRequest request = new GenericRequest();
        setCommonParams(request);
        request.put("service", service);
        // The key is sent only for the autocomplete errors listed here and always for the
        // foursquare and directions services. For example, a google_geocode error never carries
        // the key.
        if (service.equals("google_place_autocomplete") && (error.equals("OVER_QUERY_LIMIT") || error.equals("REQUEST_DENIED"))) {
            request.put("key", key);
        }
        if (service.equals("foursquare_venues_search")) {
            request.put("key", key);
        }
        if (service.equals("google_directions")) {
            request.put("key", key);
        }
        request.put("error", error);
        if (details != null) {
            request.put("details", details);
        }
        return callServiceSync(METHOD_SERVICE_ERROR, request, GenericResponse.class);
    }

    /**
     * When loginRequest is present, the full user profile goes along with the location. With a
     * null loginRequest, only the common parameters and any coordinates are sent.
     */
    public ServersByLocationResponse serversByLocation(Double lat, Double lng,
                                                       LoginRequest loginRequest) throws Exception {
        GenericRequest request = new GenericRequest();
        setCommonParams(request);
        if (loginRequest != null) {
            request.put("name", loginRequest.getName());
            request.put("mobile", loginRequest.getMobile());
            request.put("email", loginRequest.getEmail());
            request.put("password", loginRequest.getPassword());
            request.put("gender", loginRequest.getGender());
            request.put("fcbk", loginRequest.getFacebookUserId());
            request.put("companyid", loginRequest.getCompanyid());
            // A stored account_status of 2 maps to "1"; any other value, missing or not, maps to
            // "0".
            boolean pinValidated = (PreferencesUtils.getInt("account_status") == 2);
            request.put("pinValidated", pinValidated ? "1" : "0");
        }
        // Coordinates are added only when present and are put as Double objects. Turning them into
        // text is left to the transport, unlike radar, which formats them itself.
        if (lat != null) {
            request.put("lat", lat);
        }
        if (lng != null) {
            request.put("lng", lng);
        }
        return callServiceSync(METHOD_SERVERS_BY_LOCATION, request, ServersByLocationResponse.class);
    }

    public RideRouteUrlResponse rideRouteUrl(String schedId) throws Exception {
        GenericRequest request = new GenericRequest();
        setCommonParams(request);
        // The schedule id is sent under the key "code" along with the common parameters.
        request.put("code", schedId);
        return callServiceSync(METHOD_RIDE_ROUTE_URL, request, RideRouteUrlResponse.class);
    }

}
