/*
 * Holds one brand's item prices for the expandable list. It keeps the full child list alongside a
 * filtered view of it, and every getter reads the filtered view. Filtering rebuilds the filtered
 * list from the full one, so groups can be filtered repeatedly with different keywords.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import java.util.ArrayList;

public class ItemPriceListGroup {
    private int mBrandId;
    private String mBrandName;

    /**
     * The two lists start as the same object, passed in by the constructor or setChildren.
     */
    protected ArrayList<ItemPriceListData> mChildren;
    protected ArrayList<ItemPriceListData> mFilteredChildren;
    protected String mName;

    public ItemPriceListGroup(int brandId, String brandName, ArrayList<ItemPriceListData> children) {
        mBrandId = brandId;
        mBrandName = brandName;
        mChildren = children;
        mFilteredChildren = children;
        mName = brandName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<ItemPriceListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    public void setChildren(ArrayList<ItemPriceListData> children) {
        mChildren = children;
        mFilteredChildren = children;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    /**
     * Appends to the full list only. While both lists are still the same object the new child is
     * visible at once. After a filter it shows up only when the next filter runs.
     */
    public void addChild(ItemPriceListData child) {
        mChildren.add(child);
    }

    public boolean isMatchGroup(int brandId) {
        return mBrandId == brandId;
    }

    /**
     * Always starts from the full list, so each call replaces the earlier result instead of
     * narrowing it.
     */
    public void filterChildrenWithKeyword(String keyword) {
        mFilteredChildren = new ArrayList<>();

        for (ItemPriceListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
