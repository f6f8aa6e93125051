/*
 * Holds one decline reason of a contract and whether it is checked; save passes the contract id,
 * reason id and that flag to DbContractParticipationDecline.checkContractDeclineParticipation.
 */
package com.solroren.sw.SWE.db.units.Pricing;

public class DeclineReasonPropertiesStructure {

    public final long contractId;
    public final int reasonId;
    public final String name;
    public boolean isChecked;

    public DeclineReasonPropertiesStructure(long contractId, int reasonId, String name) {
        this.contractId = contractId;
        this.reasonId = reasonId;
        this.name = name;
    }

    /**
     * Writes isChecked into DB.
     */
    public void save() {
        DbContractParticipationDecline.checkContractDeclineParticipation(contractId, reasonId, isChecked);
    }
}
