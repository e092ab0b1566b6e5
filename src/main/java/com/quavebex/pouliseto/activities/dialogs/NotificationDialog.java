/*
 * Lets the user create, edit or delete a saved search notification by choosing a category from
 * three cascading spinners and filling in price and specification filters. onCreate picks add or
 * edit mode from the cached notification and builds the spinners through one of the two
 * setupSpinners overloads. Each category choice calls setSpecifications, which rebuilds the two
 * specification grids and, in edit mode, prefills them from the stored notification. On save, the
 * grid values are validated and split into price, list-valued and ranged capabilities, then sent
 * by one of the AsyncTasks. On success the notification cache is cleared and the dialog finishes
 * with a result code.
 */
package com.quavebex.pouliseto.activities.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.adapters.SpecificationsAdapter;
import com.quavebex.pouliseto.custom.GridDividerDecoration;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Notification;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.rest.PostNewNotification;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class NotificationDialog extends PoulisetoDialogActivity {
    private static final String TAG = "NotificationDialog";

    /**
     * Result codes given to setResult just before finish, one for each successful server
     * operation, so the calling screen can tell whether a notification was added, deleted or
     * replaced.
     */
    public static final int NOTIFICATION_ADDED = 55;
    public static final int NOTIFICATION_DELETED = 56;
    public static final int NOTIFICATION_REPLACED = 57;

    /**
     * spinner1 lists main categories, spinner2 their subcategories and spinner3 the next level
     * down; adapter, adapter2 and adapter3 back them in that order.
     */
    public Spinner spinner1,spinner2,spinner3;
    public ArrayAdapter<Categories> adapter,adapter2,adapter3;
    /**
     * Replaced in onCreate by the root category; its subcategories fill spinner1, and save reads
     * spinner positions against these lists.
     */
    public Categories maincategory = new Categories();
     /**
      * Backs adapter2; index 0 is always a placeholder whose id is "-2" (nothing chosen) or "-3"
      * (the chosen category has no further level).
      */
     public ArrayList<Categories> secondcategories = new ArrayList<>();
     /**
      * Backs adapter3 and follows the same placeholder rule when it is not empty; the spinner3
      * listeners index it by position.
      */
     public ArrayList<Categories> thirdcategories = new ArrayList<>();
     // counts the selection events fired while the edit spinners are set up, so they are ignored
     private int setupview = 0;
     /**
      * True only when the intent carried an id and the cache returned a notification for it.
      */
     private boolean isEdit = false;
    private Notification notification;

     /**
      * Id of the notification being edited; it stays null in add mode, so the Notification built
      * on save has a null id there.
      */
     private String notid;
     /**
      * specificationsAdapter holds the price and ranged fields for recyclerView1,
      * specificationsAdapter2 the list-valued fields for recyclerView2; both stay null until
      * setSpecifications first builds them.
      */
     public SpecificationsAdapter specificationsAdapter,specificationsAdapter2;
     /**
      * Kept as fields so each RecyclerView gets its divider only once, however often
      * setSpecifications runs.
      */
     private GridDividerDecoration gridDividerDecoration1;
     private GridDividerDecoration gridDividerDecoration2;
     public RecyclerView recyclerView1,recyclerView2;
     public TextView subcategory;
    public Button addnewnotifications;
    public Button deletebutton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_notification);
        enableCloseButton();

        // Edit mode depends on this lookup: with no extra, or an id that is no longer cached, the
        // dialog opens in add mode.
        String notificationId = getIntent().getStringExtra("notification_id");
        if (notificationId != null) {
            notification = PoulisetoCacheData.getInstance().getNotification(notificationId);
        }
        isEdit = notification != null;

        TextView dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(isEdit ? R.string.edit_notification_title : R.string.add_notification_title);

        // Must run before setupSpinners, because both overloads fill spinner1 from maincategory's
        // subcategories.
        maincategory = PoulisetoData.getInstance().getRootCategory();

        // Edit mode builds the spinners preselected on the stored category; add mode builds them
        // from the first main category.
        if (isEdit) {
            notid = notification.getId();
            try {
                Utilities.sendToGoogleAnalytics("view/edit notification",
                        "view/edit notification","view/edit notification",
                        this);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
            setupSpinners(notification);
        } else {
            try {
                Utilities.sendToGoogleAnalytics("add notification",
                        "add notification","add notification",
                        this);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
            setupSpinners();
        }

        deletebutton = findViewById(R.id.button1);

        RelativeLayout relativeLayoutDelete = findViewById(R.id.relativeLayoutDelete);
        LinearLayout bottomLinearLayout = findViewById(R.id.bottomLinearLayout);

        addnewnotifications = findViewById(R.id.button2);

        // The delete block shows only when editing, and the weight sum is set so the bottom
        // buttons share the row (two parts) or the single save button fills it (one part).
        if (isEdit) {
            relativeLayoutDelete.setVisibility(View.VISIBLE);
            bottomLinearLayout.setWeightSum(2f);
        } else {
            relativeLayoutDelete.setVisibility(View.GONE);
            bottomLinearLayout.setWeightSum(1f);
        }

        // The delete button can only be pressed in edit mode, where notification is non-null.
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteNotification(notification).execute();
            }
        });

        addnewnotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the current values of grid 1 (price and ranged fields); grid 2 is read
                // further down.
                List<SpecificationWithListValue> listofspecs = specificationsAdapter.getValues();
                List<SpecificationWithListValue> selectedSpecs = new ArrayList<>();

                String pricefrom = "";
                String priceto = "";
                // selectedSpecs collects the specs left out of range pairing: every empty spec
                // plus the two filled price specs. For example, price_from "10", weight_from "5"
                // and an empty weight_to give pricefrom "10" and leave only weight_from outside
                // selectedSpecs.
                for (SpecificationWithListValue spec : listofspecs) {
                    if (!spec.getSelectedValue().equals("")) {
                        if (spec.getId().equals("price_from")) {
                            pricefrom = spec.getSelectedValue();
                            selectedSpecs.add(spec);
                        }
                        if (spec.getId().equals("price_to")) {
                            priceto = spec.getSelectedValue();
                            selectedSpecs.add(spec);
                        }
                    } else {
                        selectedSpecs.add(spec);
                    }
                }

                // A "-2" placeholder in spinner3 means a subcategory is still required, so the
                // save stops here.
                Categories categoryforlisting = (Categories) spinner3.getSelectedItem();
                if (categoryforlisting == null || categoryforlisting.getId().equals("-2")) {
                    Toast.makeText(getApplicationContext(), R.string.you_have_to_select_one_subcategory, Toast.LENGTH_LONG).show();
                    return;
                }

                // Both prices are required and must parse as non-negative floats: "" and "-5" are
                // rejected by the checks, while "abc" throws and reaches the catch, which shows
                // the same message.
                try {
                    if (pricefrom.length() == 0 || Float.parseFloat(pricefrom) < 0 ||
                            priceto.length() == 0 || Float.parseFloat(priceto) < 0) {
                        Toast.makeText(getApplicationContext(), R.string.values_range_is_not_valid, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.values_range_is_not_valid, Toast.LENGTH_LONG).show();
                    return;
                }

                // "-3" marks a second-level category that has no subcategories, so the
                // notification is filed under spinner2's choice.
                if (categoryforlisting.getId().equals("-3")) {
                    categoryforlisting = (Categories) spinner2.getSelectedItem();
                }

                // Each save click builds a new Notification and replaces the field; in edit mode
                // notid keeps the server id.
                notification = new Notification();
                notification.setId(notid);
                notification.setPriceTo(priceto);
                notification.setPriceFrom(pricefrom);
                notification.setCategoryId(categoryforlisting.getId());
                notification.setCapabilities(new ArrayList<SpecificationWithListValue>());
                notification.setCapabilitiesRanged(new ArrayList<SpecificationWithListValue>());

                // Every list-valued field with a non-null selection becomes a plain capability.
                if (specificationsAdapter2 != null) {
                    for (int i = 0; i < specificationsAdapter2.getItemCount(); i++) {
                        SpecificationWithListValue spec = specificationsAdapter2.getItem(i);
                        if (spec.getSelectedValue() != null) {
                            notification.getCapabilities().add(spec);
                        }
                    }
                }

                // Filled _from and _to specs that are not price specs are collected separately so
                // they can be paired by ranged id.
                List<SpecificationWithListValue> rangedSpecs = new ArrayList<>();
                List<SpecificationWithListValue> fromSpecs = new ArrayList<>();
                for (int i = 0; i < listofspecs.size(); i++) {
                    SpecificationWithListValue spec = listofspecs.get(i);
                    if (!selectedSpecs.contains(spec) && spec.getId().endsWith("_from")) {
                        fromSpecs.add(spec);
                    }
                }

                List<SpecificationWithListValue> toSpecs = new ArrayList<>();
                for (int i = 0; i < listofspecs.size(); i++) {
                    SpecificationWithListValue spec = listofspecs.get(i);
                    if (!selectedSpecs.contains(spec) && spec.getId().endsWith("_to")) {
                        toSpecs.add(spec);
                    }
                }

                // Each from spec is paired with the to spec of the same ranged id, or with null
                // when none was filled; with weight_from "5" and an empty weight_to the pair is
                // (weight_from, null).
                for (SpecificationWithListValue spec : fromSpecs) {
                    SpecificationWithListValue toSpec = getSpecificationByRangedId(toSpecs, spec.getRangedId());
                    rangedSpecs.add(new SpecificationWithListValue(spec, toSpec));
                }

                // To specs whose from partner was empty have not been paired above, so they are
                // added here with a null from side.
                for (SpecificationWithListValue spec : toSpecs) {
                    SpecificationWithListValue fromSpec = getSpecificationByRangedId(fromSpecs, spec.getRangedId());
                    if (fromSpec == null) {
                        rangedSpecs.add(new SpecificationWithListValue(null, spec));
                    }
                }
                notification.addCapabilitiesRanged(rangedSpecs);

                // Edit mode replaces the existing notification with PUT; add mode creates it with
                // POST.
                if (isEdit) {
                    new ReplaceNotification(notification).execute();
                } else {
                    new AddNewNotification(notification).execute();
                }
            }
        });

    }

     /**
      * Linear search returning the first spec in the list whose ranged id matches, or null if none
      * does.
      */
     private SpecificationWithListValue getSpecificationByRangedId(List<SpecificationWithListValue> specs, String rangedId) {
         for (SpecificationWithListValue spec : specs) {
             if (spec.getRangedId().equals(rangedId)) {
                 return spec;
             }
         }
         return null;
     }

     /**
      * Posts a new notification; the request body is built in the constructor on the UI thread,
      * and only the network call runs in the background.
      */
     private class AddNewNotification extends AsyncTask<Void, Void, RestResponse> {

         private PostNewNotification postNewNotification;

         public AddNewNotification(Notification notification) {
             postNewNotification = new PostNewNotification(notification);
         }

         @Override
         protected void onPreExecute() {
             showProgressDialog();
         }

         @Override
         protected RestResponse doInBackground(Void... params) {
             return RestServices.getInstance().post("https://www.listings.example/api/v4/user/notifications", postNewNotification, RestResponse.class);
         }

         /**
          * A null response throws on response.error and falls into the catch, which shows the send
          * error toast instead of a dialog.
          */
         @Override
         protected void onPostExecute(RestResponse response) {
             try {
                 dismissProgressDialog();
                 if (response.error != null) {
                     showMessageDialog(response.error.getErrorMessage());
                 } else {
                     // The cached notifications are cleared so the calling screen fetches them
                     // again instead of showing stale data.
                     PoulisetoCacheData.getInstance().clearNotifications();
                     showMessageDialog(response.message, new GenericDialog.OnClickListener() {
                         @Override
                         public void onClick() {
                             setResult(NOTIFICATION_ADDED);
                             finish();
                         }
                     });
                 }
             } catch (Exception ex) {
                 Log.e(TAG, ex);
                 Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
             }
         }
     }

     /**
      * Replaces the notification whose id is placed in the request path, sending the full rebuilt
      * body with PUT.
      */
     private class ReplaceNotification extends AsyncTask<Void, Void, RestResponse> {

         private PostNewNotification postNewNotification;
         private String notificationId;

         public ReplaceNotification(Notification notification) {
             postNewNotification = new PostNewNotification(notification);
             notificationId = notification.getId();
         }

         @Override
         protected void onPreExecute() {
             showProgressDialog();
         }

         @Override
         protected RestResponse doInBackground(Void... params) {
             return RestServices.getInstance().put("https://www.listings.example/api/v4/user/notifications/" + notificationId, postNewNotification, RestResponse.class);
         }

         @Override
         protected void onPostExecute(RestResponse response) {
             try {
                 dismissProgressDialog();
                 if (response.error != null) {
                     showMessageDialog(response.error.getErrorMessage());
                 } else {
                     PoulisetoCacheData.getInstance().clearNotifications();
                     showMessageDialog(response.message, new GenericDialog.OnClickListener() {
                         @Override
                         public void onClick() {
                             setResult(NOTIFICATION_REPLACED);
                             finish();
                         }
                     });
                 }
             } catch (Exception ex) {
                 Log.e(TAG, ex);
                 Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
             }
         }
     }

     /**
      * Deletes the notification by id; only the id is captured, so nothing else in the
      * notification is read.
      */
     private class DeleteNotification extends AsyncTask<Void, Void, RestResponse> {

         private String notificationId;

         public DeleteNotification(Notification notification) {
             notificationId = notification.getId();
         }

         @Override
         protected void onPreExecute() {
             showProgressDialog();
         }

         @Override
         protected RestResponse doInBackground(Void... params) {
             return RestServices.getInstance().delete("https://www.listings.example/api/v4/user/notifications/" + notificationId, RestResponse.class);
         }

         @Override
         protected void onPostExecute(RestResponse response) {
             try {
                 dismissProgressDialog();
                 if (response.error != null) {
                     showMessageDialog(response.error.getErrorMessage());
                 } else {
                     PoulisetoCacheData.getInstance().clearNotifications();
                     showMessageDialog(response.message, new GenericDialog.OnClickListener() {
                         @Override
                         public void onClick() {
                             setResult(NOTIFICATION_DELETED);
                             finish();
                         }
                     });
                 }
             } catch (Exception ex) {
                 Log.e(TAG, ex);
                 Toast.makeText(getApplicationContext(), R.string.connection_error_send, Toast.LENGTH_LONG).show();
             }
         }
     }

     /**
      * Builds the three spinners preselected on the category stored in not and installs listeners
      * that rebuild the lower levels on change. The setupview counter makes the listeners ignore
      * the selection events caused by this setup.
      */
     private void setupSpinners(Notification not){
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        subcategory = (TextView) findViewById(R.id.textsubcategory);
        int thirdSelection = 0;

        spinner3.setVisibility(View.VISIBLE);
        subcategory.setVisibility(View.VISIBLE);

        thirdcategories = new ArrayList<Categories>();
        // The stored category id must exist in the category tree; forsearch is used below without
        // a null check.
        Categories forsearch = PoulisetoData.getInstance().getRootCategory().getCategoryById(not.getCategoryId());
        Categories forsearch2 = forsearch;
        int level = 0;

        // level counts steps up the tree until the parent is the root or null. For a category
        // under a main category under the root, the loop runs once, so level is 1; one level
        // deeper it is 2.
        while(forsearch2.parentCategory!= null && !forsearch2.parentCategory.isRootCategory()){
            level = level + 1;
            forsearch2 = forsearch2.parentCategory;
        }



        // A level 1 category has no third level, so spinner3 gets only a "-3" placeholder and is
        // hidden, and the stored category's specs are shown directly.
        if (level == 1){
            Categories select_item = new Categories();
            select_item.setName(getString(R.string.select));
            select_item.setId("-3");
            thirdcategories.add(select_item);
            spinner3.setVisibility(View.GONE);
            subcategory.setVisibility(View.GONE);
            setSpecifications(forsearch);
        }else{
            Categories select_item = new Categories();
            select_item.setName(getString(R.string.select));
            select_item.setId("-2");
            thirdcategories.add(select_item);
            // Index 0 holds the placeholder, so positions of real subcategories start at 1. With
            // siblings [X, Y, Z] and Y stored, thirdSelection is 2. If the id is not found,
            // thirdSelection stays 0 and the placeholder is selected.
            int count = 1;
            for (Categories c : forsearch.parentCategory.getSubcategories()){
                thirdcategories.add(c);
                if (c.getId().equals(forsearch.getId())){
                    thirdSelection = count;
                }
                count = count + 1;
            }
            // Shows the specs of the selected sibling; if the stored id was not found this is the
            // placeholder at index 0.
            setSpecifications(thirdcategories.get(thirdSelection));
        }

        adapter3 = new ArrayAdapter<>(this, R.layout.spinner_adapter,thirdcategories);
        spinner3.setAdapter(adapter3);

        // Level 1 starts setupview at 1, so the listeners swallow one fewer setup event than at
        // deeper levels.
        if (level == 1) {
            spinner3.setVisibility(View.GONE);
            subcategory.setVisibility(View.GONE);
            secondcategories = new ArrayList<Categories>();
            Categories select_item = new Categories();
            select_item.setName(getString(R.string.select));
            select_item.setId("-3");
            secondcategories.add(select_item);
            setupview = setupview + 1;
        }else{
            secondcategories = new ArrayList<Categories>();
            Categories select_item = new Categories();
            select_item.setName(getString(R.string.select));
            select_item.setId("-2");
            secondcategories.add(select_item);
            // Moving forsearch up one level lets the loop below treat it as the second-level
            // choice in both cases.
            forsearch = forsearch.parentCategory;
        }

        spinner3.setSelection(thirdSelection);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first events are absorbed while setupview is below 3; after that, the
                // placeholder at position 0 leaves the grids as they are.
                if (setupview < 3) {
                    setupview = setupview + 1;
                }else if (position != 0) {
                    setSpecifications(thirdcategories.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions start at 1 because index 0 of secondcategories is the placeholder added above.
        int location = 1;
        int secondSelection = 0;
        for (Categories c : forsearch.parentCategory.getSubcategories()){
            secondcategories.add(c);
            if (c.getId().equals(forsearch.getId())){
                secondSelection = location;
            }
            location = location + 1;

        }

        adapter2 = new ArrayAdapter<Categories>(this,R.layout.spinner_adapter,secondcategories);

        spinner2.setAdapter(adapter2);
        spinner2.setSelection(secondSelection);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (setupview < 3){
                    setupview = setupview + 1;
                }else{
                    // Position 0 is the placeholder, so the third level is emptied and hidden and
                    // the grids are not rebuilt.
                    if (position == 0){
                        spinner3.setVisibility(View.GONE);
                        subcategory.setVisibility(View.GONE);
                        thirdcategories = new ArrayList<Categories>();
                        adapter3 = new ArrayAdapter<Categories>(getApplicationContext(),R.layout.spinner_adapter,thirdcategories);
                        spinner3.setAdapter(adapter3);
                    }else if (secondcategories.get(position).getSubcategories().size() == 0){
                        thirdcategories = new ArrayList<Categories>();
                        Categories c = new Categories();
                        c.setName(getString(R.string.select));
                        c.setId("-3");
                        thirdcategories.add(c);
                        adapter3 = new ArrayAdapter<Categories>(getApplicationContext(),R.layout.spinner_adapter,thirdcategories);
                        spinner3.setAdapter(adapter3);
                        spinner3.setVisibility(View.GONE);
                        subcategory.setVisibility(View.GONE);
                        setSpecifications(secondcategories.get(position));
                    }else {
                        thirdcategories = new ArrayList<Categories>();
                        Categories c = new Categories();
                        c.setName(getString(R.string.select));
                        c.setId("-2");
                        thirdcategories.add(c);
                        for(Categories cat : secondcategories.get(position).getSubcategories()){
                            thirdcategories.add(cat);
                        }
                        adapter3 = new ArrayAdapter<Categories>(getApplicationContext(),R.layout.spinner_adapter,thirdcategories);
                        spinner3.setAdapter(adapter3);
                        spinner3.setVisibility(View.VISIBLE);
                        subcategory.setVisibility(View.VISIBLE);
                        setSpecifications(secondcategories.get(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        adapter = new ArrayAdapter<Categories>(this,R.layout.spinner_adapter,maincategory.getSubcategories());
        spinner1.setAdapter(adapter);

        int location0 = 0;
        int mainSelection = 0;

        // spinner1 positions map straight onto maincategory's subcategories, with no placeholder,
        // so counting starts at 0.
        for (Categories c : maincategory.getSubcategories()){
            if (c.getId().equals(forsearch.mainCategory().getId())){
                mainSelection = location0;
            }
            location0 = location0 + 1;

        }

        spinner1.setSelection(mainSelection);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After setup, changing the main category resets both lower spinners, hides
                // spinner3 and shows the root category's specs.
                if (setupview < 3) {
                    setupview = setupview + 1;
                } else {
                    thirdcategories = new ArrayList<Categories>();
                    adapter3 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, thirdcategories);
                    spinner3.setAdapter(adapter3);
                    secondcategories = new ArrayList<Categories>();
                    Categories c = new Categories();
                    c.setName(getString(R.string.select));
                    c.setId("-2");
                    secondcategories.add(c);
                    // position indexes maincategory's subcategories directly, matching the list
                    // adapter shows in spinner1.
                    for (Categories cat : maincategory.getSubcategories().get(position).getSubcategories()) {
                        secondcategories.add(cat);
                    }
                    adapter2 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, secondcategories);
                    spinner2.setAdapter(adapter2);
                    spinner3.setVisibility(View.GONE);
                    subcategory.setVisibility(View.GONE);

                    setSpecifications(maincategory);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


     }

     /**
      * Builds the spinners for add mode with no preselection; every selection event, including the
      * first ones after layout, rebuilds the lower levels.
      */
     public void setupSpinners() {


         spinner3 = (Spinner) findViewById(R.id.spinner3);
         subcategory = (TextView) findViewById(R.id.textsubcategory);


         spinner1 = (Spinner) findViewById(R.id.spinner1);
         adapter = new ArrayAdapter<Categories>(this, R.layout.spinner_adapter, maincategory.getSubcategories());
         spinner1.setAdapter(adapter);

         // spinner2 is only assigned further down, so this listener depends on it being set before
         // the first selection event is delivered.
         spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 thirdcategories = new ArrayList<Categories>();
                 adapter3 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, thirdcategories);
                 spinner3.setAdapter(adapter3);

                 secondcategories = new ArrayList<Categories>();
                 Categories c = new Categories();
                 c.setName(getString(R.string.select));
                 c.setId("-2");
                 secondcategories.add(c);
                 for (Categories cat : maincategory.getSubcategories().get(position).getSubcategories()) {
                     secondcategories.add(cat);
                 }
                 adapter2 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, secondcategories);
                 spinner2.setAdapter(adapter2);
                 spinner3.setVisibility(View.GONE);
                 subcategory.setVisibility(View.GONE);

                 setSpecifications(maincategory);

             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });
         // spinner2 starts with the subcategories of the first main category, matching spinner1's
         // default position 0.
         Categories c = new Categories();
         c.setName(getString(R.string.select));
         c.setId("-2");
         secondcategories.add(c);
         for (Categories cat : maincategory.getSubcategories().get(0).getSubcategories()) {
             secondcategories.add(cat);
         }


         spinner2 = (Spinner) findViewById(R.id.spinner2);
         adapter2 = new ArrayAdapter<Categories>(this, R.layout.spinner_adapter, secondcategories);
         spinner2.setAdapter(adapter2);

         // Same three cases as the edit-mode spinner2 listener: placeholder, leaf category marked
         // "-3", or category with children needing a third pick.
         spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                 if (position == 0) {
                     spinner3.setVisibility(View.GONE);
                     subcategory.setVisibility(View.GONE);
                     thirdcategories = new ArrayList<Categories>();
                     adapter3 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, thirdcategories);
                     spinner3.setAdapter(adapter3);
                 } else if (secondcategories.get(position).getSubcategories().size() == 0) {
                     thirdcategories = new ArrayList<Categories>();
                     Categories c = new Categories();
                     c.setName(getString(R.string.select));
                     c.setId("-3");
                     thirdcategories.add(c);
                     adapter3 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, thirdcategories);
                     spinner3.setAdapter(adapter3);
                     spinner3.setVisibility(View.GONE);
                     subcategory.setVisibility(View.GONE);
                     setSpecifications(secondcategories.get(position));
                 } else {
                     thirdcategories = new ArrayList<Categories>();
                     Categories c = new Categories();
                     c.setName(getString(R.string.select));
                     c.setId("-2");
                     thirdcategories.add(c);
                     for (Categories cat : secondcategories.get(position).getSubcategories()) {
                         thirdcategories.add(cat);
                     }
                     adapter3 = new ArrayAdapter<Categories>(getApplicationContext(), R.layout.spinner_adapter, thirdcategories);
                     spinner3.setAdapter(adapter3);
                     spinner3.setVisibility(View.VISIBLE);
                     subcategory.setVisibility(View.VISIBLE);
                     setSpecifications(secondcategories.get(position));
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });

         // The placeholder at position 0 leaves the grids unchanged; any real third-level pick
         // shows that category's specs.
         spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 if (position != 0) {
                     setSpecifications(thirdcategories.get(position));
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });



     }

    /**
     * Expands each category spec into the fields shown in the grids, then in edit mode prefills
     * them from the stored notification. Callers get a new list, but the notification's values are
     * copied into the expanded specs.
     */
    public List<SpecificationWithListValue> technicalSpecificationsFromCategorySpecs(List<SpecificationWithListValue> specs) {
        List<SpecificationWithListValue> results = new ArrayList<>();

        for (SpecificationWithListValue spec : specs) {
            results.addAll(spec.generateSearchSpecifications());
        }

        if (isEdit) {
            for (SpecificationWithListValue spec : results) {
                // Specs without a value list are typed-in fields: the two price fields take the
                // stored prices, and the others are matched by name against the from or to side of
                // the stored ranged capabilities.
                if (spec.getValues() == null) {
                    switch (spec.getId()) {
                        case "price_from":
                            spec.setSelectedValue(notification.getPriceFrom());
                            break;
                        case "price_to":
                            spec.setSelectedValue(notification.getPriceTo());
                            break;
                        default:
                            // The first ranged capability whose from or to name matches wins;
                            // later matches are ignored.
                            for (int i = 0; i < notification.getCapabilitiesRanged().size(); i++) {
                                SpecificationWithListValue spec2 = notification.getCapabilitiesRanged().get(i);
                                if (spec.getId().endsWith("_from") && spec.getName().equals(spec2.getNameFrom())) {
                                    spec.setSelectedValue(spec2.getSelectedValueFrom());
                                    break;
                                } else if (spec.getId().endsWith("_to") && spec.getName().equals(spec2.getNameTo())) {
                                    spec.setSelectedValue(spec2.getSelectedValueTo());
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    // Specs with a value list take the selection of the first stored capability
                    // with the same id.
                    for (int i = 0; i < notification.getCapabilities().size(); i++) {
                        SpecificationWithListValue spec2 = notification.getCapabilities().get(i);
                        if (spec.getId().equals(spec2.getId())) {
                            spec.setSelectedValue(spec2.getSelectedValue());
                            break;
                        }
                    }
                }
            }
        }

        return results;
    }

     /**
      * Rebuilds both specification grids for category: grid 1 holds the root price fields plus the
      * category's ranged fields, grid 2 its list-valued fields. Each grid is hidden when it has
      * nothing to show.
      */
     public void setSpecifications(Categories category){
         // On the first call both adapters are null, so clear throws and the exception is only
         // logged.
         try {
             specificationsAdapter.clear();
             specificationsAdapter2.clear();
         }catch (Exception e){
             Log.e(TAG, e);
         }

         recyclerView1 = (RecyclerView)findViewById(R.id.specificationslayout);
         recyclerView1.setHasFixedSize(false);
         GridLayoutManager lLayout = new GridLayoutManager(this,2);
         lLayout.setMeasurementCacheEnabled(false);
         recyclerView1.setLayoutManager(lLayout);
         recyclerView1.setNestedScrollingEnabled(false);
         // addItemDecoration adds a new divider on every call, so it runs only while the stored
         // decoration is null.
         if (gridDividerDecoration1 == null) {
             gridDividerDecoration1 = new GridDividerDecoration(this);
             recyclerView1.addItemDecoration(gridDividerDecoration1);
         }

         List<SpecificationWithListValue> specs = new ArrayList<>();
         // The price fields come from the root category, so they appear whatever category is
         // chosen.
         List<SpecificationWithListValue> root = PoulisetoData.getInstance().getRootCategory().getPriceSpecification();
         specs.addAll(technicalSpecificationsFromCategorySpecs(root));
         specs.addAll(technicalSpecificationsFromCategorySpecs(category.getSpecificationsWithRangeValues()));
         if (specs.size() > 0) {
             specificationsAdapter = new SpecificationsAdapter(this, specs);
             recyclerView1.setAdapter( specificationsAdapter);
             recyclerView1.setVisibility(View.VISIBLE);
         }else{
             recyclerView1.setVisibility(View.GONE);
         }



         recyclerView2 = (RecyclerView)findViewById(R.id.specificationslayout2);
         recyclerView2.setHasFixedSize(false);
         GridLayoutManager lLayout2 = new GridLayoutManager(this,2);
         lLayout2.setMeasurementCacheEnabled(false);
         recyclerView2.setLayoutManager(lLayout2);
         if (gridDividerDecoration2 == null) {
             gridDividerDecoration2 = new GridDividerDecoration(this);
             recyclerView2.addItemDecoration(gridDividerDecoration2);
         }


         specs = new ArrayList<>();
         specs.addAll(technicalSpecificationsFromCategorySpecs(category.getSpecificationsWithListValues()));
         // With no list-valued fields the grid is hidden, and specificationsAdapter2 keeps the
         // earlier adapter, already cleared above, so save adds no capabilities from it.
         if (specs.size() > 0) {
             specificationsAdapter2 = new SpecificationsAdapter(this, specs);
             recyclerView2.setAdapter( specificationsAdapter2);
             recyclerView2.setVisibility(View.VISIBLE);
         }

         else{
             recyclerView2.setVisibility(View.GONE);
         }
     }
}
