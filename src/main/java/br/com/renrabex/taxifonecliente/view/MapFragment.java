/*
 * Lets a rider pick a pickup point and an optional destination on a map, shows the route, a fare
 * and nearby cars, then hands the trip to CallTaxiActivity. Origins come from the map through
 * setOrigin, from the search screen through onActivityResult, from favorites, or from link data
 * stored in preferences, and each path ends in the same title, map and fare updates. setOrigin and
 * setDestination share the origin, destination and callTaxiLinkData fields and recompute the fare
 * through calculateAndChangeRideCost and showPrice. Provider fixes feed getLocation, while one
 * Handler drives location retries and the radar loop between onResume and onPause.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.adavlissoftware.commons.utils.AppUtils;
import br.com.adavlissoftware.commons.utils.GPSUtils;
import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.asyncTask.CalculateRideCostAsyncTask;
import br.com.renrabex.taxifonecliente.geocode.EasyGeoCodeAsyncTask;
import br.com.renrabex.taxifonecliente.model.ModelLocator;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.RadarResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.DummyPriceCalculator;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.ServersByLocationService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.CallbackProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.DoubleUtil;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.LocaleUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;
import br.com.renrabex.taxifonecliente.view.adapter.FavoriteAddressAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own LocationListener, storing the latest fix per provider for getLocation, and as
 * the GoogleApiClient connection listener, whose callbacks do nothing here.
 */
public class MapFragment extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks
{

    /**
     * Both tags hold the fully qualified class name; TAG is the one used for this class's log
     * output.
     */
    public static final String TAG = MapFragment.class.getName();
    public static final String FRAGMENT_TAG = MapFragment.class.getName();

    /**
     * Preference key for the epoch-millisecond time of the last fresh position; getLocation and
     * showFavoritesDialog write it, and onResume compares it with the current time.
     */
    public static final String LOCATION_LAST_UPDATE_TIME_PREFS_KEY = "LOCATION_LAST_UPDATE_TIME_PREFS_KEY";
    /**
     * LocationManager thresholds used for both providers: at least 5 meters of movement and 5 000
     * milliseconds, that is five seconds, between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 5;
    /**
     * The permission code and the origin search code share the value 0 without clashing, because
     * one comes back through onRequestPermissionsResult and the other through onActivityResult.
     */
    private static final int PERMISSION_REQUEST_ACCESS_LOCATION = 0;
    private static final int REQUEST_CODE_SEARCH_ADDRESS = 0;
    private static final int REQUEST_CODE_SEARCH_DESTINATION = 1;

    private boolean didDismissGpsSettingsDialog;
    /**
     * Set when the user taps yes in the GPS dialog and goes to system settings; the next onStart
     * reads and clears it to start the location retries instead of asking again.
     */
    private boolean didGoToGpsSettings;
    /**
     * When true, setOrigin ignores exactly one call and clears the flag; onCreate sets it after
     * loading link data, while searches and favorites clear it so their origin is applied.
     */
    private boolean skipNextOriginChange;

    /**
     * Created on the first onCreateView and kept in the field, so a recreated view reuses the same
     * manager; map display, zoom, car markers and radar data all go through it.
     */
    private AddressSelectionMapManager mapManager;

    private Handler handler;
    private TextView originHintTextView;
    private TextView originTitleTextView;
    private TextView originDescriptionTextView;
    private TextView destinationHintTextView;
    private TextView destinationTitleTextView;
    private TextView destinationDescriptionTextView;
    private FrameLayout clearDestinationLayout;
    private ImageButton favoriteImageButton;
    private ImageButton myLocationImageButton;
    private Button callTaxiButton;
    private ImageView originFixedMarker;
    private LinearLayout estimationLayout;
    private LinearLayout estimationSelectableLayout;
    private TextView priceTitleTextView;
    private TextView priceTextView;
    private TextView priceOrMoreTextView;
    private TextView distanceTextView;
    private TextView timeTextView;
    /**
     * Collects ride data as it is computed: route distance, time and the bandeirada reply from the
     * fare calculation, then the origin when the call is confirmed, before being passed to
     * CallTaxiActivity.
     */
    private CallTaxiRequest request;
    private ProgressDialog loadingProgressDialog;

    /**
     * Static fields are shared by every instance of this fragment, so the chosen origin and the
     * last device position outlive a single instance, unlike destination.
     */
    private static LatLng lastLatLng;
    private static Address origin;
    private Address destination;

    /**
     * Ride details loaded from preferences in onCreate; setOrigin and setDestination clear it, so
     * it is only passed on while the linked trip is untouched.
     */
    private CallTaxiLinkData callTaxiLinkData;

    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Set true by setUpLocationManager once either provider is enabled and never reset in this
     * class; onStart starts the retry loop only while it is still false.
     */
    private boolean canGetLocation = false;
    /**
     * Read at the start of each updateRadarRunnable run; clearing it makes a run that is already
     * queued return without work.
     */
    private boolean shouldUpdateRadar;
    private TextView etaMinsTextView;
    private ConfigResponse config;
    /**
     * Latest fix from each provider, seeded from the last known location in setUpLocationManager
     * and replaced in onLocationChanged; getLocation picks between them.
     */
    private Location gpsLocation;
    private Location networkLocation;
    /**
     * True from the moment the GPS dialog is shown until either button is pressed, so onStart does
     * not start a location retry while the user is being asked.
     */
    private boolean isShowingGpsSettingsDialog;

    /**
     * Built in onActivityCreated with the Places geo data API, connected in onStart and
     * disconnected in onStop.
     */
    protected GoogleApiClient mGoogleApiClient;
    private String reference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message handed in through the launching intent is shown at once when login already
        // happened in this session; otherwise it is forwarded to the login screen as that screen's
        // own extra.
        if (getActivity().getIntent().hasExtra(MapActivity.EXTRA_IN_MESSAGE)) {
            String message = getActivity().getIntent().getStringExtra(MapActivity.EXTRA_IN_MESSAGE);
            if (TaxifoneClientApplication.getLoginDoneInCurrentSession()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.message)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                Intent i = new Intent(getActivity(), LoginTabsActivity.class);
                i.putExtra(LoginTabsActivity.EXTRA_IN_MESSAGE, message);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing login screen in
                // the task instead of stacking another one on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        handler = new Handler();
        // Link data is stored as JSON; it is parsed, applied through showCallTaxiLinkData, then
        // removed from preferences so it is used only once.
        String data = Preferences.getCallTaxiLinkData();
        if (!StringUtils.isNullOrEmpty(data)) {
            this.callTaxiLinkData = new Gson().fromJson(data, CallTaxiLinkData.class);
            showCallTaxiLinkData();
            Preferences.setCallTaxiLinkData(null);
            // Protects the linked origin from the first origin change the map reports after
            // loading; setOrigin consumes the flag.
            skipNextOriginChange = true;
        }

        // On Android 9 and later a non-cancelable notice about favorite addresses appears until
        // the user presses OK, which stores the flag so it is not shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Preferences.getFavoriteRegisterAgainShown()) {
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage("Caro cliente, caso tenha cadastro de endereços favoritos, poderá ser necessário recadastrá-los novamente devido à uma atualização da plataforma")
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> Preferences.setFavoriteRegisterAgainShown(true))
                        .show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        // The stored config is read again on every view creation, so map type, radar timer,
        // ride-cost mode and discount settings follow the latest saved copy.
        config = PreferencesUtils.getObject("config", ConfigResponse.class);

        if (mapManager == null) {
            String mapType = config.getMapType();
            if (mapType.equals("native")) {

                // Forces a software layer on the cross lines over the native map
                View crossLines = view.findViewById(R.id.cross_lines);
                try {
                    // Invoked through reflection with every Throwable ignored, so if the call
                    // fails the cross lines keep their default layer and view creation goes on.
                    View.class.getMethod("setLayerType", int.class, Paint.class).invoke(crossLines, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Throwable ignore) {
                }
            }

            // Runs only when no manager exists yet; the factory receives this fragment and the
            // configured map type.
            mapManager = AddressSelectionMapManager.create(this, mapType);
        }

        // Forwarded on every view creation, including when the manager was kept from an earlier
        // view.
        mapManager.onCreateView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client is only built here; onStart connects it, so this must run before onStart uses
        // the field.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();

        // Views are looked up through the activity rather than the fragment's own view, so they
        // must be reachable from the activity's view hierarchy at this point.
        originHintTextView = getActivity().findViewById(R.id.originHintTextView);
        originTitleTextView = getActivity().findViewById(R.id.originTitleTextView);
        originDescriptionTextView = getActivity().findViewById(R.id.originDescriptionTextView);
        destinationHintTextView = getActivity().findViewById(R.id.destinationHintTextView);
        destinationTitleTextView = getActivity().findViewById(R.id.destinationTitleTextView);
        destinationDescriptionTextView = getActivity().findViewById(R.id.destinationDescriptionTextView);
        clearDestinationLayout = getActivity().findViewById(R.id.clearDestinationLayout);
        estimationLayout = getActivity().findViewById(R.id.estimationLayout);
        estimationSelectableLayout = getActivity().findViewById(R.id.estimationSelectableLayout);
        priceTitleTextView = getActivity().findViewById(R.id.priceTitleTextView);
        priceTextView = getActivity().findViewById(R.id.priceTextView);
        priceOrMoreTextView = getActivity().findViewById(R.id.priceOrMoreTextView);
        distanceTextView = getActivity().findViewById(R.id.distanceTextView);
        timeTextView = getActivity().findViewById(R.id.timeTextView);
        favoriteImageButton = getActivity().findViewById(R.id.favoriteImageButton);
        myLocationImageButton = getActivity().findViewById(R.id.myLocationImageButton);
        originFixedMarker = getActivity().findViewById(R.id.originFixedMarker);
        etaMinsTextView = getActivity().findViewById(R.id.etaMinsTextView);
        callTaxiButton = getActivity().findViewById(R.id.callTaxiButton);

        request = new CallTaxiRequest();

        // Starting with null titles shows both hint texts and hides the title and description
        // views.
        setOriginTitleAndDescription(null, null);
        getActivity().findViewById(R.id.originLayout).setOnClickListener((v) -> showOriginSearch());

        setDestinationTitleAndDescription(null, null);
        getActivity().findViewById(R.id.destinationLayout).setOnClickListener((v) -> showDestinationSearch());

        // Clearing goes through setDestination(null), which resets the row, hides the fare panel
        // and recenters on the origin.
        clearDestinationLayout.setOnClickListener(view -> setDestination(null));
        clearDestinationLayout.setVisibility(View.GONE);

        favoriteImageButton.setOnClickListener(view -> showFavoritesDialog());

        myLocationImageButton.setOnClickListener((v) -> getCurrentLocationAndShow());

        estimationLayout.setVisibility(View.GONE);
        // Tapping the fare panel recalculates the fare and this time lets the estimation and
        // city-without-values dialogs appear.
        estimationSelectableLayout.setOnClickListener(view -> calculateAndChangeRideCost(true, true));

        getActivity().findViewById(R.id.zoomInButton).setOnClickListener(view -> mapManager.zoomIn());

        getActivity().findViewById(R.id.zoomOutButton).setOnClickListener(view -> mapManager.zoomOut());

        // For one specific company code the call button drops its compound drawables and uses the
        // plain call label.
        if (getResources() .getString(R.string.company_code).equals("0089")) {
            callTaxiButton.setCompoundDrawables (null, null, null, null);
            callTaxiButton.setText(R.string.call);
        }

        // Hidden at start; originFixedMarkerSetVisible is how it is shown later.
        originFixedMarker.setVisibility(View.GONE);
        // Placeholder label until a radar reply supplies an ETA in minutes.
        etaMinsTextView.setText("Embarque");
        callTaxiButton.setOnClickListener(v -> proceed());

        // With fine location granted the providers are registered right away; otherwise both fine
        // and coarse are requested and onRequestPermissionsResult finishes the setup.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            setUpLocationManager();
        } else {
            requestPermissions(
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_ACCESS_LOCATION);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden marker takes no layout space.
     */
    public void originFixedMarkerSetVisible(boolean visible) {
        originFixedMarker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the origin and destination rows: an empty title shows the hint and clears both
     * texts, while a title hides the hint and shows the description only when it is not empty.
     * Example: title "Home" with a null description shows the title alone.
     */
    private void setTitleAndDescription(final TextView hintTextView, final TextView titleTextView, final TextView descriptionTextView, final String title, final String description) {
        if (StringUtils.isNullOrEmpty(title)) {
            hintTextView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);
            titleTextView.setText("");
            descriptionTextView.setText("");
        } else {
            hintTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(StringUtils.isNullOrEmpty(description) ? View.GONE : View.VISIBLE);
            titleTextView.setText(title);
            descriptionTextView.setText(StringUtils.isNullOrEmpty(description) ? "" : description);
        }
    }

    private void setOriginTitleAndDescription(String title, String description) {
        setTitleAndDescription(originHintTextView, originTitleTextView, originDescriptionTextView, title, description);
    }

    private void setDestinationTitleAndDescription(String title, String description) {
        setTitleAndDescription(destinationHintTextView, destinationTitleTextView, destinationDescriptionTextView, title, description);
    }

    /**
     * Entry point of the call button: without an origin only a toast appears, otherwise the server
     * check and confirmation flow starts.
     */
    private void proceed() {
        if (origin != null) {
            checkOriginAndCallTaxi();
        } else {
            AppUtils.showToastLong(getActivity(), getResources().getString(R.string.incorrect_address));
        }
    }

    /**
     * The server refresh is skipped when the servers_by_location resource is off, when a last city
     * and state are already stored, or when the service says the origin needs no update; only the
     * remaining case blocks on a background update.
     */
    private void checkOriginAndCallTaxi() {
        boolean needUpdate = getResources().getBoolean(R.bool.servers_by_location);
        if (!needUpdate || !StringUtils.isNullOrEmpty(Preferences.getServersByLocationLastCityAndState())) {
            checkOriginAndCallTaxiContinue();
            return;
        }

        ServersByLocationService service = new ServersByLocationService();
        if (!service.shouldUpdateServers(origin)) {
            checkOriginAndCallTaxiContinue();
            return;
        }

        // The update runs off the main thread behind a progress dialog; an exception becomes a
        // null result, which onSuccess treats like false.
        new ProgressDialogAsyncTask<Boolean>(getActivity(), getString(R.string.loading)) {
            @Override protected Boolean doInBackground() {
                try {
                    ServersByLocationService service = new ServersByLocationService();
                    return service.update(origin);
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                    return null;
                }
            }

            @Override protected void onSuccess(Boolean result) {
                // Only an explicit TRUE continues to confirmation; false or null shows a toast and
                // the call stops here.
                if (Boolean.TRUE.equals(result)) {
                    checkOriginAndCallTaxiContinue();
                } else {
                    Toast.makeText(activity, "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Standard cities confirm with no config override; other cities first ask the server for
     * city-specific pricing settings.
     */
    private void checkOriginAndCallTaxiContinue() {
        boolean isStandardCity = AddressService.isStandardCity(origin, config);
        if (isStandardCity) {
            showConfirmCall(null);
        } else {
            getOriginNonStandardAndCallTaxi();
        }
    }

    /**
     * Asks the server about the non-standard origin with the stored account, then overrides
     * pricing fields in a config copy before confirming.
     */
    private void getOriginNonStandardAndCallTaxi() {
        LoginRequest loginRequest = PreferencesUtils.getObject("account", LoginRequest.class);
        // Shared error dialog for failed replies and stream errors; it returns null only to
        // satisfy the Function type.
        Function<String, Void> showError = msg -> {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return null;
        };

        // doOnSubscribe and doFinally sit above subscribeOn(Schedulers.io()), so they may run on a
        // background thread, which is why the loading dialog helpers post to the main looper; the
        // reply itself is observed on the main thread.
        Observable.fromCallable(() -> TaxifoneServiceClientFactory.create().originNonStandard(origin, loginRequest))
                .doOnSubscribe(d -> showLoadingProgressDialog())
                .doFinally(this::dismissLoadingProgressDialog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        // A null reply or a non-success status shows the server's error text when
                        // present, or the generic service-unavailable message, and stops the flow.
                        if (response == null || !response.isStatusSuccess()) {
                            showError.apply(response == null ? getString(R.string.msg_service_unavailable) : LangUtil.valueOrElse(response.getError(), getString(R.string.msg_service_unavailable)));
                            return;
                        }

                        // The config is read again from preferences and only non-empty reply
                        // fields overwrite it; this copy is passed to showConfirmCall and is not
                        // written back here.
                        ConfigResponse config = PreferencesUtils.getObject("config", ConfigResponse.class);
                        if (!StringUtils.isNullOrEmpty(response.getDesconto()))
                            config.setDesconto(response.getDesconto());
                        if (!StringUtils.isNullOrEmpty(response.getDescontoMsg()))
                            config.setDescontoMsg(response.getDescontoMsg());
                        // A discount value of exactly "0" is stored as null, so a zero discount
                        // counts as no discount value.
                        if (!StringUtils.isNullOrEmpty(response.getDescontoValor()))
                            config.setDescontoValor(response.getDescontoValor().equals("0") ? null : response.getDescontoValor());
                        if (!StringUtils.isNullOrEmpty(response.getFixedPrice()))
                            config.setFixedPrice(response.getFixedPrice());
                        if (!StringUtils.isNullOrEmpty(response.getRideCostDescrParticular()))
                            config.setRideCostDescrParticular(response.getRideCostDescrParticular());
                        if (!StringUtils.isNullOrEmpty(response.getRideCostDescrCompany()))
                            config.setRideCostDescrCompany(response.getRideCostDescrCompany());

                        // A server message must be acknowledged before confirmation; the dialog
                        // cannot be cancelled, so OK is the only way forward.
                        if (!StringUtils.isNullOrEmpty(response.getMsg())) {
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setTitle(R.string.attention)
                                    .setMessage(response.getMsg())
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> showConfirmCall(config))
                                    .show();
                        } else {
                            showConfirmCall(config);
                        }
                    } catch (Exception e) {
                        // Exceptions inside the success handler are logged only; the error
                        // callback below covers failures of the call itself.
                        Log.e(TAG, "erro inesperado", e);
                    }
                }, throwable -> showError.apply(getString(R.string.msg_service_unavailable)));
    }

    /**
     * The askDestination check uses the fragment's own config, while the parameter is the per-city
     * override passed on to CallTaxiActivity, null for standard cities.
     */
    private void showConfirmCall(ConfigResponse config) {

        if (this.config.askDestination() && destination == null) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage("Favor informar o destino.")
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            // The origin is copied into the request only at this point, right before the trip
            // screen opens.
            request.setOrigin(origin);
            CallTaxiActivity.show(request, origin, destination, config, callTaxiLinkData, getContext());
        }
    }

    /**
     * The search screen is biased by the current origin when there is one, else by the position
     * from getLocation; with neither it opens with no base location.
     */
    private void showOriginSearch() {
        try {
            Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
            if (origin != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, origin);
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(origin.getLatitude(), origin.getLongitude()));
            } else {
                LatLng location = getLocation();
                if (location != null) {
                    intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, location);
                }
            }
            startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
        } catch (Exception e) {
            // Any failure while building or starting the search, such as while reading a position,
            // ends in a toast instead of leaving this screen.
            Toast.makeText(getActivity(), "Não foi possível obter localização.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bias order for the destination search: the existing destination with its address, else the
     * origin position, else the position from getLocation.
     */
    private void showDestinationSearch() {
        try {
            Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
            if (destination != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, destination);
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(destination.getLatitude(), destination.getLongitude()));
            }  else if (origin != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(origin.getLatitude(), origin.getLongitude()));
            } else {
                LatLng location = getLocation();
                if (location != null) {
                    intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, location);
                }
            }
            startActivityForResult(intent, REQUEST_CODE_SEARCH_DESTINATION);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Não foi possível obter localização.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Radar loop step: while the map is not loaded it waits one more timer period; once loaded it
     * asks the map manager for radar data and does not post itself again, since
     * updateRadarAndScheduleNewExecution posts it after each reply.
     */
    private Runnable updateRadarRunnable = new Runnable() {
        @Override
        public void run() {
            if (!shouldUpdateRadar) return;

            try {
                if (!mapManager.isMapLoaded()) {
                    // The timer is in seconds; for example a radar timer of 10 gives a delay of 10
                    // 000 ms.
                    handler.postDelayed(updateRadarRunnable, config.getRadarTimer() * 1000);
                } else {
                    mapManager.getDataForRadarAndExecute();
                    // The label changes while the request is in flight; onPostExecute then
                    // replaces it with the minutes text.
                    etaMinsTextView.setText("embarque em");

                }
            } catch (Exception e) {
                Log.e(TAG, "erro inesperado", e);
            }
        }
    };

    /**
     * Fetches cars around the given point and distance in the background, draws them, updates the
     * ETA label and always queues the next radar step; zoom is accepted but not read in this
     * method.
     */
    public void updateRadarAndScheduleNewExecution(int zoom, final double lat, final double lng, final double distance) {
        Log.d(TAG, "atualizando radar...");

        new AsyncTask<Void, Void, RadarResponse>() {
            boolean isError;

            @Override protected RadarResponse doInBackground(Void... voids) {
                try {
                    // The distance is truncated to int before the call, so 1523.7 becomes 1523.
                    return TaxifoneServiceClientFactory.create().radar(lat, lng, (int) distance, 50);
                } catch (Exception e) {
                    Log.e(TAG, "erro ao atualizar radar", e);
                    return null;
                }
            }

            // Any failure while reading the reply, including the null returned after a failed
            // call, is logged inside the try, and the next step is still posted below so polling
            // continues.
            @Override protected void onPostExecute(RadarResponse response) {
                try {
                    if (!StringUtils.isNullOrEmpty(response.getCarlist())) {
                        // The car list arrives without enclosing brackets, so it is wrapped in
                        // square brackets before being handed to showTaxis.
                        mapManager.showTaxis("[" + response.getCarlist() + "]");
                    }

                    String eta = response.getEta();
                    // An empty ETA shows "? min"; for example an ETA of 4 shows "4 min".
                    etaMinsTextView.setText(StringUtils.isNullOrEmpty(eta) ? "? min" : response.getEta() + " min");
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }

                // Reposting here keeps the loop alive; a reply arriving after onPause still posts,
                // but that run then returns at the shouldUpdateRadar check.
                handler.postDelayed(updateRadarRunnable, config.getRadarTimer() * 1000);
            }
        }.execute();
     }

    /**
     * A missing or zero radar timer disables the radar. Otherwise any pending step is removed
     * first, so calling this twice does not start two loops, and then one step runs at once.
     */
    public void startUpdatingRadar() {
        if (config.getRadarTimer() == null || config.getRadarTimer() == 0)
            return;

        stopUpdatingRadar();
        if (config.getRadarTimer() == null) return;

        shouldUpdateRadar = true;
        handler.post(updateRadarRunnable);
    }

    private void stopUpdatingRadar() {
        handler.removeCallbacks(updateRadarRunnable);
        shouldUpdateRadar = false;
    }

    /**
     * With both points known the map fits the route; otherwise it moves to the position from
     * getLocation, which may be the last stored origin, and nothing happens when no position
     * exists.
     */
    private void getCurrentLocationAndShow() {
        if (origin != null && destination != null) {
            this.mapManager.showOriginAndDestination(new LatLng(origin.getLatitude(), origin.getLongitude()), new LatLng(destination.getLatitude(), destination.getLongitude()));
        } else {
            LatLng location = getLocation();
            if (location != null) {
                this.mapManager.showOrigin(location, true, false);
            }
        }
    }

    /**
     * Starts the retry loop at attempt 1 without a progress dialog.
     */
    private void tryGetCurrentLocationAndShowUpToMaxTimes() {
        tryGetCurrentLocationAndShow(1, null);
    }

    /**
     * Each attempt runs one second after the previous one, re-registers the providers and reads a
     * position through getLocation; attempts 1 to 5 run, so the loop gives up after about five
     * seconds, and a position found ends it and recenters the map.
     */
    private void tryGetCurrentLocationAndShow(final int currentTry, final ProgressDialog progressDialog) {
        Runnable runnable = new Runnable() {
            @Override public void run() {
                if (currentTry > 5) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    Log.i(TAG, "tentando obter localização; tentativa " + currentTry);
                    setUpLocationManager();
                    LatLng result = getLocation();
                    if (result == null) {
                        tryGetCurrentLocationAndShow(currentTry + 1, progressDialog);
                    } else {
                        mapManager.showOrigin(result);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Only the first permission in the result is checked; granting it registers the providers and
     * recenters the map, while denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_LOCATION: {
                if (permissions.length >= 1 && (permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setUpLocationManager();
                    getCurrentLocationAndShow();
                } else {
                    Toast.makeText(getActivity(), "Permissão para obter localização negada. Não será possível exibir localização atual do dispositivo.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Coming back from system settings starts the location retries; otherwise a disabled GPS
     * provider brings up the settings dialog.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        mGoogleApiClient.connect();
        mapManager.onStart();

        if (didGoToGpsSettings) {
            didGoToGpsSettings = false;
            tryGetCurrentLocationAndShowUpToMaxTimes();
        } else {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsSettingsDialog();
            }
        }

        // With no provider enabled yet and no GPS dialog open, the retry loop starts so a position
        // can still arrive shortly after start.
        if (!canGetLocation && !isShowingGpsSettingsDialog) {
            tryGetCurrentLocationAndShowUpToMaxTimes();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the connect call in onStart.
        mGoogleApiClient.disconnect();
    }

    /**
     * Decides how to place the origin on return: a cleanData request resets to the device position
     * with no destination, a stamp older than five minutes recenters on the device, and otherwise
     * an address edited elsewhere is geocoded.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read before getLocation, which stamps the current time when a provider has a fix.
        long lastUpdateTimePrefs = PreferencesUtils.getLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY);
        LatLng location = getLocation();
        if (TaxifoneClientApplication.State.NewRequest.cleanData) {
            if (location != null) {
                this.mapManager.showOrigin(location);
            }
            setDestination(null);
            TaxifoneClientApplication.State.NewRequest.cleanData = false;
        } else {
            // 300000 ms is five minutes, and a stamp of zero means never stamped, which never
            // forces a recenter. Example: a stamp six minutes old gives 360000 > 300000, so the
            // map recenters.
            boolean mustGetLocation = lastUpdateTimePrefs != 0L && (new Date().getTime() - lastUpdateTimePrefs) > 300000;
            if (mustGetLocation) {
                if (location != null) {
                    this.mapManager.showOrigin(location);
                }
            } else {
                updateAddressIfNeeded();
            }
        }

        // The favorites button is shown only when the repository, including its preloaded entries,
        // lists at least one address.
        List<TaxifoneAddress> favorites = new FavoriteAddressRepository().listWithPreLoaded();
        favoriteImageButton.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);

        if (origin == null) {
            getCurrentLocationAndShow();
        }

        // The radar runs only while resumed; onPause stops it.
        startUpdatingRadar();
    }

    @Override public void onPause() {
        super.onPause();
        // Removing every callback and message also drops pending location retries and radar steps
        // posted on this handler.
        handler.removeCallbacksAndMessages(null);
        stopUpdatingRadar();
    }

    /**
     * Turns an address edited elsewhere into a query string, geocodes it with the current origin
     * as base position, and applies the first match as the new origin; origin must already be set.
     */
    private void updateAddressIfNeeded() {
        if (ModelLocator.addressModified != null) {
            Address address = ModelLocator.addressModified;

            StringBuffer sb = new StringBuffer();

            String thorough = address.getThoroughfare();
            String subThrough = address.getSubThoroughfare();
            String subLocality = address.getSubLocality();
            String subAdmin = address.getSubAdminArea();
            String admin = address.getAdminArea();
            // Street and number are always appended, while district, sub-admin area and state
            // follow only when present, each after a comma, e.g. "Street, 10, District, City,
            // State".
            sb.append(thorough);
            sb.append(", ");
            sb.append(subThrough);
            if (!StringUtils.isNullOrEmpty(subLocality)) {
                sb.append(", ");
                sb.append(subLocality);
            }
            if (!StringUtils.isNullOrEmpty(subAdmin)) {
                sb.append(", ");
                sb.append(subAdmin);
            }
            if (!StringUtils.isNullOrEmpty(admin)) {
                sb.append(", ");
                sb.append(admin);
            }

            final ProgressDialog progressDialog = new ProgressDialog(getActivity(), 0);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.wait);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            EasyGeoCodeAsyncTask geocodeTask = new EasyGeoCodeAsyncTask(getActivity(), new EasyGeoCodeAsyncTask.EasyGeoCodeResultHandle() {
                @Override
                public void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                public void onPostExecute(Boolean sucess, List<Address> result) {
                    // Only a successful lookup with at least one match moves the map and sets the
                    // origin, using the first match.
                    if (sucess) {
                        if (result != null && result.size()>0) {
                            Address address = result.get(0);
                            LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
                            MapFragment.this.mapManager.showOrigin(point);
                            setOrigin(address, true);

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }

            }, new LatLng(origin.getLatitude(), origin.getLongitude()));

            geocodeTask.execute(sb.toString());
            // Cleared right after the task starts, so the same edit is handled only once.
            ModelLocator.addressModified = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_ADDRESS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The result goes into the static origin field immediately, before setOrigin
                    // stores it again.
                    origin = (Address) data.getExtras().get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                    // An origin the user searched for is never skipped.
                    if (origin != null) {
                        skipNextOriginChange = false;
                        setOrigin(origin, true);
                    }
                }
                break;
            case REQUEST_CODE_SEARCH_DESTINATION:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The field is assigned here and again inside setDestination, which then draws
                    // the route and fare.
                    this.destination = (Address) data.getExtras().get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                    if (this.destination != null) {
                        setDestination(destination);
                    }
                }
                break;
        }
    }

    /**
     * Builds the fare task with both dialogs off so neither can appear before the fare panel is
     * filled; the success handler then turns them on as requested and shows them after showPrice.
     * Both origin and destination must be set.
     */
    private void calculateAndChangeRideCost(boolean showEstimationDialog, boolean showCityWithoutValuesDialog) {
        CalculateRideCostAsyncTask task = new CalculateRideCostAsyncTask(getActivity(), config)
                .setOriginAddress(origin)
                .setDestination(new LatLng(destination.getLatitude(), destination.getLongitude()))
                .setShowCityWithoutValuesDialog(false)
                .setShowEstimationDialog(false)
                .setOnSuccess(t -> {
                    try {
                        // Route distance, time and the bandeirada reply are copied into request so
                        // CallTaxiActivity receives them.
                        request.setRouteDistanceInKm(t.getDistanceAndTime().distanceInKm);
                        request.setRouteTimeInMinutes(t.getDistanceAndTime().timeInMinutes);
                        request.setValorBandeiradaResponse(t.getValorBandeiradaResponse());
                        showPrice(t);
                        t.setShowEstimationDialog(showEstimationDialog);
                        t.setShowCityWithoutValuesDialog(showCityWithoutValuesDialog);
                        // The dialog title is read from the price title that showPrice just set,
                        // so these calls must stay in this order.
                        t.setEstimationDialogTitle(priceTitleTextView.getText());
                        t.showDialogs();
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                    }
                });
        task.execute();
    }

    /**
     * Prefers the car calculator and falls back to the motorcycle one, then picks the layout from
     * the ride-cost mode in config; the distance and time row is filled only when that mode left
     * the panel visible.
     */
    private void showPrice(CalculateRideCostAsyncTask task) throws Exception {
        PriceCalculator eventualCalculator = null;
        if (task.getCarCalculator() != null) {
            eventualCalculator = task.getCarCalculator();
        } else if (task.getMotorcycleCalculator() != null) {
            eventualCalculator = task.getMotorcycleCalculator();
        }

        // An empty mode counts as hidden; an unrecognized value matches no case and leaves the
        // panel as it was.
        String rideCost = StringUtils.isNullOrEmpty(config.getRideCost()) ? "hidden" : config.getRideCost();
        switch (rideCost) {
            case "hidden":
                estimationLayout.setVisibility(View.GONE);
                break;
            case "range":
                showPriceRange(eventualCalculator);
                break;
            case "fixed_with_discount":
                showPriceFixedWithDiscount(eventualCalculator);
                break;
            case "fixed_without_discount":
                showPriceFixedWithoutDiscount(eventualCalculator);
                break;
            case "estimation_with_discount":
                showPriceEstimationWithDiscount(eventualCalculator);
                break;
            case "estimation_without_discount":
                showPriceEstimationWithoutDiscount(eventualCalculator);
                break;
        }

        if (this.estimationLayout.getVisibility() == View.VISIBLE) {
            DistanceAndTime distanceAndTime = task.getDistanceAndTime();
            // Example: 12.34 km with a straight-line estimate shows "12.3 km*", using the
            // separators of the locale from LocaleUtil; the star marks a straight-line distance.
            String distanceInKm = String.format(LocaleUtil.getCurrent(getContext()), "%.1f km", distanceAndTime.distanceInKm);
            String distanceText = distanceAndTime.isStraightLine ? distanceInKm + "*" : distanceInKm;
            this.distanceTextView.setText(distanceText);
            this.timeTextView.setText(String.format(LocaleUtil.getCurrent(getContext()), "%d mins", distanceAndTime.timeInMinutes));
        }
    }

    /**
     * Builds the price title from a fixed or estimated string resource plus an optional discount
     * part: the formatted discount value when config asks to show it, or a generic with-discount
     * suffix, in both cases only when the mode allows discounts and the calculator has one.
     */
    private void showPriceTitleWithDiscount(PriceCalculator calculator, boolean fixed, boolean canHaveDiscount) {
        boolean hasDiscount = calculator.isHasDiscount();
        String discountValue = "";
        if (config.isExibirDescontoValor()) {
            String formattedDiscount = calculator.formatDiscountValue(LocaleUtil.getCurrent(getContext()));
            if (canHaveDiscount && hasDiscount) {
                discountValue = getString(R.string.price_title_discount, formattedDiscount);
            }
        } else if (canHaveDiscount && hasDiscount) {
            discountValue = String.format(" %s", getString(R.string.with_discount));
        }
        // The fixed title needs both a fixed mode and the config's fixed-price flag; otherwise the
        // estimated title is used.
        int priceNameStringId = fixed && config.isFixedPrice() ? R.string.price_title_fixed : R.string.price_title_estimated;

        // For one specific company code a fixed-price title is drawn in red.
        if (getResources().getString(R.string.company_code).equals("0011")) {
            if (config.isFixedPrice()) {
                priceTitleTextView.setTextColor(Color.RED);
            }
        }

        // The title resource is filled with the discount part and parsed as HTML, so markup in the
        // resource or the discount text is rendered.
        String htmlText = getString(priceNameStringId, discountValue);
        priceTitleTextView.setText(Html.fromHtml(htmlText));
    }

    /**
     * With a discount the range runs from the discounted cost to the full one; without one only
     * the full cost is shown. Example: 18.5 and 22.0 show "R$18.50 - R$22.00", while equal values
     * show a single price.
     */
    private void showPriceRange(PriceCalculator practicedCalculator) throws Exception {
        Double minCost;
        Double maxCost = null;
        if (practicedCalculator.isHasDiscount()) {
            minCost = practicedCalculator.getCost(new Date(), true);
            maxCost = practicedCalculator.getCost(new Date(), false);
        } else {
            minCost = practicedCalculator.getCost(new Date(), false);
        }

        // Range mode passes canHaveDiscount as false, so the title does not mention the discount
        // even when the range includes it.
        showPriceTitleWithDiscount(practicedCalculator, false, false);

        if (maxCost == null || maxCost.doubleValue() == minCost.doubleValue()) {
            String formatted = String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f", minCost);
            priceTextView.setText(formatted);
        } else {
            String formatted = String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f - R$%.2f", minCost, maxCost);
            priceTextView.setText(formatted);
        }

        // The "or more" note is hidden when config marks the price as fixed.
        priceOrMoreTextView.setVisibility(config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    private void showPriceFixedWithDiscount(PriceCalculator practicedCalculator) throws Exception {
        boolean hasDiscount = practicedCalculator.isHasDiscount();
        // The discounted cost is used only when the calculator reports a discount.
        Double minCost = practicedCalculator.getCost(new Date(), hasDiscount);

        showPriceTitleWithDiscount(practicedCalculator, true, true);
        setPriceFixed(minCost, practicedCalculator);

        priceOrMoreTextView.setVisibility(config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When the two per-km rates differ, a small red label naming the flag in effect now, from
     * isB1, follows the price; equal rates show the price alone.
     */
    private void setPriceFixed(Double minCost, PriceCalculator practicedCalculator) throws Exception {
        if (practicedCalculator.getPriceKmB1() != practicedCalculator.getPriceKmB2()) {
            boolean isB1 = practicedCalculator.isB1(new Date());
            String flag = (isB1 ? "Bandeira 1" : "Bandeira 2");
            Spanned htmlText = Html.fromHtml(String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f <small><font color='#FF0000'>(%s)</font></small>", minCost, flag));
            priceTextView.setText(htmlText);
        } else {
            String formatted = String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f", minCost);
            priceTextView.setText(formatted);
        }
    }

    /**
     * Works like the discounted fixed mode but uses the full cost and no discount text in the
     * title.
     */
    private void showPriceFixedWithoutDiscount(PriceCalculator practicedCalculator) throws Exception {
        Double minCost = practicedCalculator.getCost(new Date(), false);

        showPriceTitleWithDiscount(practicedCalculator, true, false);
        setPriceFixed(minCost, practicedCalculator);

        priceOrMoreTextView.setVisibility(config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Estimation mode always shows the "or more" note, since the price is not fixed.
     */
    private void showPriceEstimationWithDiscount(PriceCalculator practicedCalculator) throws Exception {
        boolean hasDiscount = practicedCalculator.isHasDiscount();
        Double minCost = practicedCalculator.getCost(new Date(), hasDiscount);

        showPriceTitleWithDiscount(practicedCalculator, false, true);

        String formatted = String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f", minCost);
        priceTextView.setText(formatted);
        priceOrMoreTextView.setVisibility(View.VISIBLE);

        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Full-cost estimation; the link-data flow also calls it directly when only a minimum estimate
     * is known.
     */
    private void showPriceEstimationWithoutDiscount(PriceCalculator practicedCalculator) throws Exception {
        Double minCost = practicedCalculator.getCost(new Date(), false);

        showPriceTitleWithDiscount(practicedCalculator, false, false);

        String formatted = String.format(LocaleUtil.getCurrent(getContext()), "R$%.2f", minCost);
        priceTextView.setText(formatted);
        priceOrMoreTextView.setVisibility(View.VISIBLE);

        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lists stored and preloaded favorites; picking one converts it to an Address carrying the
     * favorite's name and reference as extras and sets it as origin, first looking up the state
     * when the favorite lacks one.
     */
    private void showFavoritesDialog() {
        // Stamping now makes onResume, for the next five minutes, skip the device recenter and
        // handle edited addresses instead.
        PreferencesUtils.setLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
        final List<TaxifoneAddress> list = new FavoriteAddressRepository().listWithPreLoaded();
        FavoriteAddressAdapter adapter = new FavoriteAddressAdapter(getActivity(), R.layout.favorite_list_row, list);
        AlertDialog.Builder favoritesAlertDialog = new AlertDialog.Builder(getActivity());

        favoritesAlertDialog.setTitle(R.string.my_favorites);
        favoritesAlertDialog.setAdapter(adapter, (dialog, which) -> {
            // A negative index is ignored.
            if (which >= 0 && list != null) {
                dialog.dismiss();
                final TaxifoneAddress element = list.get(which);
                final Address newAddress = AddressService.toAndroidAddress(element);

                // Name and reference travel in the Address extras under these literal keys.
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_FAVORITE_ADDRESS_NAME", element.getName());
                extras.putSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE", element.getReference());
                newAddress.setExtras(extras);

                // An empty admin area means the state is unknown, so a reverse lookup fills it
                // before use.
                if (StringUtils.isNullOrEmpty(newAddress.getAdminArea())) {
                    favoriteFillState(element, newAddress);
                } else {
                    favoriteSelectFinish(newAddress);
                }
            }
        });
        favoritesAlertDialog.create().show();
    }

    /**
     * Reverse-geocodes the favorite's position in the background, copies the state into the
     * address, normalizes it, saves the state code back to the favorite, then applies the address
     * as origin.
     */
    private void favoriteFillState(final TaxifoneAddress favorite, Address address) {
        new ProgressDialogAsyncTask<Void>(getActivity(), getString(R.string.loading)) {
            @Override protected Void doInBackground() {
                List<Address> results = TaxifoneGeocoder.create(MapFragment.this.getActivity()).findFromLocation(address.getLatitude(), address.getLongitude());
                Address newAddress = results != null && !results.isEmpty() ? results.get(0) : null;
                address.setAdminArea(newAddress.getAdminArea());
                AddressService.normalizeState(address);

                // Saving the state code means later picks of the same favorite skip this lookup.
                favorite.setStateCode(address.getAdminArea());
                FavoriteAddressRepository rep = new FavoriteAddressRepository();
                rep.update(favorite);
                return null;
            }

            @Override protected void onSuccess(Void v) {
                favoriteSelectFinish(address);
            }

            @Override protected void onError() {
                Toast.makeText(activity, "Não foi possível obter endereço.", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Clears the skip flag first so the chosen favorite always replaces the origin.
     */
    private void favoriteSelectFinish(Address address) {
        skipNextOriginChange = false;
        setOrigin(address, true);
    }

    /**
     * Runs the servers-by-location update behind a progress dialog; TRUE runs onSuccess, while
     * false, null or an exception shows a toast and runs onError, and either callback may be null.
     */
    private void updateServersByLocation(Address address, Callback onSuccess, Callback onError) {
        new ProgressDialogAsyncTask<Boolean>(getActivity(), getString(R.string.loading)) {
            @Override protected Boolean doInBackground() {
                try {
                    ServersByLocationService service = new ServersByLocationService();
                    return service.update(address);
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                    return null;
                }
            }

            @Override protected void onSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    if (onSuccess != null) {
                        onSuccess.execute();
                    }
                } else {
                    Toast.makeText(activity, "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();
                    if (onError != null) {
                        onError.execute();
                    }
                }
            }
        }.execute();
    }

    /**
     * Applies link data: builds the origin and an optional destination from its coordinates and
     * place names, fills missing street names by reverse geocoding, refreshes servers when needed,
     * then shows titles, map and the fare carried by the link.
     */
    public void showCallTaxiLinkData() {
        origin = new Address(new Locale("pt", "BR"));
        // Unparseable coordinates become 0.0 through the default argument.
        origin.setLatitude(DoubleUtil.toDouble(callTaxiLinkData.startLatitude, 0.0));
        origin.setLongitude(DoubleUtil.toDouble(callTaxiLinkData.startLongitude, 0.0));
        origin.setThoroughfare(callTaxiLinkData.startPlace);
        AddressService.setAddressWithoutNumber(origin, true);

        destination = null;
        // A destination is built only when both end coordinates are present.
        if (!StringUtils.isNullOrEmpty(callTaxiLinkData.endLatitude) && !StringUtils.isNullOrEmpty(callTaxiLinkData.endLongitude)) {
            destination = new Address(new Locale("pt", "BR"));
            destination.setLatitude(DoubleUtil.toDouble(callTaxiLinkData.endLatitude, 0.0));
            destination.setLongitude(DoubleUtil.toDouble(callTaxiLinkData.endLongitude, 0.0));
            destination.setThoroughfare(callTaxiLinkData.endPlace);
        }

        new CallbackProgressDialogAsyncTask<Void>(getActivity(), getString(R.string.loading))
                .setDoInBackground(p -> {
                    TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(null, getActivity());

                    // An address without a street name is replaced by the first reverse-geocoding
                    // match, when there is one.
                    if (StringUtils.isNullOrEmpty(origin.getThoroughfare())) {
                        List<Address> results = geocoder.findFromLocation(origin.getLatitude(), origin.getLongitude());
                        if (!results.isEmpty()) {
                            origin = results.get(0);
                        }
                    }

                    if (destination != null && StringUtils.isNullOrEmpty(destination.getThoroughfare())) {
                        List<Address> results = geocoder.findFromLocation(destination.getLatitude(), destination.getLongitude());
                        if (!results.isEmpty()) {
                            destination = results.get(0);
                        }
                    }

                    // The server update runs inside this background step, so a failure is logged
                    // and its toast is posted to the UI thread.
                    if (getResources().getBoolean(R.bool.servers_by_location)) {
                        ServersByLocationService service = new ServersByLocationService();
                        if (service.shouldUpdateServers(origin)) {
                            try {
                                ServersByLocationService service2 = new ServersByLocationService();
                                service2.update(origin);
                            } catch (Exception e) {
                                Log.e(TAG, "erro inesperado", e);
                                getActivity().runOnUiThread(() -> {
                                    Toast.makeText(getActivity(), "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();
                                });
                            }
                        }
                    }
                    return null;
                })
                .setOnComplete(p -> {
                    String originTitle = formatAddress(origin);
                    // The call button is enabled only when formatAddress yields text; an address
                    // with neither feature name nor street gives an empty string and disables it.
                    callTaxiButton.setEnabled(!originTitle.isEmpty());

                    // With a feature name, formatAddress returns that same name, so title and
                    // description hold the same text; without one the formatted address is the
                    // title alone.
                    if (!StringUtils.isNullOrEmpty(origin.getFeatureName())) {
                        setOriginTitleAndDescription(origin.getFeatureName(), originTitle);
                    } else {
                        setOriginTitleAndDescription(originTitle, null);
                    }

                    if (!StringUtils.isNullOrEmpty(origin.getAdminArea())) {
                        TaxifoneClientApplication.setCurrentState(origin.getAdminArea());
                    }

                    if (destination == null) {
                        MapFragment.this.setDestinationTitleAndDescription(null, null);
                        estimationLayout.setVisibility(View.GONE);
                    } else {
                        String destinationTitle = formatAddress(destination);
                        if (!StringUtils.isNullOrEmpty(destination.getFeatureName())) {
                            MapFragment.this.setDestinationTitleAndDescription(destination.getFeatureName(), destinationTitle);
                        } else {
                            MapFragment.this.setDestinationTitleAndDescription(destinationTitle, null);
                        }
                    }

                    LatLng originLatlng = new LatLng(origin.getLatitude(), origin.getLongitude());
                    if (destination == null) {
                        MapFragment.this.mapManager.showOrigin(originLatlng, true, true);
                    } else {
                        LatLng destinationLatlng = new LatLng(destination.getLatitude(), destination.getLongitude());
                        MapFragment.this.mapManager.showOriginAndDestination(originLatlng, destinationLatlng);

                        try {
                            CalculateRideCostAsyncTask task = new CalculateRideCostAsyncTask(getActivity(), config);
                            // Distance and time come straight from the link, with the seconds
                            // divided by 60 to give minutes.
                            task.setDistanceAndTime(callTaxiLinkData.distance, callTaxiLinkData.timeInSeconds / 60);
                            DummyPriceCalculator practicedCalculator;
                            practicedCalculator = new DummyPriceCalculator();
                            // A dummy calculator holding the linked estimates serves as both car
                            // and motorcycle calculator, so showPrice uses it whichever one it
                            // picks.
                            practicedCalculator.setCostMin(callTaxiLinkData.estimateMin);
                            task.setCarCalculator(practicedCalculator);
                            task.setMotorcycleCalculator(practicedCalculator);

                            // Both bounds give a range and only a minimum gives a plain estimate;
                            // with no minimum neither helper runs.
                            if (callTaxiLinkData.estimateMin != null && callTaxiLinkData.estimateMax != null) {
                                practicedCalculator.setCostMax(callTaxiLinkData.estimateMax);
                                showPriceRange(practicedCalculator);
                            } else if (callTaxiLinkData.estimateMin != null) {
                                showPriceEstimationWithoutDiscount(practicedCalculator);
                            }

                            request.setRouteDistanceInKm(task.getDistanceAndTime().distanceInKm);
                            request.setRouteTimeInMinutes(task.getDistanceAndTime().timeInMinutes);
                            // showPrice then renders again by the configured ride-cost mode with
                            // the same dummy calculator, so the panel ends in that mode's layout;
                            // the dialogs stay off.
                            showPrice(task);
                            task.setShowEstimationDialog(false);
                            task.setShowCityWithoutValuesDialog(false);
                            task.setEstimationDialogTitle(priceTitleTextView.getText());
                            task.showDialogs();
                        } catch (Exception e) {
                            Log.e(TAG, "erro inesperado", e);
                        }
                    }
                    return null;
                }).execute();
    }

    public void setOrigin(Address origin, boolean animate) {
        // onCreate sets this flag when link data was loaded, so the first origin change that the
        // map makes after it is skipped and the linked origin stays in place until the next one.
        if (skipNextOriginChange) {
            skipNextOriginChange = false;
            return;
        }

        // Any origin change drops the link data, so the linked fare and details are not reused.
        this.callTaxiLinkData = null;
        MapFragment.origin = origin;
        // The state is normalized before anything reads the admin area, and the position is stored
        // so getLocation can fall back to it when no fix exists.
        AddressService.normalizeState(MapFragment.origin);
        Preferences.setLastOriginLatlng(new LatLng(MapFragment.origin.getLatitude(), MapFragment.origin.getLongitude()));

        // Runs after the optional server update whether it succeeded or not, and refreshes the
        // call button, titles, current state, map and fare.
        Callback onSuccessOrFail = () -> {
            String originTitle = AddressService.formatWithoutPlaceName(MapFragment.origin);
            callTaxiButton.setEnabled(!originTitle.isEmpty());

            // Title order: feature name with the address minus the street, else street and number
            // with the rest, else the general description alone.
            if (!StringUtils.isNullOrEmpty(MapFragment.origin.getFeatureName())) {
                setOriginTitleAndDescription(MapFragment.origin.getFeatureName(), AddressService.formatWithoutStreet(MapFragment.origin));
            } else {
                String originTitle2 = AddressService.formatStreetAndNumber(MapFragment.origin);
                if (!StringUtils.isNullOrEmpty(originTitle2)) {
                    setOriginTitleAndDescription(originTitle2, AddressService.formatWithoutStreet(MapFragment.origin));
                } else {
                    originTitle2 = AddressService.getAddressDescription(MapFragment.origin);
                    setOriginTitleAndDescription(originTitle2, null);
                }
            }

            if (!StringUtils.isNullOrEmpty(MapFragment.origin.getAdminArea())) {
                TaxifoneClientApplication.setCurrentState(MapFragment.origin.getAdminArea());
            }

            LatLng originLatlng = new LatLng(MapFragment.origin.getLatitude(), MapFragment.origin.getLongitude());
            // Without a destination the map centers on the origin, animated as requested; with one
            // it fits both points and silently recalculates the fare when config enables fare
            // calculation.
            if (destination == null) {
                mapManager.showOrigin(originLatlng, animate, true);
            } else {
                LatLng destinationLatlng = new LatLng(destination.getLatitude(), destination.getLongitude());
                mapManager.showOriginAndDestination(originLatlng, destinationLatlng);

                if (config.isCalcularValorCorrida()) {
                    calculateAndChangeRideCost(false, false);
                }
            }
        };

        if (getResources().getBoolean(R.bool.servers_by_location)) {
            ServersByLocationService service = new ServersByLocationService();
            if (service.shouldUpdateServers(MapFragment.origin)) {
                // Both callbacks are the same, so the UI refreshes even when the server update
                // fails.
                updateServersByLocation(origin, onSuccessOrFail, onSuccessOrFail);
            } else {
                onSuccessOrFail.execute();
            }
        } else {
            onSuccessOrFail.execute();
        }
    }

    /**
     * Sets or clears the destination and refreshes its row, route, fare and clear button; it also
     * drops the link data.
     */
    private void setDestination(Address destination) {
        callTaxiLinkData = null;
        this.destination = destination;
        if (this.destination == null) {
            setDestinationTitleAndDescription(null, null);
            estimationLayout.setVisibility(View.GONE);

            if (origin != null) {
                LatLng originLatlng = new LatLng(origin.getLatitude(), origin.getLongitude());
                // Clearing recenters the map on the origin, when set, and hides the clear button.
                mapManager.showOrigin(originLatlng, true, true);
            }
            clearDestinationLayout.setVisibility(View.GONE);
        } else {
            // Same title order as for the origin: feature name, else street and number, else
            // description.
            if (!StringUtils.isNullOrEmpty(destination.getFeatureName())) {
                setDestinationTitleAndDescription(destination.getFeatureName(), AddressService.formatWithoutStreet(destination));
            } else {
                String desinationTitle = AddressService.formatStreetAndNumber(destination);
                if (!StringUtils.isNullOrEmpty(desinationTitle)) {
                    setDestinationTitleAndDescription(desinationTitle, AddressService.formatWithoutStreet(destination));
                } else {
                    String desinationTitle2 = AddressService.getAddressDescription(destination);
                    setDestinationTitleAndDescription(desinationTitle2, null);
                }
            }

            // The route and the price wait for an origin; setOrigin shows them once one is chosen.
            if (origin != null) {
                LatLng originLatlng = new LatLng(origin.getLatitude(), origin.getLongitude());
                LatLng destinationLatlng = new LatLng(destination.getLatitude(), destination.getLongitude());
                mapManager.showOriginAndDestination(originLatlng, destinationLatlng);

                if (config.isCalcularValorCorrida()) {
                    // Unlike the silent recalculation in setOrigin, this one allows the
                    // city-without-values dialog.
                    calculateAndChangeRideCost(false, true);
                }
            }
            clearDestinationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the feature name when present, else a comma list of street, number, district,
     * sub-admin area and state with empty parts skipped; with neither feature name nor street it
     * returns an empty string.
     */
    private String formatAddress(Address address) {
        String text = "";
        try {
            if (!StringUtils.isNullOrEmpty(address.getFeatureName())) {
                text = address.getFeatureName();
            } else if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
                List<String> items = new ArrayList<String>();
                items.add(address.getThoroughfare());
                if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
                    items.add(address.getSubThoroughfare());
                }
                if (!StringUtils.isNullOrEmpty(address.getSubLocality())) {
                    items.add(address.getSubLocality());
                }
                // A sub-admin area equal to an item already listed is skipped. Example: street
                // "A", number "1", district "Centro", sub-admin "Centro", state "SP" gives "A, 1,
                // Centro, SP".
                if (!StringUtils.isNullOrEmpty(address.getSubAdminArea()) && !items.contains(address.getSubAdminArea())) {
                    items.add(address.getSubAdminArea());
                }
                if (!StringUtils.isNullOrEmpty(address.getAdminArea())) {
                    items.add(address.getAdminArea());
                }
                text = TextUtils.join(", ", items);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return text;
    }

    /**
     * Location updates are removed with the view, since this fragment is the listener registered
     * in setUpLocationManager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
            }
        }
    }

    /**
     * Fixes are kept per provider; fixes from any other provider are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            gpsLocation = location;
        } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            networkLocation = location;
        }
    }

    /**
     * Provider changes are not tracked here; setUpLocationManager re-reads which providers are
     * enabled each time it runs.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Nothing waits for the connection; the client is only connected and disconnected with the
     * lifecycle.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Uses the network fix when GPSUtils.isBetterLocation says it beats the GPS fix, otherwise the
     * GPS fix; with no fix it returns the last origin stored in preferences without stamping the
     * time.
     */
    public LatLng getLocation() {
        Location location = null;

        if (GPSUtils.isBetterLocation(networkLocation, gpsLocation)) {
            location = networkLocation;
        } else {
            location = gpsLocation;
        }

        if (location == null)
            return Preferences.getLastOriginLatLng();

        // A real fix stamps the current time and updates the static lastLatLng, which
        // getLastLatLng exposes.
        PreferencesUtils.setLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        return lastLatLng;
    }

    /**
     * Registers this fragment for updates from each enabled provider and seeds each fix with that
     * provider's last known location; with neither enabled nothing is registered and
     * canGetLocation keeps its value. Permission and other errors are logged, not thrown.
     */
    private void setUpLocationManager() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        // The last known location can be null, in which case getLocation waits for
                        // onLocationChanged or falls back to the stored origin.
                        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
        } catch (Exception e) {
            Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
        }
    }

    /**
     * Asks the user to enable GPS: yes opens the system location settings and marks the return for
     * onStart, no just closes the dialog.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.gps_config));

        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.enable_gps));

        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
                isShowingGpsSettingsDialog = false;
                didGoToGpsSettings = true;
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                isShowingGpsSettingsDialog = false;
                didDismissGpsSettingsDialog = true;
            }
        });

        // Showing Alert Message
        alertDialog.show();

        // show() does not block, so the flag is set as soon as the dialog appears, and the button
        // handlers clear it.
        isShowingGpsSettingsDialog = true;
    }

    /**
     * Must run on the UI thread; a loading dialog still showing is closed first so only one is
     * open.
     */
    private void showLoadingProgressDialogFromUIThread() {
        // Fecha o ProgressDialog anterior, se ainda estiver visível
        if (loadingProgressDialog != null && (loadingProgressDialog.isShowing())) {
            dismissLoadingProgressDialogFromUIThread();
        }

        loadingProgressDialog = new ProgressDialog(getContext(), 0);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setTitle(R.string.wait);
        loadingProgressDialog.setMessage(getResources().getString(R.string.loading));
        loadingProgressDialog.show();
    }

    private void dismissLoadingProgressDialogFromUIThread() {
        try {
            if (loadingProgressDialog != null && (loadingProgressDialog.isShowing())) {
                loadingProgressDialog.dismiss();
                // The field is cleared only after a dismiss, so a dialog that was not showing
                // stays referenced.
                loadingProgressDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao fechar ProgressDialog", e);
        }
    }

    /**
     * Posts to the main looper so callers on background threads, such as the Rx hooks in
     * getOriginNonStandardAndCallTaxi, can use it.
     */
    private void showLoadingProgressDialog() {
        new Handler(Looper.getMainLooper()).post(() -> showLoadingProgressDialogFromUIThread());
    }

    private void dismissLoadingProgressDialog() {
        new Handler(Looper.getMainLooper()).post(() -> dismissLoadingProgressDialogFromUIThread());
    }

    /**
     * Last fix taken by getLocation in any instance, or null before one arrived.
     */
    public static LatLng getLastLatLng() {
        return lastLatLng;
    }
}
