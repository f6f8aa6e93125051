/*
 * Callbacks a host implements so inventory screens can open the edit or add screen, show a delete
 * prompt, or refresh.
 */
package com.solroren.sw.general.outlet_inventorization;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;

public interface InventorizationActionListener {
    void startEditOrAddInventoryActivity(InventorizationModel model, int sessionId);

    void showDeleteDialog(String message);

    void update();
}
