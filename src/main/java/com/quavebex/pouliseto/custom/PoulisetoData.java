/*
 * Holds app-wide session and cache state in one lazily created instance: the logged-in user,
 * session id, phone confirmation flag, listing lists, category selections, payment responses and
 * stored cards. Screens read and write it through getInstance. logout clears the user-related
 * part, while resetInstance drops the whole instance so the next getInstance builds a fresh one.
 * Payment responses and credit cards are guarded by one static lock; the other fields are plain
 * unsynchronized fields. The root category is static, so it outlives resetInstance.
 */
package com.quavebex.pouliseto.custom;

import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.quavebex.pouliseto.activities.SecondStepNewListingActivity;
import com.quavebex.pouliseto.library.BlockingHashMap;
import com.quavebex.pouliseto.library.BooleanBlockingHashMap;
import com.quavebex.pouliseto.objects.AllCats;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.FacebookUser;
import com.quavebex.pouliseto.objects.Iban;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.User;
import com.quavebex.pouliseto.rest.newapi.PaymentMethod;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.rest.newapi.everypay.EveryPayCard;

import java.util.ArrayList;
import java.util.List;

public class PoulisetoData {
    private static final String TAG = "PoulisetoData";

    private static PoulisetoData data = null;
    public int justopen = 0;

    private DisplayMetrics displayMetrics;

    /**
     * Only clears the static reference; code still holding the old instance keeps using it, and
     * rootCategory, being static, is not reset.
     */
    public static void resetInstance() {

        data = null;
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the constructor
     * starts with empty listing lists and an empty AllCats.
     */
    public static synchronized PoulisetoData getInstance() {
        if (data == null)
            data = new PoulisetoData();

        return data;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Static, so it is shared by every instance, including one discarded by resetInstance and its
     * replacement.
     */
    private final static Object lock = new Object();
    private List<PaymentsResponse> paymentsResponses;

    public List<PaymentsResponse> getPaymentsResponses() {
        synchronized (lock) {
            if (paymentsResponses == null)
                paymentsResponses = new ArrayList<>();
            return paymentsResponses;
        }
    }

    /**
     * Copies into the existing list instead of replacing it, so a list returned earlier by
     * getPaymentsResponses sees the new contents. A null argument makes addAll throw after clear
     * has run, leaving the list empty.
     */
    public void setPaymentsResponses(List<PaymentsResponse> responses) {
        synchronized (lock) {
            if (paymentsResponses == null)
                paymentsResponses = new ArrayList<>();

            paymentsResponses.clear();
            paymentsResponses.addAll(responses);
        }
    }

    //Gets categories --> Categories Object
    private static Categories rootCategory = new Categories();
    private Categories activeParentCategory;
    private Categories lastLevelCategorySelection;

    private String sessionId = "";

    public Iban iban;

    //Favorite Listings - List
    private List<Listing> favoriteListing;
    //My Listings - List
    private List<Listing> myOwnListings;

    //Search listings
    private List<Listing> searchListings;
    //Logged in User
    private User currentLoginUser;
    private boolean ConfirmedPhone;

    public Listing newListing;

    //All categories
    private AllCats allCats;
    public Categories currentsubcategory;
    public boolean hasUserConnected = false;
    public String openNotificationListing = "";
    public String openNotificationCategory = "";
    public long lastTimeTakeCategories = 0;
    private ArrayList<EveryPayCard> creditCards;

    public FacebookUser fbuser;
    public SecondStepNewListingActivity secondStepNewListingActivity;

    //Facebook User
    public FacebookUser facebookUser;

    private PoulisetoData() {
        sessionId = "";
        allCats = new AllCats();
        favoriteListing = new ArrayList<>();
        myOwnListings = new ArrayList<>();
        searchListings = new ArrayList<>();
    }

    public BlockingHashMap<String, AsyncTask> asyncTaskMap = new BlockingHashMap<>();
    public BooleanBlockingHashMap<String> asyncTaskPermissionMap = new BooleanBlockingHashMap<>();

    public Categories getRootCategory() {
        return rootCategory;
    }

    /**
     * Writes the static field, so the value is shared across instances and survives resetInstance.
     */
    public void setRootCategory(Categories rootCategory) {
        PoulisetoData.rootCategory = rootCategory;
    }

    public List<Listing> getSearchListings() {
        return searchListings;
    }

    public void setSearchListings(List<Listing> searchListings) {
        this.searchListings = searchListings;
    }


    public User getCurrentLoginUser() {
        return currentLoginUser;
    }

    public void setCurrentLoginUser(User currentLoginUser) {
        this.currentLoginUser = currentLoginUser;
    }

    /**
     * Assigns new empty lists instead of clearing the old ones, so lists already handed out keep
     * their items; search listings, categories, cards and payment responses are left as they are.
     */
    public void logout() {
        hasUserConnected = false;
        setSessionID("");
        setConfirmedPhone(false);
        setCurrentLoginUser(null);
        setMyOwnListings(new ArrayList<Listing>());
        setFavoriteListing(new ArrayList<Listing>());
        facebookUser = new FacebookUser();
    }


    public AllCats getAllCats() {
        return allCats;
    }

    public void setAllCats(AllCats allCats) {
        this.allCats = allCats;
    }

    public Categories getActiveParentCat() {
        return activeParentCategory;
    }

    public void setActiveParentCat(Categories category) {
        this.activeParentCategory = category;
    }

    public Categories getLastLevelCategorySelection() {
        return lastLevelCategorySelection;
    }

    public void setLastLevelCategorySelection(Categories cat) {
        this.lastLevelCategorySelection = cat;
    }

    public String getSessionID() {
        return sessionId;
    }

    public void setSessionID(String id) {
        this.sessionId = id;
    }

    public boolean getConfirmedPhone() {
        return ConfirmedPhone;
    }

    public void setConfirmedPhone(boolean status) {
        this.ConfirmedPhone = status;
    }


    public List<Listing> getFavoriteListing() {

        return favoriteListing;
    }


    public void setFavoriteListing(List<Listing> favoriteListing) {
        this.favoriteListing = favoriteListing;

    }

    public List<Listing> getMyOwnListings() {

        return myOwnListings;
    }

    public void setMyOwnListings(List<Listing> listing) {
        this.myOwnListings = listing;
    }

    /**
     * The card list is created lazily, so it is null before the first add and again after
     * clearCreditCards.
     */
    public void addCreditCard(EveryPayCard card) {
        synchronized (lock) {
            if (creditCards == null)
                creditCards = new ArrayList<>();

            creditCards.add(card);
        }
    }

    public int getCreditCardsSize() {
        synchronized (lock) {
            return creditCards == null ? 0 : creditCards.size();
        }
    }

    /**
     * Returns the live list, or null when no card has been added; use getCreditCardsSize or
     * getCreditCardPaymentMethods where null is unwanted.
     */
    public List<EveryPayCard> getCreditCards() {
        synchronized (lock) {
            return creditCards;
        }
    }

    /**
     * Clearing before dropping the reference also empties any list a caller got from
     * getCreditCards.
     */
    public void clearCreditCards() {
        synchronized (lock) {
            if (creditCards != null) {
                creditCards.clear();
                creditCards = null;
            }
        }
    }

    /**
     * Builds a new list with one PaymentMethod per stored card, in insertion order; with no cards
     * it returns an empty list, never null.
     */
    public List<PaymentMethod> getCreditCardPaymentMethods() {
        synchronized (lock) {
            List<PaymentMethod> paymentMethods = new ArrayList<>();
            if (creditCards != null)
                for (EveryPayCard card : creditCards)
                    paymentMethods.add(new PaymentMethod(card));
            return paymentMethods;
        }
    }
}
