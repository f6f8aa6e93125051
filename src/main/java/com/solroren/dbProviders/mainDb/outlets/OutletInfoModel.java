/*
 * Data holders for outlet information. The top-level fields describe one outlet's last visit,
 * status flags and coordinates. Static nested classes hold separate sections such as general data,
 * contacts, contract, requisites, debt, characteristics, working hours and licenses.
 * OutletDetailsDao returns each nested type from its own query method. Only GeneralModel and
 * LicenseModel carry behavior beyond public fields.
 */
package com.solroren.dbProviders.mainDb.outlets;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"UnnecessaryThis", "squid:S2176", "squid:S1104", "PMD.AvoidFieldNameMatchingTypeName", "squid:S1213", "squid:S1319"})
public class OutletInfoModel {
    public long outletId;
    public String outletName;
    public long lastVisitId;
    public String lastVisitDate;
    public String lastVisitTime;
    public boolean lastTodayVisitNotSynced;

    public int status;
    public boolean hasReturnDocs;
    public boolean hasOutletGpsData;
    public boolean hasVisitGpsData;
    public boolean hasNoVisits;

    public double latitude;
    public double longitude;

    public static class GeneralModel {
        public String ol_Code;
        public String olCode;
        public String outletName;
        public String outletTradingName;
        public String outletAddress;
        public String outletDeliveryAddress;
        public String ownerName;
        public String nextVisitDate;
        public String lastVisitDate;
        public String externalFormatName;
        public String outletSubTypeName;
        public String networkName;
        public String geographyName;
        public String olId;
        public String parrentCompName;
        public String cpName;
        public String mLocalTT;
        public String mTelesellerCallDate;
        /**
         * Cache for getLocalPoints; it stays null until the first call made with a non-empty
         * mLocalTT.
         */
        private ArrayList<String> mLocalPoints;
        public String mPssReport;

        /**
         * Builds display strings from mLocalTT. It splits the text into entries on either of the
         * characters ⊗ or ⊕, then splits each entry on ∅ or ∇ and joins the first two parts with a
         * comma. For example "P1∅50⊗P2∇60" yields "P1, 50" and "P2, 60". Extra parts are dropped,
         * and an entry with fewer than two parts throws ArrayIndexOutOfBoundsException.
         */
        public List<String> getLocalPoints() {
            // A null or empty mLocalTT returns a fresh empty list on each call and leaves the
            // cache untouched.
            if (TextUtils.isEmpty(this.mLocalTT))
                return new ArrayList<>();

            // The list is built once, and later calls return the same instance even if mLocalTT
            // has since changed.
            if (this.mLocalPoints == null){
                this.mLocalPoints = new ArrayList<>();

                // StringUtils.split treats adjacent separators as one and returns no empty tokens.
                String[] localPoints = StringUtils.split(this.mLocalTT, "⊗⊕");

                for (String localPointWithCoords : localPoints) {

                    String[] coords = StringUtils.split(localPointWithCoords, "∅∇");
                    this.mLocalPoints.add(coords[0] + ", " + coords[1]);
                }
            }
            return this.mLocalPoints;
        }

        public static class PssReportModel {
            public String mPssReportValue;
            public double mComparisonToPreviousVisit;
        }
    }

    public static class ContactModel {
        public String telephone;
        public String fax;
        public String email;
        public String director;
        public String accountant;
        public String accountantPhone;
        public String purchManager;
        public String markManager;
        public String markManagerPhone;
    }

    public static class ContractModel {
        public String contractNumber;
        public String contractDate;
        public String contractDateFinish;
        public String contractDateFinish2;
        public int contractFinishInDays;
    }

    public static class RequisitesModel {
        public String zkpo;
        public String ipn;
        public String vatn;
        public String rr;
        public String bankCode;
        public String bankName;
        public String bankAddress;
    }

    public static class CommentsModel {
        public String comment;
    }

    public static class DebtModel {
        public String licenseUsage;
        /**
         * Boxed types let each debt figure be null when no value is set, unlike the primitive
         * fields elsewhere.
         */
        public Double maximalDebt;
        public String maximalDelay;
        public Double debtSum;
        public Integer debtQty;
        public Double debtOverdue;
        public Integer debtOverdueDelay;
        public Double averageAmount;
        public Double lastPaymentValue;
        public String details;
    }

    public static class CharacteristicsModel {
        public String olSize;
        public String rate;
        public String location;
        public String olWHSize;
        public String proximityName;
        public String visitFrequency;
        public int visitingTimeH;
        public int visitingTimeM;
        public int visitingTimeCompletionH;
        public int visitingTimeCompletionM;
        public int isCurrentDay;
        public String cashFlow;
        public String licensesControl;
        public String olStockCoverDays;
    }

    public static class QualifierAddressesModel {
        public String place;
        public String kladrName;
        public String block;
        public String blockLetter;
        public String house;
        public String houseLetter;
        public String appartments;
    }

    public static class WorkingHoursModel {
        public String openTime;
        public String breakTimeFrom;
        public String breakTimeTo;
        public String closeTime;
    }

    public static class LicenseModel{
        public double startDate;
        public double endDate;
        public int expirationDays;
        public boolean isPast;
        public boolean isFuture;
        public String licenseNumber;
        public String licenseTypeCode;

        public LicenseModel() {
        }

        /**
         * Copies licenseNumber, startDate and endDate only. expirationDays, isPast, isFuture and
         * licenseTypeCode keep their defaults, and the same holds for the result of clone().
         */
        public LicenseModel(LicenseModel model) {
            this.licenseNumber = model.licenseNumber;
            this.startDate = model.startDate;
            this.endDate = model.endDate;
        }

        public LicenseModel clone() {
            return new LicenseModel(this);
        }
    }
}
