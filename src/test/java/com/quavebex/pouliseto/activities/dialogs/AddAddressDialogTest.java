/*
 * Tests the dialog that adds, edits and deletes a user address. Place predictions and details come
 * from the stub store, and coordinates from a Robolectric shadow of Geocoder whose static result
 * list each test sets before saving. Every outcome is confirmed through the message screen the
 * dialog starts for a result, which answerMessage reads and answers with OK. An existing address
 * is opened by copying the store's record into a UserAddress through Gson and passing it via
 * MapData; launched without it, the dialog is in add mode.
 */
package com.quavebex.pouliseto.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.quavebex.pouliseto.AppHarness;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Config(shadows = AddAddressDialogTest.HostGeocoder.class)
public class AddAddressDialogTest extends AppHarness {

    /**
     * The host's geocoder. Robolectric's own shadow answers only the listener form; the blocking
     * getFromLocationName the app calls would wait for a location service that never answers.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        public static final List<Address> found = new ArrayList<>();
        /**
         * The last name looked up, so a test can check the query the dialog built.
         */
        static String query;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            query = locationName;
            // A copy is returned, so changes the dialog makes to the list don't reach found.
            return new ArrayList<>(found);
        }
    }

    @Before
    public void geocoderFindsOnePlace() {
        found(37.9761, 23.7322);
    }

    public static void found(double latitude, double longitude) {
        HostGeocoder.found.clear();
        // One address with only its coordinates set, in a Greek locale.
        Address address = new Address(new Locale("el"));
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        HostGeocoder.found.add(address);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message dialog the screen opened, answered with OK; returns its text. */
    private static String answerMessage(Activity activity) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // Only a message screen, recognised by its request code, is accepted here.
        assertEquals(PoulisetoActivity.REQUEST_MESSAGE_DIALOG, dialog.requestCode);
        // Answering OK lets the dialog go on as if the user closed the message.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        return dialog.intent.getStringExtra("message");
    }

    private AddAddressDialog openEditor(Store.Address address) {
        // Serialising and parsing turns the store record into a UserAddress through fields of the
        // same names.
        UserAddress userAddress = new Gson().fromJson(new Gson().toJson(address), UserAddress.class);
        // MapData keeps the object; the intent carries what put returns.
        Intent intent = new Intent().putExtra("address", MapData.getInstance().put(userAddress));
        return launch(AddAddressDialog.class, intent);
    }

    @Test
    public void addsAnAddressPickedFromPlacePredictionsAndGeocoded() {
        loginAs("giorgos@mail.example");
        AddAddressDialog dialog = launch(AddAddressDialog.class);
        assertEquals(dialog.getString(R.string.add_address_title), text(dialog, R.id.dialogTitle));

        // Picking the first prediction makes the dialog fetch its place details, which fill the
        // full address and postal code.
        predictions(dialog, "Τσιμισκή").performItemClick(0);
        settle();
        AutoCompleteTextView full = dialog.findViewById(R.id.addressFullEditText);
        assertEquals("Τσιμισκή 20, Θεσσαλονίκη, Ελλάδα", full.getText().toString());
        assertEquals("54624", text(dialog, R.id.addressPostalEditText));

        type(dialog, R.id.addressNameEditText, "Γραφείο");
        type(dialog, R.id.addressCommentsEditText, "2ος όροφος");
        click(dialog, R.id.button2);
        settle();

        assertEquals(dialog.getString(R.string.address_added_successfully), answerMessage(dialog));
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The geocoder is asked with street, postal code and city joined by commas, so the stored
        // coordinates are those set in found.
        assertEquals("Τσιμισκή 20, 54624, " + text(dialog, R.id.addressCityEditText), HostGeocoder.query);
        List<Store.Address> addresses = store().userByEmail("giorgos@mail.example").addresses;
        // The new address is the last in the user's list.
        Store.Address added = addresses.get(addresses.size() - 1);
        assertEquals("Γραφείο", added.name);
        assertEquals("Τσιμισκή 20", added.full_address);
        assertEquals("2ος όροφος", added.comments);
        // Coordinates are stored as text.
        assertEquals("37.9761", added.latitude);
        assertEquals("23.7322", added.longitude);
    }

    /** Types into the address field and opens its drop-down of place predictions. */
    private ListPopupWindow predictions(AddAddressDialog dialog, String typed) {
        AutoCompleteTextView full = dialog.findViewById(R.id.addressFullEditText);
        full.requestFocus();
        full.setText(typed);
        // Predictions arrive asynchronously; the wait ends once the adapter holds at least one.
        waitFor(() -> full.getAdapter().getCount() > 0);
        // The view opens its drop-down itself only in a focused window, which Robolectric's is not.
        full.showDropDown();
        settle();
        // The popup is read from the view's private field so a test can pick an item as a tap
        // would.
        return ReflectionHelpers.getField(full, "mPopup");
    }

    @Test
    public void aPlaceWhoseDetailsAreNotFoundLeavesTheFieldsAsTheyWere() {
        loginAs("giorgos@mail.example");
        AddAddressDialog dialog = launch(AddAddressDialog.class);
        ListPopupWindow dropDown = predictions(dialog, "Τσιμισκή");
        // By the time the prediction is picked, the details service no longer knows its place.
        List<Store.Place> places = new ArrayList<>(store().places);
        store().places.clear();
        dropDown.performItemClick(0);
        settle();
        // The places go back once the pick has been handled.
        store().places.addAll(places);
        // The postal code stays empty because no details filled it.
        assertEquals("", text(dialog, R.id.addressPostalEditText));
    }

    @Test
    public void editsAndDeletesAnAddress() {
        loginAs("maria@mail.example");
        Store.Address home = store().userByEmail("maria@mail.example").addresses.get(0);

        AddAddressDialog editor = openEditor(home);
        assertEquals(editor.getString(R.string.edit_address_title), text(editor, R.id.dialogTitle));
        assertEquals("Τσιμισκή 20", text(editor, R.id.addressFullEditText));
        type(editor, R.id.addressNameEditText, "Σπίτι μου");
        click(editor, R.id.button2);
        settle();
        assertEquals(editor.getString(R.string.address_added_successfully), answerMessage(editor));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Store.Address edited = store().userByEmail("maria@mail.example").addresses.get(0);
        // The edit keeps the address id and changes only the name.
        assertEquals(home.id, edited.id);
        assertEquals("Σπίτι μου", edited.name);

        AddAddressDialog deleter = openEditor(edited);
        // In edit mode the first button is labelled delete.
        assertEquals(deleter.getString(R.string.delete), text(deleter, R.id.button1));
        click(deleter, R.id.button1);
        settle();
        assertEquals(deleter.getString(R.string.address_removed_successfully), answerMessage(deleter));
        assertTrue(deleter.isFinishing());
        // This user had only this address, so the list is empty after deleting it.
        assertTrue(store().userByEmail("maria@mail.example").addresses.isEmpty());
    }

    @Test
    public void refusesAnEmptyOrUnknownAddressAndShowsServerErrors() {
        loginAs("nikos@mail.example");
        int before = store().userByEmail("nikos@mail.example").addresses.size();
        AddAddressDialog dialog = launch(AddAddressDialog.class);

        // Nothing typed: refused with address_problem.
        click(dialog, R.id.button2);
        assertEquals(dialog.getString(R.string.address_problem), answerMessage(dialog));

        type(dialog, R.id.addressFullEditText, "Οδός που δεν υπάρχει 1");
        // With the geocoder finding nothing, a typed address is refused the same way and nothing
        // is stored.
        HostGeocoder.found.clear();
        click(dialog, R.id.button2);
        settle();
        assertEquals(dialog.getString(R.string.address_problem), answerMessage(dialog));
        assertEquals(before, store().userByEmail("nikos@mail.example").addresses.size());

        found(38.2466, 21.7346);
        // With the geocoder finding Patras, a field of only spaces is sent on, and the server's
        // refusal text is what appears.
        type(dialog, R.id.addressFullEditText, "   ");
        click(dialog, R.id.button2);
        settle();
        assertEquals("Συμπληρώστε τη διεύθυνση.", answerMessage(dialog));
        assertFalse(dialog.isFinishing());
        assertEquals(before, store().userByEmail("nikos@mail.example").addresses.size());
    }
}
