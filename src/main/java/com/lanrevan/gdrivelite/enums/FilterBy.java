/*
 * Enumerates the seven file filters, each pairing a position with the display text that toString
 * returns, so getFilterByDescription can map that text back to its constant.
 */
package com.lanrevan.gdrivelite.enums;

/**
 * applies different filters for the application
 */
public enum FilterBy {
    ShowAll ( 0, "Show all"),
    Folders ( 1, "Folders"),
    Spreadsheets ( 2, "Spreadsheets"),
    TextDocuments ( 3, "Text documents"),
    Pdf ( 4, "Pdf"),
    Images ( 5, "Images"),
    Audios ( 6, "Audios");

    private final String description;
    private final int position;

    FilterBy( int position, String description) {
        this.position = position;
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public static FilterBy getFilterByDescription(String description)
    {
        FilterBy[] filterArray = FilterBy.values();
        for (FilterBy filterBy : filterArray){
            // The match is exact and case-sensitive, and unknown or null text falls through to
            // null: "pdf" finds nothing because the label is "Pdf".
            if (filterBy.getDescription().equals(description)){
                return filterBy;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return description;
    }
}
