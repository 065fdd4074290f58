/*
 * Starts screens from the activity it is given; it opens the call status screen with an explicit
 * intent.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.content.Intent;

import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;

public class ApplicationNavigator {

    private final Activity activity;

    public ApplicationNavigator(Activity activity) {
        this.activity = activity;
    }

    public void showCallStatusScreen() {
        activity.startActivity(new Intent(activity, CallStatusActivity.class));
    }
}
