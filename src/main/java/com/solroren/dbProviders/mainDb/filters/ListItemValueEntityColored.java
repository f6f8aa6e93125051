/*
 * Extends the list item row with a boolean flag marking the item as colored.
 */
package com.solroren.dbProviders.mainDb.filters;

public class ListItemValueEntityColored extends ListItemValueEntity{
    public boolean filterIsColored;
}
