/*
 * Holds one listing as read from and written to JSON through Gson, along with client-side
 * transient state: a flag, a distance, a parsed date, cached thumbnails, a price tag and a color.
 * Raw server values stay as strings and are turned into booleans or numbers by helpers such as
 * containsUnits, isSold and getFloatPrice. Thumbnail URLs are built lazily from imageUrls on the
 * first indexed access and are dropped whenever imageUrls is replaced. The price tag and color are
 * looked up once from the category tree via categoryId and then cached. Identity, ordering and
 * hashing depend only on id.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.utilities.ImageUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Listing implements Serializable, Comparable<Listing>{
    private static final String TAG = "Listing";

	/**
	 * Transient fields are skipped by Java serialization and by Gson's default exclusion, so they
	 * are empty after deserialization and must be set or recomputed.
	 */
	public transient int flag = 1;

	public transient float distance;

	public transient Date lastUpdatedDate;
	@SerializedName("has_units")
	private String hasUnits;

    /**
     * True only for the exact string "1"; null, "0" and "true" all give false.
     */
    public boolean containsUnits() {
        return hasUnits != null && hasUnits.equals("1");
    }

    public String getHasUnits() {
        return hasUnits;
    }

    public void setHasUnits(String hasUnits) {
        this.hasUnits = hasUnits;
    }

    @SerializedName("address")
    private UserAddress userAddress;

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public boolean hasUserAddress() {
        return userAddress != null;
    }

	@Expose
	private String id;

	@Expose
	@SerializedName("publisher_phone_number")
	private String publisherPhoneNumber;

	@Expose
	@SerializedName("views_counter")
	private String viewsCounter;

	@Expose
	@SerializedName("technical_capabilities")
	private List<SpecificationWithListValue> technicalSpecifications;

	@Expose
	@SerializedName("last_updated")
	private String lastUpdated;

	@Expose
	@SerializedName("publisher_name")
	private String publisherName;

    @Expose
    @SerializedName("publisher_id")
    private String publisherId;

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

	@Expose
	@SerializedName("image_urls")
	private List<String> imageUrls = new ArrayList<String>();
	@Expose
	private String price;

    /**
     * A null price yields -1 as a sentinel, while non-numeric text such as "12,50" throws
     * NumberFormatException instead of being defaulted.
     */
    public float getFloatPrice() {
        return Float.parseFloat(price == null ? "-1" : price);
    }

	@SerializedName("category_id")
	@Expose
	private String categoryId;

	@Expose
	private String name;

	@Expose
	@SerializedName("description")
	private String listingDescription;

	@Expose
	@SerializedName("technical_capabilities_ranged")
	private List<SpecificationWithListValue> technicalSpecificationsRanged;
    public Listing() {
    }
    /**
     * Copies field by field and shallowly, so the lists, the address and the date are shared with
     * the source, and changing a list on the clone changes the original too. The cached priceTag
     * and color are copied along, so a clone whose categoryId is later changed keeps the old
     * values. Any new field must be added here or clones will lose it.
     */
    public Listing(Listing to_clone){
                this.flag = to_clone.flag;
                this.distance = to_clone.distance;
                this.lastUpdatedDate = to_clone.lastUpdatedDate;
                this.id = to_clone.id;
                this.publisherPhoneNumber = to_clone.publisherPhoneNumber;
                this.viewsCounter = to_clone.viewsCounter;
                this.technicalSpecifications = to_clone.technicalSpecifications;
                this.lastUpdated = to_clone.lastUpdated;
                this.publisherName = to_clone.publisherName;
                this.publisherId = to_clone.publisherId;
                this.imageUrls = to_clone.imageUrls;
                this.price = to_clone.price;
                this.categoryId = to_clone.categoryId;
                this.name = to_clone.name;
                this.listingDescription = to_clone.listingDescription;
                this.technicalSpecificationsRanged = to_clone.technicalSpecificationsRanged;
                this.publisherEmail = to_clone.publisherEmail;
                this.favoritesCounter = to_clone.favoritesCounter;
                this.sold = to_clone.sold;
                this.status = to_clone.status;
                this.statusImageUrl = to_clone.statusImageUrl;
                this.imageIds = to_clone.imageIds;
                this.thumbImageUrls = to_clone.thumbImageUrls;
                this.priceTag
                        = to_clone.priceTag;
                this.color = to_clone.color;
                this.code = to_clone.code;
                this.localPickup = to_clone.localPickup;
                this.hasUnits = to_clone.hasUnits;
                this.userAddress = to_clone.userAddress;
                this.selling = to_clone.selling;
    }

    public Integer getSelling() {
        return selling;
    }

    public void setSelling(Integer selling) {
        this.selling = selling;
    }

    private Integer selling;

    /**
     * Only an Integer equal to 1 counts as selling; null and every other value give false.
     */
    public boolean isSellingValue() {
        return selling != null && selling == 1;
    }

    @Expose
	@SerializedName("publisher_email")
	private String publisherEmail;

	@Expose
	@SerializedName("favorites_counter")
	private String favoritesCounter;

	/**
	 * Defaults to 0, and isSold treats only 1 as sold.
	 */
	private int sold;

	@Expose
    @SerializedName("listing_status")
	private String status;

	@Expose
	@SerializedName("status_image_url")
	private String statusImageUrl;

	@Expose
	@SerializedName("image_ids")
	private List<String> imageIds = new ArrayList<String>();

    private transient List<String> thumbImageUrls;

    public boolean isSold() {
        return sold == 1;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    private Boolean code;
	/**
	 * Never returns null: a missing number comes back as an empty string.
	 */
	public String getPublisherPhoneNumber() {
        if (publisherPhoneNumber == null) {
            return "";
        }
        return publisherPhoneNumber;
	}

	public void setPublisherPhoneNumber(String publisherPhoneNumber) {
		this.publisherPhoneNumber = publisherPhoneNumber;
	}

	public List<SpecificationWithListValue> getTechnicalSpecifications() {
		return technicalSpecifications;
	}

	public void setTechnicalSpecifications(
			List<SpecificationWithListValue> technicalSpecifications) {
		this.technicalSpecifications = technicalSpecifications;
	}

	public String getPublisherEmail() {
		return publisherEmail;
	}

	public void setPublisherEmail(String publisherEmail) {
		this.publisherEmail = publisherEmail;
	}

    public int getSold() {
        return sold;
    }

    public boolean isLocalPickup() {
        return localPickup;
    }

    public boolean getLocalPickup() {
        return localPickup;
    }

    public void setLocalPickup(boolean localPickup) {
        this.localPickup = localPickup;
    }

    public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		// Clearing the cache makes initializeThumbImageUrls rebuild the thumbnails from the new
		// list on the next access; otherwise the thumbnails would keep pointing at the old images.
		thumbImageUrls = null;
		this.imageUrls = imageUrls;
	}

    public List<String> getThumbImageUrls() {
        return thumbImageUrls;
    }

    public int getImageUrlsSize(){
		return imageUrls.size();
	}

	public Iterator<String> getImageUrlsIterator(){
		return imageUrls.iterator();
	}

	/**
	 * Builds the thumbnail list once, from imageUrls and the display metrics held by the
	 * PoulisetoData singleton, and reuses it until setImageUrls clears it.
	 */
	private void initializeThumbImageUrls(){
		if(thumbImageUrls == null){
			thumbImageUrls = ImageUtilities.getDensityListingImageUrls(PoulisetoData.getInstance().getDisplayMetrics(),imageUrls);
		}
	}

    /**
     * Builds the thumbnail cache first, then returns the full-size URL. Any failure, including an
     * out-of-range index or an error while building the cache, is logged and gives null.
     */
    public String getImageUrl(int index) {
        try {
	        initializeThumbImageUrls();
	        return imageUrls.get(index);
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns null after logging on any failure, such as an index past the end of the thumbnail
     * list.
     */
    public String getThumbImageUrl(int index) {
        try {
            initializeThumbImageUrls();
            return thumbImageUrls.get(index);
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getViewsCounter() {
		return viewsCounter;
	}

	public void setViewsCounter(String viewsCounter) {
		this.viewsCounter = viewsCounter;
	}

	public String getFavoritesCounter() {
		return favoritesCounter;
	}

	public void setFavoritesCounter(String favoritesCounter) {
		this.favoritesCounter = favoritesCounter;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusImageUrl() {
		return statusImageUrl;
	}

	public void setStatusImageUrl(String statusImageUrl) {
		this.statusImageUrl = statusImageUrl;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getListingDescription() {
		return listingDescription;
	}

	public void setListingDescription(String listingDescription) {
		this.listingDescription = listingDescription;
	}

	public List<SpecificationWithListValue> getTechnicalSpecificationsRanged() {
		return technicalSpecificationsRanged;
	}

	public void setTechnicalSpecificationsRanged(List<SpecificationWithListValue> technicalSpecificationsRanged) {
		this.technicalSpecificationsRanged = technicalSpecificationsRanged;
	}

    public String getMaxImageUrl(int position) {
        return imageUrls.get(position).split("@")[0] + "@3x.jpg";
    }

    @Expose
    @SerializedName("local_pickup")
    private boolean localPickup;

	/**
	 * Compares id as text, so "10" sorts before "9". A null id on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Listing another) {
		return id.compareTo(another.id);
	}

	/**
	 * Equality looks only at id, which matches hashCode, so two listings with the same id but
	 * different contents are equal in sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Listing && id.equals(((Listing)o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

    public Listing getClone(){
        return new Listing(this);
    }

	private transient Integer priceTag;

	/**
	 * The first call finds the category for categoryId in the root category tree and caches its
	 * price tag. Later calls return the cached value even if categoryId has changed since.
	 */
	public int getPriceTag(){
		if(priceTag == null){
			priceTag = PoulisetoData.getInstance().getRootCategory().getCategoryById(categoryId).getPriceTag();
		}
		return priceTag;
	}
	private transient Integer color;
	/**
	 * Cached the same way as getPriceTag, so it is looked up once per instance and not refreshed
	 * when categoryId changes.
	 */
	public Integer getColorValue(){
		if(color == null){
			color = PoulisetoData.getInstance().getRootCategory().getCategoryById(categoryId).getColorValue();
		}
		return color;
	}
}
