/*
 * Setters for one shown menu row: icon, text, enabled state, visibility.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

public interface IMenuItemView {
    void setImage(int imageRes);
    void setText(int stringRes);
    void setEnabled(boolean enabled);
    void setVisibility(int state);
}
