/*
 * Callbacks CatalogViewAdapter uses to report row edits, focus and cursor to its view and to read
 * them back on rebind.
 */
package com.ba.baselibrary.widget.catalog;

public interface ICatalogView {
    void addItem(ICatalogNode node, int index, String title);

    int getCurrentIndex();

    int getCurrentSelection();

    void removeItem(int index, String title);

    void setCurrentIndex(int index, int selection);

    void setTitle(int index, String title);
}
