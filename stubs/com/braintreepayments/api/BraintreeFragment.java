// Stand-in for the Braintree SDK: a headless fragment keeping the token and nonce listeners; no billing service.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Braintree SDK: a headless fragment holding the client token and the nonce
 * listeners (the host activity, when it implements PaymentMethodNonceCreatedListener). It talks
 * to no billing service.
 */
public class BraintreeFragment extends Fragment {

    static final String TAG = "com.braintreepayments.api.BraintreeFragment";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PaymentMethodNonceCreatedListener> nonceListeners = new ArrayList<>();
    private String authorization;
    /** The activity the fragment was made for, which opens the PayPal page. */
    FragmentActivity activity;

    /**
     * Adds the fragment to the activity (reusing the one already there).
     *
     * @throws IllegalArgumentException when the token is null or empty
     */
    public static BraintreeFragment newInstance(FragmentActivity activity, String authorization) {
        if (activity == null) throw new IllegalArgumentException("activity is null");
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new IllegalArgumentException("authorization (client token) is null or empty");
        }
        Fragment existing = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        BraintreeFragment fragment;
        if (existing instanceof BraintreeFragment) {
            fragment = (BraintreeFragment) existing;
        } else {
            fragment = new BraintreeFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG)
                    .commitAllowingStateLoss();
        }
        fragment.authorization = authorization;
        fragment.activity = activity;
        if (activity instanceof PaymentMethodNonceCreatedListener
                && !fragment.nonceListeners.contains(activity)) {
            fragment.nonceListeners.add((PaymentMethodNonceCreatedListener) activity);
        }
        return fragment;
    }

    String getAuthorization() {
        return authorization;
    }

    /** Hands the nonce to every listener from the main looper. */
    void postNonceCreated(PaymentMethodNonce nonce) {
        handler.post(() -> {
            for (PaymentMethodNonceCreatedListener listener : new ArrayList<>(nonceListeners)) {
                listener.onPaymentMethodNonceCreated(nonce);
            }
        });
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
