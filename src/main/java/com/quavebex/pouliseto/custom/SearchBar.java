/*
 * Drives a collapsible listing-search panel and also uploads listing view counts. openSearchMenu
 * toggles the panel, builds a chain of category spinners from the given category up to the root,
 * and wires the search and gear buttons. The gear reveals the spinners, a sort spinner and a
 * two-column grid of specification inputs, which setupTechnicalSpecificationLayout rebuilds
 * whenever the chosen category changes. Each search action runs SearchForListings, which reads the
 * text, the deepest chosen category, the filled specifications and the sort choice, requests
 * listings and opens the results screen when any come back. The spinner list, the specification
 * adapter and the flags setupLayout, justAddSpinner and finishWithCreateView are shared state that
 * removeSearchMenu and the hide path of openSearchMenu reset.
 */
package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.ListingsSearchResultsActivity;
import com.quavebex.pouliseto.adapters.SpecificationsAdapter;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.SearchClass;
import com.quavebex.pouliseto.objects.SortingSpecification;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;
import com.quavebex.pouliseto.objects.ViewCounter;
import com.quavebex.pouliseto.objects.ViewCounters;
import com.quavebex.pouliseto.rest.RestResponse;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBar {
    private static final String TAG = "SearchBar";
    private Context context;
    private DisplayMetrics metrics;
    /**
     * True while the gear section (category spinners, sort spinner, specification grid and search
     * button) is shown; the gear button flips it and every hide path clears it.
     */
    private boolean openGear = false;
    private RelativeLayout searchLayout;
    private LinearLayout mainLayout;
    private RecyclerView specificationsLayout;
    private Spinner sortspinner;
    private Button searchButton;
    private EditText searchText;
    private ImageButton gearButton, rightButton;
    private GridDividerDecoration gridDividerDecoration;

    /**
     * Child views are looked up only here, so later calls to openSearchMenu with another layout
     * still work with these views; with a null layout they stay null.
     */
    public SearchBar(PoulisetoActivity context, RelativeLayout layout) {
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        this.searchLayout = layout;
        if (layout != null) {
            mainLayout = layout.findViewById(R.id.mainlayout);
            specificationsLayout = layout.findViewById(R.id.specifications);
            gearButton = layout.findViewById(R.id.gearbutton);
            rightButton = layout.findViewById(R.id.rightbutton);
            searchText = layout.findViewById(R.id.searchtext);
            // The editor action listener set in openSearchMenu ignores the action id, so any
            // editor action starts a search.
            searchText.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
            sortspinner = layout.findViewById(R.id.mainspinner);
            searchButton = layout.findViewById(R.id.search_button1);
        }
    }

    /**
     * Set true only when openSearchMenu shows a GONE panel; every hide path sets it false again.
     */
    private boolean searchIsOpen = false;

    public boolean isSearchOpen() {
        return searchIsOpen;
    }

    /**
     * Hides and resets the whole panel: a fresh empty adapter replaces the specification values so
     * a later search sends none, every category spinner is removed, and setupLayout is cleared so
     * the next opening rebuilds the chain. Does nothing when the panel is already GONE.
     */
    public void removeSearchMenu() {
        if (searchLayout == null) return;
        if (searchLayout.getVisibility() != View.GONE) {
            specificationsAdapter = new SpecificationsAdapter(context, new ArrayList<>());
            mainLayout.clearFocus();
            specificationsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            removeAllSpinners();
            setupLayout = false;
            searchText.setText("");
            searchButton.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            searchIsOpen = false;
            openGear = false;
            gearButton.setImageResource(R.drawable.gear_to_open);
        }
    }

    /**
     * Places the panel on the right half of a tablet screen, minus one dp rounded. Example:
     * widthPixels 1600 and density 2 give 800 - (int) 2.5 = 798, so the panel is 798 px wide with
     * a 798 px left margin.
     */
    private void setupTabletSearchArea(RelativeLayout layout) {
        int width = metrics.widthPixels / 2;
        width -= (int) (1.0f * metrics.density + 0.5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(width, 0, 0, 0);
        layout.setLayoutParams(params);
    }

    /**
     * Holds the specification inputs whose values SearchForListings reads; replaced by an empty
     * adapter on hide and by a filled one when a category with specifications is chosen.
     */
    private SpecificationsAdapter specificationsAdapter;

    /**
     * Works as a toggle: a GONE panel is shown with the gear section collapsed and the spinner
     * chain built for categories, while a visible one is hidden and reset much like
     * removeSearchMenu. The listeners are attached again on every call, replacing the earlier
     * ones.
     */
    public void openSearchMenu(final Categories categories, RelativeLayout layout) {
        this.searchLayout = layout;
        if (searchLayout == null) {
            return;
        }
        if (Utilities.isTablet(context)) {
            setupTabletSearchArea(searchLayout);
        }
        if (searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            searchIsOpen = true;
        } else {
            specificationsAdapter = new SpecificationsAdapter(context, new ArrayList<>());
            mainLayout.clearFocus();
            specificationsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchIsOpen = false;
            for (int i = spinners.size() - 1; i >= 0; i--) {
                // Each spinner sits inside its own inflated custom_spinner view, so that parent
                // view is what leaves mainLayout.
                View view = (View) spinners.get(i).getParent();
                mainLayout.removeView(view);
            }
            spinners = Collections.synchronizedList(new ArrayList<Spinner>());
            setupLayout = false;
            searchText.setText("");


            searchButton.setVisibility(View.GONE);
            openGear = false;
            gearButton.setImageResource(R.drawable.gear_to_open);
        }
        // If building the spinner chain throws, the panel is closed again instead of staying half
        // built.
        if (searchIsOpen) {
            try {
                setupSearchLayout(categories);
            } catch (Exception ee) {
                removeSearchMenu();
                return;
            }
        }

        // The search button, the editor action and the right button all hide the keyboard and
        // start a new SearchForListings over the same shared state.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                new SearchForListings(context).execute();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                new SearchForListings(context).execute();
                return true;
            }
        });

        gearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGear = !openGear;
                if (openGear) {//show
                    searchButton.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.VISIBLE);
                    gearButton.setImageResource(R.drawable.gear_to_close2x);
                    // Rebuilds the sort options and specification inputs for the item chosen in
                    // the deepest spinner, which may be its "All" entry.
                    if (spinners.size() > 0) {
                        Spinner spinner = spinners.get(spinners.size() - 1);
                        ArrayAdapter<Categories> categoriesArrayAdapter = ((ArrayAdapter<Categories>) spinner.getAdapter());
                        Categories cat = categoriesArrayAdapter.getItem(spinner.getSelectedItemPosition());
                        setupTechnicalSpecificationLayout(cat);
                    }
                    specificationsLayout.setVisibility(View.VISIBLE);
                } else {//hide
                    searchButton.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    specificationsLayout.setVisibility(View.GONE);
                    gearButton.setImageResource(R.drawable.gear_to_open);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                new SearchForListings(context).execute();
            }
        });
    }

    /**
     * Reads the panel on the UI thread in onPreExecute, sends the request in doInBackground and
     * handles the result in onPostExecute; searchParameters, cat and gps carry the state between
     * these steps.
     */
    private class SearchForListings extends AsyncTask<Void, Void, RestResponse> {

        private SearchClass searchParameters;
        private Categories cat;
        private Context context;
        /**
         * Cleared only when location sorting is chosen and no last known location exists.
         */
        private boolean gps = true;

        public SearchForListings(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            ((PoulisetoActivity) context).showProgressDialog();
            try {
                searchParameters = new SearchClass();
                // Earlier results are emptied before the new search starts, so none linger if it
                // fails.
                PoulisetoData.getInstance().setSearchListings(new ArrayList<>());
                searchParameters.setInput(searchText.getText().toString());
                // cat ends as the deepest chosen category above the first "All" entry. Example:
                // spinners showing Vehicles, Cars, All give Cars; a first spinner on All leaves
                // the root.
                cat = PoulisetoData.getInstance().getRootCategory();
                for (Spinner sp : spinners) {
                    // The "All" entries built in addNewSpinner carry the R.string.all name, so
                    // they are recognised by name here.
                    if (((Categories) sp.getSelectedItem()).getName().equals(context.getResources().getString(R.string.all))) {
                        break;
                    }
                    cat = ((Categories) sp.getSelectedItem());
                }
                if (specificationsAdapter != null) {
                    List<SpecificationWithListValue> specs = new ArrayList<>(specificationsAdapter.getValues());
                    List<SpecificationWithListValue> specsToDrop = new ArrayList<>();
                    // specsToDrop collects entries to drop: those with no value, and the two price
                    // bounds, which go into dedicated fields. Whatever remains is sent as
                    // technical specs.
                    for (SpecificationWithListValue spec : specs) {
                        if (spec.getSelectedValue() == null) {
                            specsToDrop.add(spec);
                        } else if (spec.getSelectedValue().equals("")) {
                            specsToDrop.add(spec);
                        } else if (spec.getId().equals("price_from")) {
                            searchParameters.setPriceFrom(spec.getSelectedValue());
                            specsToDrop.add(spec);
                        } else if (spec.getId().equals("price_to")) {
                            searchParameters.setPriceTo(spec.getSelectedValue());
                            specsToDrop.add(spec);
                        }
                    }
                    specs.removeAll(specsToDrop);
                    Log.e(TAG, specificationsAdapter.getItemCount() + "");
                    searchParameters.setTechnicalSpecs(specs);
                    // The id "-1" is the "Select" placeholder that
                    // setupTechnicalSpecificationLayout puts first, so it sets no sorting.
                    SortingSpecification searchSortingSpecification = (SortingSpecification) sortspinner.getSelectedItem();
                    if (searchSortingSpecification != null) {
                        if (!searchSortingSpecification.getId().equals("-1")) {
                            searchParameters.setSortBy(searchSortingSpecification.getId());
                            // SORT_BY_LOCATION needs the last known location. Without one, gps becomes
                            // false and doInBackground sends no request.
                            if (searchParameters.getSortBy().equals(SearchClass.SORT_BY_LOCATION)) {
                                Location location = FusedLocationAccess.getInstance((PoulisetoActivity) context).getLastKnownLocation();
                                if (location != null) searchParameters.setLocation(location);
                                else {
                                    ((PoulisetoActivity) context).showMessageDialog(R.string.gps_error);
                                    gps = false;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

        @Override
        protected RestResponse doInBackground(Void... voids) {
            try {
                if (gps) {
                    RestResponse response;
                    // The root category searches across all listings; any other category uses its
                    // id in the path. searchParameters builds the final URL from the base given.
                    if (cat.isRootCategory()) {
                        response = RestServices.getInstance().get(searchParameters.constructUrl("https://www.marketplace.example/api/v4/listings"), RestResponse.class);
                    } else {
                        response = RestServices.getInstance().get(searchParameters.constructUrl("https://www.marketplace.example/api/v4/categories/" + cat.getId() + "/listings"), RestResponse.class);
                    }
                    return response;
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
            // Reached when gps is false or the request threw.
            return null;
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            ((PoulisetoActivity) context).dismissProgressDialog();
            try {
                // A null response makes this line throw, which lands in the catch below and shows
                // the unknown-error toast.
                if (response.listings.size() > 0) {
                    removeSearchMenu();
                    // Results are handed to the results screen through the PoulisetoData
                    // singleton, not through the intent, and the panel is closed first.
                    PoulisetoData.getInstance().setSearchListings(response.listings);
                    Intent intent = new Intent(context, ListingsSearchResultsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.no_results_found, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes setupSearchLayout build the spinner chain once per opening; both hide paths clear it.
     */
    private boolean setupLayout = false;
    /**
     * Category spinners from the root downwards: spinner i+1 lists "All" followed by the
     * subcategories of the item chosen in spinner i.
     */
    private List<Spinner> spinners = Collections.synchronizedList(new ArrayList<Spinner>());

    private void removeSpinnerView(Spinner sp) {
        View view = (View) sp.getParent();
        mainLayout.removeView(view);
    }

    private void removeAllSpinners() {
        removeAllSpinnersAfterSpinner(null, null);
    }

    /**
     * Removes every spinner below spinner, or all of them when spinner is null, then rebuilds the
     * specifications for category when both arguments are given. Example: spinners A, B, C, D with
     * spinner B give index 1, so C and D are removed.
     */
    private void removeAllSpinnersAfterSpinner(Categories category, Spinner spinner) {
        int index = -1;
        if (spinner != null) {
            index = spinners.indexOf(spinner);
        }
        // With a null spinner the index stays -1 and the sublist starts at 0, covering the whole
        // list.
        List<Spinner> spinnersAfter = spinners.subList(index + 1, spinners.size());
        for (Spinner sp : spinnersAfter) {
            removeSpinnerView(sp);
        }
        spinners.removeAll(spinnersAfter);
        if (spinner != null && category != null) {
            setupTechnicalSpecificationLayout(category);
        }
    }

    /**
     * Selects newCategory in the deepest spinner so far, matching by id after looking it up by id
     * in its parent category; an empty list or an id with no match changes nothing.
     */
    private void selectCategoryInSpinner(List<Spinner> spinners, Categories newCategory) {
        if (spinners.size() > 0) {
            // During setup addNewSpinner calls this before appending the new spinner, so the
            // selection lands in the parent spinner that lists newCategory.
            Spinner spinner = spinners.get(spinners.size() - 1);
            newCategory = newCategory.parentCategory.getCategoryById(newCategory.getId());
            ArrayAdapter<Categories> categoriesArrayAdapter = ((ArrayAdapter<Categories>) spinner.getAdapter());
            for (int i = 0; i < categoriesArrayAdapter.getCount(); i++) {
                Categories category = categoriesArrayAdapter.getItem(i);
                if (category.getId().equals(newCategory.getId())) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * 0 normally; 1 after a spinner is added or while an adapter is being swapped; 2 right after a
     * swap, so the next position-0 callback is taken as coming from the new adapter, not from the
     * user.
     */
    private int justAddSpinner = 0;
    /**
     * Counts selection callbacks still expected from the programmatic setup in setupSearchLayout;
     * while it is positive, onItemSelected only decrements it and changes nothing.
     */
    private int finishWithCreateView = 0;


    /**
     * Appends a spinner listing "All" followed by the subcategories of category; a category
     * without subcategories gets no spinner.
     */
    private void addNewSpinner(Categories category) {
        if (!category.hasSubCategories()) {
            // A leaf category at the end of the setup path still consumes one pending callback and
            // is selected in its parent spinner.
            if (finishWithCreateView > 0) {
                finishWithCreateView--;
                selectCategoryInSpinner(spinners, category);
            }
            return;
        }
        justAddSpinner = 1;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_spinner, null);
        mainLayout.addView(view);
        final List<Categories> categories = new ArrayList<>();
        // "All" stays at position 0, so position 0 always means no narrower choice at this level.
        categories.add(category.generateMinus2IdCategory(context.getString(R.string.all)));
        categories.addAll(category.getSubcategories());
        ArrayAdapter<Categories> categoriesArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_adapter, categories);
        final Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(categoriesArrayAdapter);
        if (finishWithCreateView > 0) {
            selectCategoryInSpinner(spinners, category);
        }
        spinners.add(spinner);
        // Only the first spinner, for the root, keeps the label from the layout.
        if (!category.isRootCategory()) {
            TextView textView = view.findViewById(R.id.editText);
            textView.setText(R.string.subcategory);
        }
        final Categories parentCat = category;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Programmatic selections made during setup are absorbed here without trimming or
                // rebuilding anything.
                if (finishWithCreateView > 0) {
                    finishWithCreateView--;
                } else {

                    if (justAddSpinner != 2) {
                        justAddSpinner = 0;
                    }
                    // Choosing "All" by hand removes the spinners below this one, and the
                    // specifications follow the category this spinner's "All" stands for.
                    if (position == 0) {
                        if (justAddSpinner == 1) {
                            justAddSpinner = 0;
                        } else if (justAddSpinner == 2) {
                            justAddSpinner = 0;
                        } else {
                            // After an adapter swap this spinner lists the choice of the spinner
                            // above it, no longer parentCat.
                            int ind = spinners.indexOf(spinner);
                            removeAllSpinnersAfterSpinner(ind > 0 ? (Categories) spinners.get(ind - 1).getSelectedItem() : parentCat, spinner);
                        }
                    } else if (spinners.size() > 0) {
                        int ind = spinners.indexOf(spinner); // index of the spinner whose selection changed
                        int lastIndex = spinners.size() - 1;
                        // Example: spinners Root, Vehicles, Cars with a change in Cars take this
                        // branch, in Vehicles the next one, and in Root the last one.
                        if (ind == lastIndex) {
                            ArrayAdapter<Categories> categoriesArrayAdapter1 = ((ArrayAdapter<Categories>) spinners.get(lastIndex).getAdapter());
                            // A chosen category with subcategories gets a new spinner below; the
                            // specifications are rebuilt either way.
                            addNewSpinner(categoriesArrayAdapter1.getItem(position));
                            setupTechnicalSpecificationLayout(categoriesArrayAdapter1.getItem(position));
                        } else if (ind == lastIndex - 1) {
                            final List<Categories> categories1 = new ArrayList<>();
                            Categories parentC = (Categories) adapterView.getItemAtPosition(position);
                            categories1.add(parentC.generateMinus2IdCategory(context.getString(R.string.all)));
                            categories1.addAll(parentC.getSubcategories());
                            // Setting 1 and then 2 around setAdapter marks the swap so the first
                            // position-0 callback from the new adapter is absorbed.
                            justAddSpinner = 1;
                            ArrayAdapter<Categories> categoriesArrayAdapter1 = new ArrayAdapter<>(context, R.layout.spinner_adapter, categories1);
                            spinners.get(lastIndex).setAdapter(categoriesArrayAdapter1);
                            justAddSpinner = 2;
                            categoriesArrayAdapter1.notifyDataSetChanged();
                            setupTechnicalSpecificationLayout(parentC);
                        } else {
                            // For a change higher up, the spinner just below gets the new list and
                            // every spinner below that is removed, which also rebuilds the
                            // specifications for parentC.
                            final List<Categories> categories1 = new ArrayList<>();
                            Categories parentC = (Categories) adapterView.getItemAtPosition(position);
                            categories1.add(parentC.generateMinus2IdCategory(context.getString(R.string.all)));
                            categories1.addAll(parentC.getSubcategories());
                            justAddSpinner = 1;
                            ArrayAdapter<Categories> categoriesArrayAdapter1 = new ArrayAdapter<>(context, R.layout.spinner_adapter, categories1);
                            spinners.get(ind + 1).setAdapter(categoriesArrayAdapter1);
                            justAddSpinner = 2;
                            categoriesArrayAdapter1.notifyDataSetChanged();
                            removeAllSpinnersAfterSpinner(parentC, spinners.get(ind + 1));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Flattens each specification into the entries generateSearchSpecifications returns for it,
     * keeping the input order.
     */
    private List<SpecificationWithListValue> transformToSimpleTechnicalSpecifications(List<SpecificationWithListValue> specs) {
        List<SpecificationWithListValue> newSpecs = new ArrayList<>();
        for (SpecificationWithListValue spec : specs) {
            newSpecs.addAll((spec.generateSearchSpecifications()));
        }
        return newSpecs;
    }

    /**
     * Rebuilds the sort spinner and the two-column specification grid for categories; the sort
     * spinner always starts with the "Select" placeholder of id "-1".
     */
    private void setupTechnicalSpecificationLayout(Categories categories) {
        List<SortingSpecification> specifications = new ArrayList<>();
        SortingSpecification notSelected = new SortingSpecification();
        notSelected.setId("-1");
        notSelected.setName(context.getString(R.string.select));
        specifications.add(notSelected);
        for (SortingSpecification searchspecs : categories.getSearchSortingSpecifications()) {
            specifications.add(searchspecs);
        }
        ArrayAdapter<SortingSpecification> sortingSpecificationArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_adapter, specifications);
        sortspinner.setAdapter(sortingSpecificationArrayAdapter);
        sortspinner.setEnabled(true);

        specificationsLayout.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setMeasurementCacheEnabled(false);
        specificationsLayout.setLayoutManager(layoutManager);
        specificationsLayout.setNestedScrollingEnabled(false);

        // Removing the previous decoration before adding a new one keeps dividers from stacking on
        // each rebuild; the first call has none to remove, and any error is only logged.
        try {
            specificationsLayout.removeItemDecoration(gridDividerDecoration);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        gridDividerDecoration = new GridDividerDecoration(context);
        specificationsLayout.addItemDecoration(gridDividerDecoration);

        // Inputs are ordered price first, then range specifications, then list specifications.
        List<SpecificationWithListValue> frontSpecs = new ArrayList<>();
        List<SpecificationWithListValue> searchPriceSpecifications = transformToSimpleTechnicalSpecifications(categories.getSearchPriceSpecification());
        frontSpecs.addAll(searchPriceSpecifications);
        List<SpecificationWithListValue> minMaxSpecifications = transformToSimpleTechnicalSpecifications(categories.getSpecificationsWithRangeValues());
        frontSpecs.addAll(minMaxSpecifications);
        List<SpecificationWithListValue> nonMinMaxSpecifications = transformToSimpleTechnicalSpecifications(categories.getSpecificationsWithListValues());
        frontSpecs.addAll(nonMinMaxSpecifications);
        // With no specifications the previous adapter stays on the grid and in
        // specificationsAdapter.
        if (frontSpecs.size() > 0) {
            specificationsAdapter = new SpecificationsAdapter(context, frontSpecs);
            Log.i(TAG, "specificationsAdapter " + specificationsAdapter.getItemCount());
            specificationsLayout.setAdapter(specificationsAdapter);
        }
    }

    /**
     * Builds the spinner chain once per opening, from the root down to categories, preselecting
     * each step of the path; a null categories builds nothing.
     */
    private void setupSearchLayout(Categories categories) {
        if (setupLayout) return;
        if (categories == null) return;

        spinners = Collections.synchronizedList(new ArrayList<Spinner>());
        setupLayout = true;
        if (categories.isRootCategory()) {
            addNewSpinner(categories);
            // Set after the spinner is added so that one initial selection callback is absorbed.
            finishWithCreateView = 1;
        } else {
            List<Categories> cats = new ArrayList<>();
            // Example: Cars under Vehicles under the root gives cats Cars, Vehicles, root and a
            // count of 3; the loop below then adds spinners root first, each selecting the next
            // step of the path.
            while (!categories.isRootCategory()) {
                cats.add(categories);
                categories = categories.parentCategory;
                finishWithCreateView++;
            }
            cats.add(PoulisetoData.getInstance().getRootCategory());
            finishWithCreateView++;
            for (int i = cats.size() - 1; i >= 0; i--) {
                addNewSpinner(cats.get(i));
            }
        }
    }

    /**
     * Events waiting for sentReport; it replaces the list with an empty one each time it runs.
     */
    private List<ViewCounter> viewcounters = new ArrayList<>();
    private ViewCounters view_counters = new ViewCounters();

    /**
     * Merges pending events that isEqualToViewCounter reports as equal into the first such entry,
     * empties the pending list, wraps the merged list and uploads it when it is not empty.
     */
    private void sentReport() {
        List<ViewCounter> viewCounters = new ArrayList<>();
        for (ViewCounter vc : viewcounters) {
            boolean pass = false;
            for (ViewCounter viewCounter : viewCounters) {
                if (viewCounter.isEqualToViewCounter(vc)) {
                    viewCounter.mergeCounterWith(vc);
                    pass = true;
                    break;
                }
            }
            if (!pass) {
                viewCounters.add(vc);
            }
        }
        viewcounters = new ArrayList<>();
        view_counters = view_counters.viewCountersWithArray(viewCounters);
        android.util.Log.e("view_counters", new Gson().toJson(view_counters));
        if (view_counters.view_counters.size() > 0) {
            new UpdateCountsOfListing().execute(view_counters);
        }

    }

    public void addEvent(ViewCounter viewCounter) {
        viewcounters.add(viewCounter);
        // The list was just appended to, so this check passes on every call and each event is
        // reported at once.
        if (viewcounters.size() > 0) {
            sentReport();
        }
    }

    /**
     * Sends one batch of view counters with a PUT; the response is not used.
     */
    private class UpdateCountsOfListing extends AsyncTask<ViewCounters, Void, RestResponse> {

        @Override
        protected RestResponse doInBackground(ViewCounters... counters) {
            // Sends the batch handed to execute, not the field, which a later report replaces.
            return RestServices.getInstance().put("https://www.marketplace.example/api/v4/listings/view_counters", counters[0], RestResponse.class);
        }

        @Override
        protected void onPostExecute(RestResponse restResponse) {
            super.onPostExecute(restResponse);
        }
    }

}
