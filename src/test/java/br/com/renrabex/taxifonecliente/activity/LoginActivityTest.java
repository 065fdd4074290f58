/*
 * Checks the sign-in screen against the stub server: a good e-mail and password store the config
 * and open the map, empty fields or a refused password sign nobody in, and a stored account with a
 * config skips the form.
 */
package br.com.renrabex.taxifonecliente.activity;

import static br.com.renrabex.taxifonecliente.StubServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubServerTest {

    @Test
    public void signsInAndOpensTheMapWithTheConfigStored() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("segredo1");
        activity.findViewById(R.id.loginButton).performClick();

        // Sign-in goes through the stub server, so the map intent is waited for instead of read at
        // once.
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Preferences.getConfigResponse());
        // Sedan as the first car type shows that the stored config is the one the server sent
        // back.
        assertEquals("Sedan", Preferences.getConfigResponse().getCarTypeList().get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedPasswordOrAnEmptyFieldSignsNobodyIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.emailEditText);
        EditText password = activity.findViewById(R.id.passwordEditText);
        // With both fields empty only the e-mail error is checked. The password error is checked
        // after the e-mail is filled in.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.required_field), email.getError().toString());

        email.setText("ana@example.com");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.required_field), password.getError().toString());

        password.setText("errada");
        activity.findViewById(R.id.loginButton).performClick();
        // The refusal comes back from the server, so the dialog is waited for.
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("E-mail ou senha inválidos.", shadowOf(dialog).getMessage().toString());
        // A refused sign-in stores nothing under the key that storeAccountAndConfig writes, and
        // starts no screen.
        assertNull(PreferencesUtils.getObject("account", LoginRequest.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withAnAccountAndAConfigStoredItGoesStraightToTheMap() {
        // signIn from StubServerTest stores the signed-in state. Building the screen alone then
        // starts the map, with no click.
        signIn("ana@example.com", "segredo1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
