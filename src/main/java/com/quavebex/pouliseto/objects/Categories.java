/*
 * Models a category tree parsed from JSON under a synthetic root built by generateRootCategory.
 * The root links every node to its parent and then replaces each inner node's filter specs with
 * those shared by all of its children. Lookups climb the tree through parentCategory: mainCategory
 * finds the top-level ancestor, whose color picks the drawables and the parsed color value, and
 * the getSearch* methods inherit sorting and price specs from the nearest ancestor that has some.
 * getCategoryById searches downward from any node, and addSpecificationsNameForListing copies spec
 * names onto a listing's specs. The root is marked by its name and by being its own parent.
 */
package com.quavebex.pouliseto.objects;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.utilities.ImageUtilities;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class Categories implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Name and id of the synthetic root; isRootCategory treats any category with this name as the
     * root.
     */
    private static final String ROOT_NAME = "Root";

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Cache for getImageUrl; being transient, it is left out of Java serialization and, by Gson's
     * default, out of JSON, so it is rebuilt after a reload.
     */
    private transient String imageUrl;

    @SerializedName("subcategories")
    @Expose
    private List<Categories> subcategories;

    @SerializedName("number_new_listings")
    @Expose
    private Integer numberNewListings;

    @SerializedName("number_total_listings")
    @Expose
    private Integer numberTotalListings;

    @SerializedName("specifications_with_list_values")
    @Expose
    private List<SpecificationWithListValue> specificationsWithListValues;

    @SerializedName("specifications_with_range_values")
    @Expose
    private List<SpecificationWithListValue> specificationsWithRangeValues;

    /**
     * Starts as an empty list, so a category whose JSON sends no sorting specs still has a list to
     * intersect and to test for size.
     */
    @SerializedName("sorting_specifications")
    @Expose
    private List<SortingSpecification> sortingSpecifications = new ArrayList<>();

    @SerializedName("color")
    @Expose
    private String color;

    /**
     * Set by setup, not by JSON. The root points to itself, and a node never passed through setup
     * keeps null, which mainCategory and the getSearch* methods treat as having no ancestor.
     */
    public Categories parentCategory;

    /**
     * Read as a flag by isSelling, where only the value 1 counts as selling.
     */
    private Integer selling;

    /**
     * Starts empty and is filled only through setPriceSpecification, for example by
     * generateMinus2IdCategory.
     */
    private List<SpecificationWithListValue> priceSpecification = new ArrayList<>();

    public Categories()
    {

    }

    /**
     * Builds the synthetic root; making it its own parent gives the upward walks a stop point
     * other than null.
     */
    public Categories(List<Categories> subcategories)
    {
        name = ROOT_NAME;
        id = ROOT_NAME;
        this.subcategories = subcategories;
        numberTotalListings = 0;
        parentCategory = this;
    }

    /**
     * Order matters: setup links the parents first, so the returned tree is fully navigable. The
     * technical spec merge then runs bottom-up over the whole tree, while the sorting merge only
     * intersects the root's direct children.
     */
    public static Categories generateRootCategory(List<Categories> subcategories)
    {
        Categories root = new Categories(subcategories);
        root.setup();
        root.buildCommonTenchicalSpecsFromSubcategories();
        root.buildCommonSortingSpecsFromCategories();
        return root;
    }

    /**
     * The copy shares this category's spec lists and subcategories list rather than cloning them,
     * so a change to one shows in both. It takes this category's parent, not this category, so it
     * sits beside it in the tree. Its own sorting list starts empty, so
     * getSearchSortingSpecifications falls through to that shared parent.
     */
    public Categories generateMinus2IdCategory(String name)
    {
        Categories minus2 = new Categories();
        minus2.setName(name);
        minus2.setId("-2");
        minus2.setPriceSpecification(this.getPriceSpecification());
        minus2.setSpecificationsWithRangeValues(this.getSpecificationsWithRangeValues());
        minus2.setSpecificationsWithListValues(this.getSpecificationsWithListValues());
        minus2.parentCategory = this.parentCategory;
        minus2.subcategories = this.getSubcategories();
        return minus2;
    }

    /**
     * Picks the drawable from the ending of the main category's color string, fetching the color
     * again for each test. A color matching none of the endings gets the new-listing tag.
     */
    public int getPriceTag()
    {
        int res;
        if (getColor().endsWith("007AFF"))
        {
            res = R.drawable.price_tag_tech;
        } else if (getColor().endsWith("598527"))
        {
            res = R.drawable.price_tag_homes;
        } else if (getColor().endsWith("9E0B0F"))
        {
            res = R.drawable.price_tag_auto;
        } else if (getColor().endsWith("00BFF3"))
        {
            res = R.drawable.price_tag_ships;
        } else if (getColor().endsWith("8560A8"))
        {
            res = R.drawable.price_tag_hobby;
        } else if (getColor().endsWith("8C6239"))
        {
            res = R.drawable.price_tag_house;
        } else if (getColor().endsWith("736357"))
        {
            res = R.drawable.price_tag_buisiness;
        } else if (getColor().endsWith("F26D7D"))
        {
            res = R.drawable.price_tag_clothes;
        } else
        {
            res = R.drawable.price_tag_new_listing;
        }

        return res;
    }

    /**
     * Uses the same ending tests as getPriceTag, but an unmatched color yields 0, which is not a
     * valid drawable resource id.
     */
    public int getCornerImage()
    {

        int res;
        if (getColor().endsWith("9E0B0F"))
        {
            res = R.drawable.ic_corner_auto;
        } else if (getColor().endsWith("736357"))
        {
            res = R.drawable.ic_corner_business;
        } else if (getColor().endsWith("8560A8"))
        {
            res = R.drawable.ic_corner_hobby;
        } else if (getColor().endsWith("00BFF3"))
        {
            res = R.drawable.ic_corner_ships;
        } else if (getColor().endsWith("598527"))
        {
            res = R.drawable.ic_corner_homes;
        } else if (getColor().endsWith("007AFF"))
        {
            res = R.drawable.ic_corner_tech;
        } else if (getColor().endsWith("8C6239"))
        {
            res = R.drawable.ic_corner_house;
        } else if (getColor().endsWith("F26D7D"))
        {
            res = R.drawable.ic_corner_clothes;
        } else
        {
            res = 0;
        }

        return res;
    }

    public boolean isSelling()
    {
        // The null check must come first, because comparing a null Integer with 1 would unbox it
        // and throw.
        return null != selling && selling == 1;
    }

    public Integer getSelling()
    {
        return selling;
    }

    public void setSelling(Integer selling)
    {
        this.selling = selling;
    }

    public ArrayList<Listing> ListingsToDisplay;
    public ArrayList<Listing> currentListings;
    public int positionForSearch = 0;

    public ArrayList<Listing> getListingsToDisplay()
    {
        return ListingsToDisplay;
    }

    public void setListingsToDisplay(ArrayList<Listing> listingsToDisplay)
    {
        ListingsToDisplay = listingsToDisplay;
    }

    public ArrayList<Listing> getCurrentListings()
    {
        return currentListings;
    }

    public void setCurrentListings(ArrayList<Listing> currentListings)
    {
        this.currentListings = currentListings;
    }

    public List<SpecificationWithListValue> getSpecificationsWithRangeValues()
    {
        return specificationsWithRangeValues;
    }

    public void setSpecificationsWithRangeValues(List<SpecificationWithListValue> specificationsWithRangeValues)
    {
        this.specificationsWithRangeValues = specificationsWithRangeValues;
    }

    public List<SortingSpecification> getSortingSpecifications()
    {
        // A null list yields a new empty list on each call, so anything added to the returned list
        // is lost.
        return sortingSpecifications == null ? new ArrayList<>() : sortingSpecifications;
    }

    public void setSortingSpecifications(List<SortingSpecification> sortingSpecifications)
    {
        this.sortingSpecifications = sortingSpecifications;
    }

    /**
     * Walks up the ancestors until one has a non-empty sorting list. With no parent, or at the
     * root, which is its own parent, it returns an empty list.
     */
    public List<SortingSpecification> getSearchSortingSpecifications()
    {
        if (getSortingSpecifications().size() > 0)
        {
            return getSortingSpecifications();
        }
        else if (parentCategory != null && parentCategory != this)
        {
            return parentCategory.getSearchSortingSpecifications();
        }
        else return new ArrayList<>();
    }

    public List<SpecificationWithListValue> getPriceSpecification()
    {
        return priceSpecification == null ? new ArrayList<>() : priceSpecification;
    }

    public void setPriceSpecification(List<SpecificationWithListValue> priceSpecification)
    {
        this.priceSpecification = priceSpecification;
    }

    /**
     * Same upward walk as getSearchSortingSpecifications, applied to price specs. Example: with
     * root → A → B where only A has price specs, B returns A's list; with none set anywhere, the
     * walk reaches the root and returns an empty list.
     */
    public List<SpecificationWithListValue> getSearchPriceSpecification()
    {
        if (getPriceSpecification().size() > 0)
        {
            return getPriceSpecification();
        }
        else if (parentCategory != null && parentCategory != this)
        {
            return parentCategory.getSearchPriceSpecification();
        }
        else return new ArrayList<>();
    }


    /**
     * @return The id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return The image
     */
    public String getImage()
    {
        return image;
    }

    /**
     * @param image The image
     */
    public void setImage(String image)
    {
        this.image = image;
    }


    /**
     * @return The numberNewListings
     */
    public Integer getNumberNewListings()
    {
        return numberNewListings;
    }

    /**
     * @param numberNewListings The number_new_listings
     */
    public void setNumberNewListings(Integer numberNewListings)
    {
        this.numberNewListings = numberNewListings;
    }

    public List<SpecificationWithListValue> getSpecificationsWithListValues()
    {
        return specificationsWithListValues;
    }

    public void setSpecificationsWithListValues(List<SpecificationWithListValue> specificationsWithListValues)
    {
        this.specificationsWithListValues = specificationsWithListValues;
    }

    private String getColor()
    {
        // The color always comes from the top-level ancestor, so every descendant shares its main
        // category's color.
        return mainCategory().color;
    }

    /**
     * @return The subcategories
     */
    public List<Categories> getSubcategories()
    {
        // A null list from JSON becomes a new empty list, so the loops over children simply do
        // nothing for a leaf.
        return subcategories == null ? new ArrayList<>() : subcategories;
    }

    /**
     * @param subcategories The subcategories
     */
    public void setSubcategories(List<Categories> subcategories)
    {
        this.subcategories = subcategories;
    }

    /**
     * @return The numberTotalListings
     */
    public Integer getNumberTotalListings()
    {
        return numberTotalListings;
    }

    /**
     * @param numberTotalListings The number_total_listings
     */
    public void setNumberTotalListings(Integer numberTotalListings)
    {
        this.numberTotalListings = numberTotalListings;
    }


    /**
     * Recursively points each descendant at its parent, overwriting any earlier link. It must run
     * before mainCategory, getColor or the getSearch* methods give tree-based results, and its
     * recursion depth equals the tree depth.
     */
    public void setup()
    {
        for (Categories child : getSubcategories())
        {
            child.parentCategory = this;
            child.setup();
        }
    }

    /**
     * Post-order: each child is merged before its parent, so a parent keeps only the specs shared
     * by all of its already-merged children. Leaves keep their own lists, also when the JSON sent
     * no subcategories list.
     */
    public void buildCommonTenchicalSpecsFromSubcategories()
    {
        if (getSubcategories().size() != 0)
        {
            for (Categories child : subcategories)
            {
                child.buildCommonTenchicalSpecsFromSubcategories();
            }
            // The subcategories field is non-null here, because a null field makes
            // getSubcategories return an empty list and skips this branch.
            specificationsWithListValues = allCommonTenchicalSpecs(subcategories);
            specificationsWithRangeValues = allCommonTenchicalSpecsRanged(subcategories);
        }
    }

    public void buildCommonSortingSpecsFromCategories()
    {
        // Only the direct children's sorting lists are intersected, as they were parsed, with no
        // merging from grandchildren. An empty result is logged but still stored, which leaves
        // this category with no sorting specs.
        if (subcategories.size() != 0)
        {
            sortingSpecifications = allCommonSortingSpecs(subcategories);
            if (sortingSpecifications.size() == 0)
            {
                Log.e("warning no common sorting specs", "");
            }
        }
    }

    /**
     * Each spec id is tested in first-seen order, and the spec is kept only if every category in
     * the list has a spec with that id. The kept object is the one from the earliest category that
     * has it. Example: A has ids 1 and 2, B has ids 2 and 3. Id 1 fails on B, id 2 is found in
     * both so A's object is kept, and id 3 fails on A, giving [A's 2]. Any category with an empty
     * list makes the result empty.
     */
    public List<SpecificationWithListValue> allCommonTenchicalSpecs(List<Categories> categories)
    {
        List<SpecificationWithListValue> specs = new ArrayList<>();

        // Holds the ids already tested, so an id seen in several categories, or twice in one list,
        // is checked and added at most once.
        List<String> processedSpecs = new ArrayList<>();

        for (Categories category : categories)
        {
            for (SpecificationWithListValue spec : category.specificationsWithListValues)
            {
                if (!processedSpecs.contains(spec.getId()))
                {
                    processedSpecs.add(spec.getId());
                    boolean isCommon = true;
                    for (Categories category2 : categories)
                    {
                        // An empty list can share nothing, so the whole test fails at once without
                        // scanning further.
                        if (category2.specificationsWithListValues.size() == 0)
                        {
                            isCommon = false;
                            break;
                        }
                        else
                        {
                            // Reset before scanning category2; it stays false if no spec with the
                            // same id is found there.
                            isCommon = false;
                            for (SpecificationWithListValue spec2 : category2.specificationsWithListValues)
                            {
                                if (spec2.getId().equals(spec.getId()))
                                {
                                    isCommon = true;
                                    break;
                                }
                            }
                        }
                        if (!isCommon)
                        {
                            break;
                        }
                    }
                    if (isCommon)
                    {
                        specs.add(spec);
                    }
                }
            }
        }
        return specs;
    }

    /**
     * Same intersection as allCommonTenchicalSpecs, over the range-valued lists instead.
     */
    public List<SpecificationWithListValue> allCommonTenchicalSpecsRanged(List<Categories> categories)
    {
        List<SpecificationWithListValue> specs = new ArrayList<>();
        List<String> processedSpecs = new ArrayList<>();

        for (Categories category : categories)
        {
            for (SpecificationWithListValue spec : category.specificationsWithRangeValues)
            {
                if (!processedSpecs.contains(spec.getId()))
                {
                    processedSpecs.add(spec.getId());
                    boolean isCommon = true;
                    for (Categories category2 : categories)
                    {
                        if (category2.specificationsWithRangeValues.size() == 0)
                        {
                            isCommon = false;
                            break;
                        }
                        else
                        {
                            isCommon = false;
                            for (SpecificationWithListValue spec2 : category2.specificationsWithRangeValues)
                            {
                                if (spec2.getId().equals(spec.getId()))
                                {
                                    isCommon = true;
                                    break;
                                }
                            }
                        }
                        if (!isCommon)
                        {
                            break;
                        }
                    }
                    if (isCommon)
                    {
                        specs.add(spec);
                    }
                }
            }
        }
        return specs;
    }

    /**
     * Same intersection again, over each category's sorting specs.
     */
    public List<SortingSpecification> allCommonSortingSpecs(List<Categories> categories)
    {
        List<SortingSpecification> specs = new ArrayList<>();

        List<String> processedSpecs = new ArrayList<>();

        for (Categories category : categories)
        {
            for (SortingSpecification spec : category.sortingSpecifications)
            {
                if (!processedSpecs.contains(spec.getId()))
                {
                    processedSpecs.add(spec.getId());
                    boolean isCommon = true;
                    for (Categories category2 : categories)
                    {
                        if (category2.sortingSpecifications.size() == 0)
                        {
                            isCommon = false;
                            break;
                        }
                        else
                        {
                            isCommon = false;
                            for (SortingSpecification spec2 : category2.sortingSpecifications)
                            {
                                if (spec2.getId().equals(spec.getId()))
                                {
                                    isCommon = true;
                                    break;
                                }
                            }
                        }
                        if (!isCommon)
                        {
                            break;
                        }
                    }
                    if (isCommon)
                    {
                        specs.add(spec);
                    }
                }
            }
        }
        return specs;
    }


    public boolean hasSubCategories()
    {
        // Reads the field directly, so both null and empty give false.
        return subcategories != null && subcategories.size() > 0;
    }

    /**
     * Iterative depth-first search that goes down through subcategories only, never up through
     * parentCategory, so the root's self-link cannot loop. The explored set works by identity,
     * since equals is not overridden. Children are pushed in list order, so the last child is
     * searched first: with children [A, B], B's subtree is searched before A's. Null nodes are
     * passed over, and a node with a null id is explored but never matches. Returns the first
     * match, or null.
     */
    private Categories dfs(String identifier)
    {
        Deque<Categories> stack = new ArrayDeque<>();
        Set<Categories> explored = new HashSet<>();
        stack.push(this);
        while (!stack.isEmpty())
        {
            Categories v = stack.pop();
            if (null != v)
            {
                if (null != v.getId() && v.getId().equals(identifier))
                {
                    return v;
                }
                else if (!explored.contains(v))
                {
                    explored.add(v);
                    for (Categories nextNeighbors : v.getSubcategories())
                    {
                        if (!explored.contains(nextNeighbors))
                        {
                            stack.push(nextNeighbors);
                        }
                    }
                }
            }
        }

        return null;
    }

    private Categories bfs(String identifier)
    {
        Queue<Categories> queue = new LinkedList<Categories>();
        Set<Categories> explored = new HashSet<Categories>();
        queue.add(this);
        while (!queue.isEmpty())
        {
            Categories v = queue.poll();
            if (v.getId().equals(identifier))
            {
                return v;
            }
            else if (!explored.contains(v))
            {
                explored.add(v);
                for (Categories neightbor : v.getSubcategories())
                {
                    if (!explored.contains(neightbor))
                    {
                        queue.add(neightbor);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Searches only this node and its descendants; call it on the root to search the whole tree.
     */
    public Categories getCategoryById(String _id)
    {
        return dfs(_id);
    }

    /**
     * Fills in display names, in place, on the listing's spec objects, taken from this category's
     * own specs with the same id, not from inherited ones. A spec with no match gets empty names
     * and makes the result false; a listing with no specs returns true.
     */
    public boolean addSpecificationsNameForListing(Listing listing)
    {
        boolean hasTechSpecsForAllId = true;
        for (SpecificationWithListValue selected : listing.getTechnicalSpecifications())
        {
            boolean hasSpecFromId = false;
            for (SpecificationWithListValue spec : this.specificationsWithListValues)
            {
                if (selected.getId().equals(spec.getId()))
                {
                    selected.setName(spec.getName());
                    hasSpecFromId = true;
                    break;
                }
            }
            if (!hasSpecFromId)
            {
                hasTechSpecsForAllId = false;
                selected.setName("");
            }
        }

        // Range specs also carry names for their from and to bounds, which are copied or blanked
        // together with the name.
        for (SpecificationWithListValue selected : listing.getTechnicalSpecificationsRanged())
        {
            boolean hasSpecFromId = false;
            for (SpecificationWithListValue spec : this.specificationsWithRangeValues)
            {
                if (selected.getId().equals(spec.getId()))
                {
                    selected.setName(spec.getName());
                    selected.setNameFrom(spec.getNameFrom());
                    selected.setNameTo(spec.getNameTo());
                    hasSpecFromId = true;
                    break;
                }
            }
            if (!hasSpecFromId)
            {
                hasTechSpecsForAllId = false;
                selected.setName("");
                selected.setNameFrom("");
                selected.setNameTo("");
            }
        }
        return hasTechSpecsForAllId;
    }

    /**
     * Climbs until the next parent is the root, returning the top-level category under it.
     * Example: for root → A → B → C, the walk from C steps to B, then to A, and stops because A's
     * parent is the root, giving A. On the root itself, or on a node with no parent, it returns
     * that node.
     */
    public Categories mainCategory()
    {
        Categories main = this;
        while (null != main.parentCategory && !main.parentCategory.isRootCategory())
        {
            main = main.parentCategory;
        }
        return main;
    }

    public boolean isRootCategory()
    {
        // Matches by name only.
        return getName().equals(ROOT_NAME);
    }

    /**
     * Computed once per instance from the shared display metrics and the image path, then cached.
     */
    public String getImageUrl()
    {
        if (imageUrl == null)
        {
            imageUrl = ImageUtilities.getDensityCategoryImageUrl(PoulisetoData.getInstance().getDisplayMetrics(), image);
        }
        return imageUrl;
    }

    public int getColorValue()
    {
        // The '#' is added here, so color is expected without it; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        return Color.parseColor("#" + mainCategory().color);
    }
}
