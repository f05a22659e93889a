/*
 * Lists the three sort orders, each with a position and a display label that toString returns;
 * getSortByDescription turns a label back into its constant.
 */
package com.lanrevan.gdrivelite.enums;

/**
 * describes how the file are going to be sorted (by date,by name document, by type of file)
 */
public enum SortBy {
    LastModified(0, "Last modified"),
    Title(1, "Title"),
    Extension(2, "Extension");

    private final int position;
    private final String description;

    SortBy(int position, String description) {
        this.position = position;
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public static SortBy getSortByDescription(String description) {
        SortBy[] sortByArray = SortBy.values();
        for (SortBy sortBy : sortByArray) {
            // The label match is exact and case-sensitive, and no match, including null, returns
            // null: "title" gives null while "Title" gives Title.
            if (sortBy.getDescription().equals(description)) {
                return sortBy;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
