/*
 * A plain holder for one home-screen entry, filled through setters. MainCategoriesAdapter reads
 * the type to choose the row layout and, for category rows, the name and counts to display.
 */
package com.velberia.desikahani.desibhabhi.model;

/**
 * A home-screen row: a category (type 0) or an ad (type 1).
 */
public class MainItems {
    private String id;
    /**
     * Shown as given, as text.
     */
    private String counts;
    private String categoryname;
    /**
     * Defaults to 0; any value other than 1 is drawn as a category row.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
