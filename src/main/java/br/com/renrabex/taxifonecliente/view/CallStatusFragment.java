/*
 * Polls the current ride while the fragment is resumed and mirrors it on screen. onResume posts
 * updateStatus at once. Each reply that arrives while the fragment is still resumed is drawn by
 * showStatus and schedules the next ask STATUS_INTERVAL_MS later, and onPause drops the queued
 * ask. The ride code from the last successful reply is kept in code and read by cancelRide, which
 * asks again at once after a successful cancel. Map drawing goes through a CallStatusMapManager
 * that is made once per fragment and told of each new view and each start.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.adavlissoftware.commons.utils.AppUtils;
import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.LangUtil;

import com.google.android.gms.maps.model.LatLng;

/**
 * The passenger's current ride, asked from the server's currentStatus every STATUS_INTERVAL_MS
 * while the screen is resumed: its status text and, on the map, the passenger until the taxi has
 * picked them up, the taxi, and the destination once on board. The ride can be cancelled.
 */
public class CallStatusFragment extends Fragment {

    private static final String TAG = CallStatusFragment.class.getSimpleName();
    /**
     * 10 * 1000 ms, so one ask every 10 seconds.
     */
    private static final long STATUS_INTERVAL_MS = 10 * 1000;

    /**
     * Bound to the main looper, so every ask starts on the main thread, where the views and the
     * map are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks can find and drop the queued ask; a new lambda per
     * post would never match.
     */
    private final Runnable updateStatusRunnable = this::updateStatus;
    private CallStatusMapManager mapManager;
    private TextView statusTextView;
    private Button cancelButton;
    /**
     * Null until a successful reply arrives, and cleared when the server reports no ride; a failed
     * ask leaves it unchanged.
     */
    private String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_status_fragment, container, false);
        statusTextView = view.findViewById(R.id.statusTextView);
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> confirmCancel());
        // Made once and kept across view recreation; onCreateView is still forwarded for every new
        // view.
        if (mapManager == null) {
            mapManager = new NativeCallStatusMapManager(this);
        }
        mapManager.onCreateView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than called, so the first ask runs right after onResume returns.
        handler.post(updateStatusRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops only a queued ask. One already running still finishes, and its reply is ignored by
        // the isResumed check.
        handler.removeCallbacks(updateStatusRunnable);
    }

    private void updateStatus() {
        // Needs an account stored under "account"; its email and password go into every ask.
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        CurrentStatusRequest request = new CurrentStatusRequest();
        request.setEmail(account.getEmail());
        request.setPassword(account.getPassword());
        new AsyncTask<Void, Void, CurrentStatusResponse>() {
            @Override
            protected CurrentStatusResponse doInBackground(Void... voids) {
                try {
                    // Any exception becomes null, which showStatus shows as service unavailable
                    // while polling goes on.
                    return TaxifoneServiceClientFactory.create().currentStatus(request);
                } catch (Exception e) {
                    Log.e(TAG, "erro ao consultar a corrida", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CurrentStatusResponse response) {
                // A reply that arrives after the screen was left is dropped and asks no more.
                if (!isResumed()) {
                    return;
                }
                showStatus(response);
                // Only one ask stays queued, even when cancel asked in between.
                handler.removeCallbacks(updateStatusRunnable);
                handler.postDelayed(updateStatusRunnable, STATUS_INTERVAL_MS);
            }
        }.execute();
    }

    private void showStatus(CurrentStatusResponse response) {
        // A failed ask changes only the text; the button, the markers and code keep the last good
        // state.
        if (response == null) {
            statusTextView.setText(R.string.msg_service_unavailable);
            return;
        }
        // The server reports no ride. The text shows its error, or the no_current_ride string when
        // the error is null, and the button and markers are hidden.
        if (!response.isStatusSuccess()) {
            code = null;
            statusTextView.setText(LangUtil.valueOrElse(response.getError(), getString(R.string.no_current_ride)));
            cancelButton.setVisibility(View.GONE);
            mapManager.hidePassenger();
            mapManager.hideTaxi();
            return;
        }
        code = response.getCode();
        statusTextView.setText(response.getStatusText());
        cancelButton.setVisibility(View.VISIBLE);
        if (response.isOnBoard()) {
            mapManager.hidePassenger();
        } else {
            // The passenger marker follows the reported position only until the passenger is on
            // board.
            mapManager.showPassenger(new LatLng(response.getPassengerLat(), response.getPassengerLng()));
        }
        mapManager.showTaxi(new LatLng(response.getTaxiLat(), response.getTaxiLng()), response.getHeading());
        // The native manager hides the passenger for good once the destination is shown.
        if (response.isOnBoard() && response.getDestinationLat() != null) {
            mapManager.showDestination(new LatLng(response.getDestinationLat(), response.getDestinationLng()));
        }
        // Called after every marker change, so the view covers what was just drawn.
        mapManager.fitContent();
    }

    private void confirmCancel() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(R.string.cancel_ride_confirmation)
                .setPositiveButton(R.string.yes, (dialog, which) -> cancelRide())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void cancelRide() {
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        TaxiCancelRequest request = new TaxiCancelRequest();
        request.setEmail(account.getEmail());
        request.setPassword(account.getPassword());
        // Null when no successful reply has come yet, and sent as it is.
        request.setCode(code);
        TaxifoneServiceClientFactory.create().cancel(request, new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                TaxiCancelResponse response = (TaxiCancelResponse) result;
                if (response != null && response.isStatusSuccess()) {
                    Toast.makeText(getActivity(), R.string.ride_cancelled, Toast.LENGTH_SHORT).show();
                    // Asks again at once, so the screen reflects the cancel without waiting for
                    // the next tick.
                    updateStatus();
                } else {
                    AppUtils.showSimpleDialog(getActivity(), getString(R.string.attention), response == null
                            ? getString(R.string.msg_service_unavailable) : response.getError(), getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is not shown; the dialog always gives the generic
                // unavailable text.
                AppUtils.showSimpleDialog(getActivity(), getString(R.string.attention),
                        getString(R.string.msg_service_unavailable), getString(R.string.ok));
            }
        });
    }
}
