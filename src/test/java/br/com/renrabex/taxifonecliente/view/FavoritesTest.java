/*
 * Tests saving a favourite address from the call screen and choosing it again on the map. Ticking
 * the call screen's box opens a name dialog. Clicking OK with a name stores the favourite in the
 * repository; with an empty name it shows a toast, unticks the box and stores nothing; unticking
 * after a save removes the favourite. The map's favourite button lists the stored favourites, and
 * choosing one moves the origin there. A favourite stored without a state code gets one from
 * reverse geocoding and keeps it.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends MapTest {

    /**
     * The map's "call" opens the call screen, whose favourite box is ticked; the name dialog shows.
     */
    private AlertDialog tickFavorite(CallTaxiActivity[] callScreen) {
        activity.findViewById(R.id.callTaxiButton).performClick();
        Intent intent = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        // The map is paused while the call screen is in front; the first test resumes it once it
        // has finished the call screen.
        mapScreen.pause();
        // Handed back through a one-element array because the method already returns the dialog
        // and the caller needs both.
        callScreen[0] = Robolectric.buildActivity(CallTaxiActivity.class, intent).setup().get();
        ((CheckBox) callScreen[0].findViewById(R.id.favoriteCheckBox)).setChecked(true);
        // Ticking the box is what opens the name dialog, so the latest dialog is that one.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the OK handler posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseFirstFavorite() {
        activity.findViewById(R.id.favoriteImageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the first favourite in the list the dialog shows.
        shadowOf(dialog).clickOnItem(0);
    }

    @Test
    public void aFavouriteSavedOnTheCallScreenIsChosenAsOriginOnTheMap() {
        GoogleMap map = showMap();
        CallTaxiActivity[] callScreen = new CallTaxiActivity[1];
        AlertDialog dialog = tickFavorite(callScreen);
        ((EditText) dialog.findViewById(R.id.favoriteNameEditText)).setText("Trabalho");
        clickOk(dialog);
        // A fresh repository reads back what the dialog stored. The postal code comes from the
        // origin the map handed to the call screen.
        TaxifoneAddress favorite = new FavoriteAddressRepository().listWithPreLoaded().get(0);
        assertEquals("Trabalho", favorite.getName());
        assertEquals("01305-000", favorite.getPostalCode());
        // The call screen is finished and the map resumed before the map is driven again.
        callScreen[0].finish();
        mapScreen.resume();

        // the origin moves to Avenida Paulista, then the favourite brings it back
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        // Moving the camera away first gives the origin another street, so the favourite's effect
        // shows when the title goes back to Rua Augusta.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5645, -46.6527), 17));
        waitFor(() -> originTitle.getText().toString().equals("Avenida Paulista, 1000"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteImageButton).getVisibility());
        chooseFirstFavorite();
        waitFor(() -> originTitle.getText().toString().equals("Rua Augusta, 500"));
    }

    @Test
    public void anEmptyNameSavesNothingAndUntickingRemovesTheFavourite() {
        showMap();
        CallTaxiActivity[] callScreen = new CallTaxiActivity[1];
        AlertDialog dialog = tickFavorite(callScreen);
        CheckBox favorite = callScreen[0].findViewById(R.id.favoriteCheckBox);
        // OK is clicked with the name field left empty.
        clickOk(dialog);
        assertEquals("O nome do endereço favorito é obrigatório.", ShadowToast.getTextOfLatestToast());
        assertFalse(favorite.isChecked());
        assertTrue(new FavoriteAddressRepository().listWithPreLoaded().isEmpty());

        // Ticking again opens a new dialog, so the latest dialog is fetched afresh.
        favorite.setChecked(true);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.favoriteNameEditText)).setText("Casa");
        clickOk(dialog);
        // Unticking after a successful save deletes the favourite, which leaves the repository
        // empty again.
        favorite.setChecked(false);
        assertTrue(new FavoriteAddressRepository().listWithPreLoaded().isEmpty());
    }

    @Test
    public void aFavouriteWithoutAStateGetsItFromReverseGeocodingAndKeepsIt() {
        TaxifoneAddress favorite = new TaxifoneAddress();
        favorite.setName("Academia");
        favorite.setStreet("Rua Barão de Jaguara");
        favorite.setNumber("900");
        favorite.setCity("Campinas");
        favorite.setLatitude(-22.9056);
        favorite.setLongitude(-47.0608);
        // Stored before the map opens and without a state code, so the code seen afterwards can
        // only come from reverse geocoding when the favourite is chosen.
        new FavoriteAddressRepository().addFavorite(favorite);
        showMap();
        chooseFirstFavorite();
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        waitFor(() -> originTitle.getText().toString().equals("Rua Barão de Jaguara, 900"));
        // Read back from storage, showing that the geocoded state was written into the stored
        // favourite.
        assertEquals("SP", new FavoriteAddressRepository().listWithPreLoaded().get(0).getStateCode());
    }
}
