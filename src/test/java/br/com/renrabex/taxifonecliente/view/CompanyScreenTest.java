/*
 * Drives the call screen's company flow against the stub server. A signed-in account picks the
 * company option, and the company screen is built from the intent the call screen started. Its
 * result is then fed back so the call screen's company description can be checked. The first test
 * checks which layouts show as the spinner moves between companies, and that the chosen company
 * and the typed extras come back joined by commas. The second test rewrites the stored account's
 * company list to a single entry and checks that no screen starts and that the description is
 * filled in directly.
 */
package br.com.renrabex.taxifonecliente.view;

import static br.com.renrabex.taxifonecliente.view.CallTaxiFragmentTest.PAULISTA;
import static br.com.renrabex.taxifonecliente.view.CallTaxiFragmentTest.callScreen;
import static br.com.renrabex.taxifonecliente.view.CallTaxiFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.databinding.NewCallTaxiCompanyActivityBinding;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.NewCallTaxiCompanyActivity;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest extends StubServerTest {

    /**
     * Idling the main looper runs whatever the selection posted, such as the item-selected
     * callback, so the visibility changes are in place before the caller asserts.
     */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSecondCompanysChoicesComeBackToTheCallScreen() {
        signIn("carlos@example.com", "empresa1");
        CallTaxiActivity call = callScreen(PAULISTA);
        call.findViewById(R.id.radioCompany).performClick();
        // The radio click must have started the company screen. Its intent builds that screen and
        // is reused later, because receiveResult needs the same intent to find the request it
        // answers.
        Intent intent = shadowOf(call).getNextStartedActivity();
        NewCallTaxiCompanyActivity company = Robolectric.buildActivity(NewCallTaxiCompanyActivity.class, intent).setup().get();
        NewCallTaxiCompanyActivityBinding screen = company.getBinding();

        // Position 1 is a company with a first level but no second level, and with a list for its
        // first extra field.
        choose(screen.companySpinner, 1);
        assertEquals(View.VISIBLE, screen.level1Layout.getVisibility());
        assertEquals(View.GONE, screen.level2Layout.getVisibility());
        assertEquals(View.VISIBLE, screen.extra1Spinner.getVisibility());
        assertEquals(View.VISIBLE, screen.extra2EditText.getVisibility());

        // Beta Ltda has no levels, units or cost centres, and its extra fields have no lists
        choose(screen.companySpinner, 2);
        assertEquals(View.GONE, screen.level1Layout.getVisibility());
        assertEquals(View.GONE, screen.unitLayout.getVisibility());
        assertEquals(View.GONE, screen.costCenterLayout.getVisibility());
        assertEquals(View.GONE, screen.extra1Spinner.getVisibility());
        screen.extra1EditText.setText("4521");
        screen.extra2EditText.setText("Reunião");
        screen.okButton.performClick();
        // The company screen's result code and intent are handed to the call screen by hand, as if
        // that screen had finished.
        shadowOf(call).receiveResult(intent, shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        assertEquals("Beta Ltda, 4521, Reunião", text(call, R.id.companyDescriptionTextView));
    }

    @Test
    public void aSingleCompanyWithNothingToChooseSkipsTheScreen() {
        signIn("carlos@example.com", "empresa1");
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        // Replaces the companies serialised in the stored account with one that has only an id and
        // a name, so nothing is left to choose. It must be saved back before the call screen is
        // opened.
        account.setEmpresasSerializadas("[{\"id\": \"3\", \"name\": \"Gama\"}]");
        PreferencesUtils.setObject("account", account);
        CallTaxiActivity call = callScreen(PAULISTA);
        call.findViewById(R.id.radioCompany).performClick();
        // Null means the radio click started no activity at all.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertEquals("Gama", text(call, R.id.companyDescriptionTextView));
    }
}
