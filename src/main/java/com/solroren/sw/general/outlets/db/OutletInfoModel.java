/*
 * Field holders for outlet data, where each @Column names the result column bound to the field
 * below it; the annotation value, not the field name, ties a field to its column. The outer class
 * holds an outlet's map and visit summary: position, GPS flags, status and last visit. Each nested
 * static class groups one section of outlet details: general data, contacts, bank requisites,
 * characteristics, working hours, address qualifiers, contract, comment, license and debt.
 */
package com.solroren.sw.general.outlets.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OutletInfoModel {
    @Column(name = "OutletId")
    public long outletId;

    @Column(name = "Latitude")
    public double latitude;

    /**
     * latitude and longitude are primitives, so they read 0.0 if never assigned; the GPS flags
     * below say whether data exists.
     */
    @Column(name = "Longitude")
    public double longitude;

    /**
     * The outlet's own GPS data and the visit GPS data have separate flags, so either one can be
     * present without the other.
     */
    @Column(name = "HasOutletGpsData")
    public boolean hasOutletGpsData;

    @Column(name = "OutletName")
    public String outletName;

    @Column(name = "HasVisitGpsData")
    public boolean hasVisitGpsData;

    @Column(name = "Status")
    public int status;

    @Column(name = "LastVisitId")
    public long lastVisitId;

    /**
     * Date and time of the last visit come as two separate strings and are not parsed here.
     */
    @Column(name = "LastVisitDate")
    public String lastVisitDate;

    @Column(name = "LastVisitTime")
    public String lastVisitTime;

    /**
     * The field name and the column name differ here, and the column name is what binds.
     */
    @Column(name = "HasNotVisits")
    public boolean hasNoVisits;    //here is true if outlet has no visits

    @Column(name = "lastTodayVisitNotSynced")
    public boolean lastTodayVisitNotSynced; //here is true if last today visit has status not synced


    public static class GeneralModel {

        /**
         * OLCode and Ol_Code are two distinct columns, each with its own field.
         */
        @Column(name = "OLCode")
        public String olCode;

        @Column(name = "Ol_Code")
        public String ol_Code;

        @Column(name = "CPName")
        public String cpName;

        /**
         * This lastVisitDate is bound to OLCardDate, which is a different column from the outer
         * class's LastVisitDate.
         */
        @Column(name = "OLCardDate")
        public String lastVisitDate;

        @Column(name = "GeographyName")
        public String geographyName;

        @Column(name = "OLName")
        public String outletName;

        @Column(name = "OLTradingName")
        public String outletTradingName;

        @Column(name = "OLSubTypeName")
        public String outletSubTypeName;

        @Column(name = "OLAddress")
        public String outletAddress;

        @Column(name = "OLDeliveryAddress")
        public String outletDeliveryAddress;

        @Column(name = "Network_Name")
        public String networkName;

        @Column(name = "PComp_Name")
        public String parrentCompName;

        @Column(name = "mOwnerName")
        public String ownerName;

        @Column(name = "ExternalFormatName")
        public String externalFormatName;
    }

    public static class ContactModel {

        @Column(name = "OLDirector")
        public String director;

        @Column(name = "OLAccountant")
        public String accountant;

        @Column(name = "OLAccountantPhone")
        public String accountantPhone;

        @Column(name = "OLPurchManager")
        public String purchManager;

        @Column(name = "OLMarkManager")
        public String markManager;

        @Column(name = "OLMarkManagerPhone")
        public String markManagerPhone;

        @Column(name = "OLTelephone")
        public String telephone;

        @Column(name = "OLFax")
        public String fax;

        @Column(name = "OLEmail")
        public String email;
    }

    public static class RequisitesModel {

        @Column(name = "IPN")
        public String ipn;

        @Column(name = "ZKPO")
        public String zkpo;

        @Column(name = "RR")
        public String rr;

        @Column(name = "VATN")
        public String vatn;

        @Column(name = "BankName")
        public String bankName;

        @Column(name = "BankAddress")
        public String bankAddress;

        @Column(name = "BankCode")
        public String bankCode;

    }

    /**
     * Sizes, rate, cover days and frequency are all kept as String, so no numeric parsing happens
     * in this model.
     */
    public static class CharacteristicsModel {
        @Column(name = "OLSize")
        public String olSize;

        @Column(name = "OLWHSize")
        public String olWHSize;

        @Column(name = "Rate")
        public String rate;

        @Column(name = "Location")
        public String location;

        @Column(name = "ProximityName")
        public String proximityName;

        @Column(name = "OLStockCoverDays")
        public String olStockCoverDays;

        @Column(name = "VisitFrequency")
        public String visitFrequency;

        @Column(name = "CashFlow")
        public String cashFlow;
    }

    public static class WorkingHoursModel {
        @Column(name = "OLOpenTime")
        public String openTime;

        @Column(name = "OLCloseTime")
        public String closeTime;

        @Column(name = "OLBreakTimeFrom")
        public String breakTimeFrom;

        @Column(name = "OLBreakTimeTo")
        public String breakTimeTo;
    }

    public static class QualifierAddressesModel {

        @Column(name = "KLADR_Name")
        public String kladrName;

        @Column(name = "Place")
        public String place;

        @Column(name = "House")
        public String house;

        @Column(name = "Block")
        public String block;

        @Column(name = "BlockLetter")
        public String blockLetter;

        @Column(name = "HouseLetter")
        public String houseLetter;

        @Column(name = "Appartments")
        public String appartments;

    }

    public static class ContractModel {
        @Column(name = "ContractNumber")
        public String contractNumber;

        @Column(name = "ContractDate")
        public String contractDate;

        @Column(name = "ContractDateFinish")
        public String contractDateFinish;

        /**
         * This is the only numeric field in the contract group; the contract dates stay strings.
         */
        @Column(name = "ContractFinishInDays")
        public int contractFinishInDays;
    }

    public static class CommentsModel {
        @Column(name = "Comment")
        public String comment;
    }

    public static class LicenseModel {
        @Column(name = "LicenseNumber")
        public String licenseNumber;

        @Column(name = "StartDate")
        public String startDate;

        @Column(name = "EndDate")
        public String endDate;

        /**
         * Declaring the copy constructor removes the implicit default one, so this explicit no-arg
         * constructor keeps new LicenseModel() available.
         */
        public LicenseModel() {
        }

        /**
         * Copies the three String references; Strings are immutable, so the copy and the source
         * cannot affect each other.
         */
        public LicenseModel(LicenseModel model) {
            licenseNumber = model.licenseNumber;
            startDate = model.startDate;
            endDate = model.endDate;
        }

        /**
         * Overrides Object.clone with public access and a covariant return type, but delegates to
         * the copy constructor instead of super.clone. It therefore needs no Cloneable and never
         * throws CloneNotSupportedException.
         */
        @Override
        public LicenseModel clone() {
            return new LicenseModel(this);
        }
    }

    public static class DebtModel {
        /**
         * Amounts use boxed Double, so each can hold null where a primitive would hold 0.0.
         * maximalDelay and licenseUsage are plain text.
         */
        @Column(name = "DebtOverdue")
        public Double debtOverdue;

        @Column(name = "AverageAmount")
        public Double averageAmount;

        @Column(name = "MaximalDelay")
        public String  maximalDelay;

        @Column(name = "LastPaymentValue")
        public Double lastPaymentValue;

        @Column(name = "MaximalDebt")
        public Double maximalDebt;

        @Column(name = "DebtSum")
        public Double debtSum;

        @Column(name = "LicenseUsage")
        public String licenseUsage;
    }
}
