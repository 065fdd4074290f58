package br.com.renrabex.taxifonecliente.activity;

import static br.com.renrabex.taxifonecliente.StubServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubServerTest {

    @Test
    public void signsInAndOpensTheMapWithTheConfigStored() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("segredo1");
        activity.findViewById(R.id.loginButton).performClick();

        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Preferences.getConfigResponse());
        assertEquals("Sedan", Preferences.getConfigResponse().getCarTypeList().get(0));
        assertTrue(activity.isFinishing());
    }
}
