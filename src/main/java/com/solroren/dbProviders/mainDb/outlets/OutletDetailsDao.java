/*
 * Abstract outlet data access; get() returns a new OutletDetailsDao_Impl on every call. Most
 * readers take a full SQL string and return a whole OutletInfoModel, a list of them, or one of its
 * nested section models such as GeneralModel or DebtModel. The void members return nothing. They
 * take no arguments, a SQL string, or an outlet id followed by text values.
 */
package com.solroren.dbProviders.mainDb.outlets;

import java.util.List;

@SuppressWarnings("squid:S2176")
public abstract class OutletDetailsDao {

    public static OutletDetailsDao get() {
        return new OutletDetailsDao_Impl();
    }

    /**
     * getDetailes is the only reader that takes no query argument.
     */
    public abstract List<OutletDetails> getDetailes();

    public abstract OutletInfoModel getOutletInfoModel(String sqlQuery);

    public abstract List<OutletInfoModel> getOutletInfoModels(String sqlQuery);

    public abstract OutletInfoModel.GeneralModel getOutletInfoGeneralModel(String sqlQuery);

    public abstract OutletInfoModel.ContactModel getOutletInfoContactModel(String sqlQuery);

    public abstract OutletInfoModel.ContractModel getOutletInfoContractModel(String sqlQuery);

    public abstract OutletInfoModel.RequisitesModel getOutletInfoRequisitesModel(String sqlQuery);

    public abstract OutletInfoModel.CommentsModel getOutletInfoCommentsModel(String sqlQuery);

    public abstract OutletInfoModel.CharacteristicsModel getOutletInfoCharacteristicsModel(String sqlQuery);

    public abstract OutletInfoModel.QualifierAddressesModel getOutletInfoQualifierAddressesModel(String sqlQuery);

    public abstract OutletInfoModel.WorkingHoursModel getOutletInfoWorkingHoursModel(String sqlQuery);

    public abstract OutletInfoModel.DebtModel getOutletInfoDebtModel(String sqlQuery);

    public abstract List<OutletInfoModel.LicenseModel> getOutletInfoLicenseModels(String sqlQuery);

    public abstract void resetSelectedState();

    public abstract void setSelectedState(String sqlQuery);

    public abstract void setOutletContactInfo(long outletId, String outletName, String fullName, String mPosition, String mEmail, String mDirector, String mTelephone, String mFax, String mAccountant, String mAccountantPhone);

    public abstract void setOutletNameAndAddress(long outletId, String outletName, String olCode);
}
