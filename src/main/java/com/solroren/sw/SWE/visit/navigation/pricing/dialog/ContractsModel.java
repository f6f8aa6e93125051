/*
 * Holds one contract row's name, state label and id for ContractsAdapter.
 */
package com.solroren.sw.SWE.visit.navigation.pricing.dialog;

public class ContractsModel {

    public String name;
    public String state;
    /**
     * Compared with the current contract id to highlight a row.
     */
    public long id;

    public ContractsModel(String name, String state, long id) {
        this.name = name;
        this.state = state;
        this.id = id;
    }
}
