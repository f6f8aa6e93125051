/*
 * Holds one order row in memory and keeps the database row in step with it. Static factories
 * either find or insert the row through DbOrders, then read it back through a cursor into a new
 * instance. The constructor turns nullable text into empty strings and forces the VAT mode to
 * match the payment form, saving at once if they disagree. Most setters compare the new value with
 * the current one and call save only on a change. save rebuilds the full column set from
 * filledValues and updates the row by order number. filledValues and loadFromCursor mirror each
 * other, turning empty text, zero dates and the -1 payment form type into NULL on write and back
 * on read.
 */
package com.solroren.sw.SWE.biz.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.order.OrderDao;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The order number, outlet card id and order date are final for an instance; the other fields
 * change through setters, most of which persist immediately.
 */
public class Order {

    /**
     * The only order number that isCorrect treats as not a real order.
     */
    public static final long ORDER_NOT_FOUND = -2;
    public static final long ALL_ORDERS = -1;
    public static final int NEED_RECALCULATE = Integer.MAX_VALUE;

    private final long mOrderNo;
    private final long mOlCardId;
    private final Date mOlOrderDate;
    private Date mOrderExecutionDate;
    private Date mOrderExpectedPaymentDate;
    private Payform mPayform;
    private String mResponsiblePerson;
    /**
     * setSignature compares this by reference, and filledValues writes it only when blobNotEmpty
     * holds.
     */
    private byte[] mSignature;
    private double mOLOrderAmount;
    private double mDiscount;
    private int mConsumerUnit;
    /**
     * This field and the proxy series, proxy number, operation id and comments are never null
     * after construction, because the constructor maps null to an empty string; their setters call
     * equals on the current value and depend on that.
     */
    private String mOLDeliveryAddress;
    private String mProxySeries;
    private String mProxyNumber;
    private Date mProxyDate;
    /**
     * The constructor and setPayform keep this equal to the payment form's VAT mode, but
     * setVatCalcMode can still set it on its own.
     */
    private boolean mVatCalcMode;
    private double mVatSum;
    private double mTransportCost;
    private String mWarehouseId;
    private String mOperationId;
    private String mComments;
    private boolean mIsReturn;
    private long mTaxFactureNo;
    private boolean mIsLocalProduct;
    private boolean mHasBoundedPayments;
    private int mIsCompleted;
    /**
     * Read from the Edit column but not written by filledValues, so save never changes that
     * column.
     */
    private int mEdit;
    private String mCustNumber;
    private String mLegalFace;
    private String mDistributorLegalFace;
    private Date mNextVisitDate;
    private String mInvestmentId;
    private boolean mUseQuants;
    /**
     * Like mPaymentId, this has no column in filledValues, so its setter changes only memory and
     * save leaves the stored value as it was.
     */
    private int mIsTaxtFormPrinted;
    private String mPaymentId;
    private String mAgreementId;

    /**
     * Read from BaseOrderNo on load but not written by filledValues, so it reaches the row only
     * when create inserts a new order.
     */
    private Long mBaseOrderNo;

    /**
     * Held in memory only; create sets it to true when it reused an order already tied to the
     * visit instead of inserting one.
     */
    private boolean mAutoDismissed;

    /**
     * filledValues writes NULL for this when it is zero or negative.
     */
    private int mDeliveryType;

    /**
     * Identity uses the order number, return flag, payment form, warehouse and operation id. Every
     * one of these except the number has a setter, so the hash changes after those setters run. An
     * order used as a hash-based key or set element must not be edited through them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Order)) return false;
        Order order = (Order) o;
        return mOrderNo == order.mOrderNo &&
                mIsReturn == order.mIsReturn &&
                Objects.equals(mPayform, order.mPayform) &&
                Objects.equals(mWarehouseId, order.mWarehouseId) &&
                Objects.equals(mOperationId, order.mOperationId);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal orders give equal hashes.
        return Objects.hash(mOrderNo, mPayform, mWarehouseId, mOperationId, mIsReturn);
    }

    /**
     * payform must be non-null because it is dereferenced below. Example: a row stored with
     * VatCalcMode 0 whose payment form reports true is corrected to true and saved during
     * construction, so merely loading an order can write to the database.
     */
    protected Order(long olCardId, long orderNo, Date olOrderDate, Date orderExecutionDate,
                 Date payDate, Payform payform, String responsiblePerson, byte[] signature,
                 double oLOrderAmount, double discount, int consumerUnit, String oLDeliveryAddress,
                 String proxySeries, String proxyNumber, Date proxyDate,
                 boolean vatCalcMode, double vatSum, double transportCost,
                 String warehouseId, String operationId, String comments, boolean isReturn,
                 long taxFactureNo, boolean isLocalProduct, boolean hasBoundedPayments,
                 int isCompleted, int Edit, String custNumber, String legalFace, String DistrLegalFace,
                 Date nextVisitDate, String investmentId, boolean useQuants,
                 int isTaxFormPrinted, String paymentId, Long baseOrderNo, String agreementId,
                 int deliveryType) {
        mOlCardId = olCardId;
        mOrderNo = orderNo;
        mOlOrderDate = olOrderDate;
        mOrderExecutionDate = orderExecutionDate;
        mOrderExpectedPaymentDate = payDate;
        mPayform = payform;
        mResponsiblePerson = responsiblePerson;
        mSignature = signature;
        mOLOrderAmount = oLOrderAmount;
        mDiscount = discount;
        mConsumerUnit = consumerUnit;
        // Null text becomes empty here so the setters can call equals without a null check;
        // filledValues turns empty text back into NULL.
        mOLDeliveryAddress = oLDeliveryAddress == null ? "" : oLDeliveryAddress;
        mProxySeries = proxySeries == null ? "" : proxySeries;
        mProxyNumber = proxyNumber == null ? "" : proxyNumber;
        mProxyDate = proxyDate;
        mVatCalcMode = vatCalcMode;
        mVatSum = vatSum;
        mTransportCost = transportCost;
        mWarehouseId = warehouseId;
        mOperationId = operationId == null ? "" : operationId;
        mComments = comments == null ? "" : comments;
        mIsReturn = isReturn;
        mTaxFactureNo = taxFactureNo;
        mIsLocalProduct = isLocalProduct;
        mHasBoundedPayments = hasBoundedPayments;
        mIsCompleted = isCompleted;
        mEdit = Edit;
        mCustNumber = custNumber;
        mLegalFace = legalFace;
        mDistributorLegalFace = DistrLegalFace;
        mNextVisitDate = nextVisitDate;
        mInvestmentId = investmentId;
        mUseQuants=useQuants;
        mIsTaxtFormPrinted = isTaxFormPrinted;
        mPaymentId = paymentId;
        mBaseOrderNo = baseOrderNo;
        mAgreementId = agreementId;
        mDeliveryType = deliveryType;

        // The payment form decides the VAT mode. save runs only after every field is assigned,
        // because filledValues reads all of them.
        if (vatCalcMode != mPayform.getVatCalcMode()) {
            mVatCalcMode = mPayform.getVatCalcMode();
            save();
        }
    }

    public long getOlCardId() {
        return mOlCardId;
    }

    public long getOrderNo() {
        return mOrderNo;
    }

    public Date getOlOrderDate() {
        return mOlOrderDate;
    }

    public Date getOrderExecutionDate() {
        return mOrderExecutionDate;
    }

    public Date getNextVisitDate() {
        return mNextVisitDate;
    }

    public Date getOrderExpectedPaymentDate() {
        return mOrderExpectedPaymentDate;
    }

    public Payform getPayform() {
        return mPayform;
    }

    public String getResponsiblePerson() {
        return mResponsiblePerson;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public double getOLOrderAmount() {
        return mOLOrderAmount;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public int getConsumerUnit() {
        return mConsumerUnit;
    }

    public String getOLDeliveryAddress() {
        return mOLDeliveryAddress;
    }

    public String getProxySeries() {
        return mProxySeries;
    }

    public String getProxyNumber() {
        return mProxyNumber;
    }

    public Date getProxyDate() {
        return mProxyDate;
    }

    public boolean getVatCalcMode() {
        return mVatCalcMode;
    }

    public double getVatSum() {
        return mVatSum;
    }

    public double getTransportCost() {
        return mTransportCost;
    }

    public String getWarehouseId() {
        return mWarehouseId;
    }

    public String getOperationId() {
        return mOperationId;
    }

    public String getComments() {
        return mComments;
    }

    public boolean getIsReturn() {
        return mIsReturn;
    }

    public long getTaxFactureNo() {
        return mTaxFactureNo;
    }

    public boolean getIsLocalProduct() {
        return mIsLocalProduct;
    }

    public boolean getHasBoundedPayments() {
        return mHasBoundedPayments;
    }

    public int getIsCompleted() {
        return mIsCompleted;
    }

    public int getEdit() {
        return mEdit;
    }

    public boolean autoDismissed() {
        return mAutoDismissed;
    }

    /**
     * Only the ORDER_NOT_FOUND value gives false; any other number, including ALL_ORDERS, counts
     * as correct.
     */
    public boolean isCorrect() {
        return ORDER_NOT_FOUND != mOrderNo;
    }

    public boolean useQuants() {
        return mUseQuants;
    }

    public String getLegalFace() {
        return mLegalFace;
    }

    public String getDistributorLegalFace() {
        return mDistributorLegalFace;
    }

    public String getInvestmentId() {
        return mInvestmentId;
    }

    public int getIsTaxFormPrinted() {
        return mIsTaxtFormPrinted;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public Long getBaseOrderNo() {
        return mBaseOrderNo;
    }

    /**
     * A null current date is first replaced by the current time so equals has something to
     * compare. With no date stored, passing yesterday differs from now, so yesterday is stored and
     * saved; passing null also differs, so null is stored and saved.
     */
    public void setOrderExecutionDate(Date orderExecutionDate) {
        if (mOrderExecutionDate == null) {
            mOrderExecutionDate = new Date();
        }

        if (!mOrderExecutionDate.equals(orderExecutionDate)) {
            mOrderExecutionDate = orderExecutionDate;
            save();
        }
    }

    public void setNextVisitDate(Date nextVisitDate) {
        // A null current value always counts as a change, so passing null while the field is
        // already null still calls save. The other null-guarded setters below behave the same way.
        if (mNextVisitDate == null || !mNextVisitDate.equals(nextVisitDate)) {
            mNextVisitDate = nextVisitDate;
            save();
        }
    }

    public void setOrderExpectedPaymentDate(Date orderExpectedPaymentDate) {
        if (mOrderExpectedPaymentDate == null || !mOrderExpectedPaymentDate.equals(orderExpectedPaymentDate)) {
            mOrderExpectedPaymentDate = orderExpectedPaymentDate;
            save();
        }
    }

    public void setPayform(Payform payform) {
        // Needs a non-null current payment form. A new form also resets the VAT mode from it
        // before the single save.
        if (!mPayform.equals(payform)) {
            mPayform = payform;
            mVatCalcMode = mPayform.getVatCalcMode();
            save();
        }
    }

    public void setResponsiblePerson(String responsiblePerson) {
        if (!Objects.equals(mResponsiblePerson, responsiblePerson)) {
            mResponsiblePerson = responsiblePerson;
            save();
        }
    }

    public void setSignature(byte[] signature) {
        // Reference comparison: a different array with identical bytes still saves, while editing
        // the current array in place and passing it back does not.
        if (mSignature != signature) {
            mSignature = signature;
            save();
        }
    }

    public void setOLOrderAmount(double oLOrderAmount) {
        // Exact double comparison, so any difference, however small, triggers a save.
        if (mOLOrderAmount != oLOrderAmount) {
            mOLOrderAmount = oLOrderAmount;
            save();
        }
    }

    public void setDiscount(double discount) {
        if (mDiscount != discount) {
            mDiscount = discount;
            save();
        }
    }

    public void setConsumerUnit(int consumerUnit) {
        if (mConsumerUnit != consumerUnit) {
            mConsumerUnit = consumerUnit;
            save();
        }
    }

    public void setOLDeliveryAddress(String oLDeliveryAddress) {
        // Calls equals on the current value without a null check, which works because the
        // constructor never leaves this field null.
        if (!mOLDeliveryAddress.equals(oLDeliveryAddress)) {
            mOLDeliveryAddress = oLDeliveryAddress;
            save();
        }
    }

    public void setProxySeries(String proxySeries) {
        if (!mProxySeries.equals(proxySeries)) {
            mProxySeries = proxySeries;
            save();
        }
    }

    public void setProxyNumber(String proxyNumber) {
        if (!mProxyNumber.equals(proxyNumber)) {
            mProxyNumber = proxyNumber;
            save();
        }
    }

    public void setProxyDate(Date proxyDate) {
        if (mProxyDate == null || !mProxyDate.equals(proxyDate)) {
            mProxyDate = proxyDate;
            save();
        }
    }

    public void setVatCalcMode(boolean vatCalcMode) {
        if (mVatCalcMode != vatCalcMode) {
            mVatCalcMode = vatCalcMode;
            save();
        }
    }

    public void setVatSum(double vatSum) {
        if (mVatSum != vatSum) {
            mVatSum = vatSum;
            save();
        }
    }

    public void setWarehouseId(String warehouseId) {
        // Uses Objects.equals because the warehouse id is not normalized by the constructor and
        // can be null.
        if (!Objects.equals(mWarehouseId, warehouseId)) {
            mWarehouseId = warehouseId;
            save();
        }
    }

    public void setOperationId(String operationId) {
        if (!mOperationId.equals(operationId)) {
            mOperationId = operationId;
            save();
        }
    }

    public void setComments(String comments) {
        if (!mComments.equals(comments)) {
            mComments = comments;
            save();
        }
    }

    public void setIsReturn(boolean isReturn) {
        if (mIsReturn != isReturn) {
            mIsReturn = isReturn;
            save();
        }
    }

    public void setLegalFace(String legalFace) {
        if (mLegalFace == null || !mLegalFace.equals(legalFace)) {
            mLegalFace = legalFace;
            save();
        }
    }

    public void setDistributorLegalFace(String distrLegalFace) {
        if (mDistributorLegalFace == null || !mDistributorLegalFace.equals(distrLegalFace)) {
            mDistributorLegalFace = distrLegalFace;
            save();
        }
    }

    public void setInvestmentId(String investmentId) {
        if (mInvestmentId == null || !mInvestmentId.equals(investmentId)) {
            mInvestmentId = investmentId;
            save();
        }
    }

    /**
     * Does not save; filledValues has no column for this value, so later saves do not persist it
     * either.
     */
    public void setIsTaxtFormPrinted(int isTaxFormPrinted) {
        mIsTaxtFormPrinted = isTaxFormPrinted;
    }

    /**
     * Same as the tax form flag: changes memory only and is absent from filledValues.
     */
    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }


    /**
     * In-memory flag only; create sets it after loading the order.
     */
    public void setAutoDismissed(boolean autoDismissed) {
        mAutoDismissed = autoDismissed;
    }

    public void setAgreementId(String agreementId) {
        // Saves unconditionally, even when the id is unchanged. The id must be numeric text or
        // null, because filledValues converts it with Integer.valueOf.
        mAgreementId = agreementId;
        save();
    }

    public String getAgreementId() {
        return mAgreementId;
    }

    public int getDeliveryType() {
        return mDeliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        if (mDeliveryType != deliveryType) {
            mDeliveryType = deliveryType;
            save();
        }
    }

    /**
     * Holding the lock on this stops two threads from interleaving the build and the write for the
     * same instance. The SET text and its bind values come from one pass over the same keys, so
     * they stay aligned: keys A and B give "A=?, B=?" with values [a, b] in that order.
     */
    public void save() {
        synchronized (this) {
            ContentValues lORD = filledValues();

            // The size is only the starting capacity; the builder grows as keys are appended.
            StringBuilder sets = new StringBuilder(lORD.size());
            List<Object> whereValues = new ArrayList<>(lORD.size());

            // The delimiter is empty before the first key and ", " before each later one.
            String del = "";
            for (String key : lORD.keySet()) {
                Object value = lORD.get(key);
                sets.append(del).append(key).append("=").append("?");
                del = ", ";
                whereValues.add(value);
            }

            DbOrders.saveOrder(mOrderNo, sets.toString(),
                    whereValues.toArray(new Object[whereValues.size()]));
        }
    }

    /**
     * Lists every column that save writes. Columns not listed here, such as Edit,
     * IsTaxFormPrinted, PaymentID, BaseOrderNo and OLCard_Id, keep their stored values.
     */
    protected ContentValues filledValues() {
        ContentValues cv = new ContentValues();
        cv.put("OLOrderDate", JulianDay.dateToJulianDay(mOlOrderDate));
        cv.put("OrderExecutionDate", JulianDay.dateToJulianDay(mOrderExecutionDate));
        // A missing date, or one at or before the epoch, is stored as NULL. loadFromCursor maps a
        // zero Julian day back to a null date.
        if (mOrderExpectedPaymentDate != null && mOrderExpectedPaymentDate.getTime() > 0) {
            cv.put("PayDate", JulianDay.dateToJulianDay(mOrderExpectedPaymentDate));
        } else {
            cv.put("PayDate", (String) null);
        }
        cv.put("PayForm_Id", mPayform.getPayformId());
        cv.put("VatCalcMode", mVatCalcMode);
        cv.put("ResponsiblePerson", mResponsiblePerson);
        // An empty or one-byte array is stored as NULL, following blobNotEmpty.
        if (blobNotEmpty(mSignature)) {
            cv.put("Signature", mSignature);
        } else {
            cv.put("Signature", (byte[]) null);
        }
        cv.put("OLOrderAmount", mOLOrderAmount);
        // The same discount goes into both columns. loadFromCursor prefers DiscountWithoutPromo
        // when it is not NULL, so a saved value reads back unchanged.
        cv.put("DiscountWithoutPromo", mDiscount);
        cv.put("Discount", mDiscount);
        cv.put("ConsumerUnit", mConsumerUnit);
        // Empty strings are written as NULL, undoing the constructor's null-to-empty mapping.
        cv.put("OLDeliveryAddress", TextUtils.isEmpty(mOLDeliveryAddress) ? null : mOLDeliveryAddress);
        cv.put("ProxySeries", TextUtils.isEmpty(mProxySeries) ? null : mProxySeries);
        cv.put("ProxyNumber", TextUtils.isEmpty(mProxyNumber) ? null : mProxyNumber);
        if (mProxyDate != null && mProxyDate.getTime() > 0) {
            cv.put("ProxyDate", JulianDay.dateToJulianDay(mProxyDate));
        } else {
            cv.put("ProxyDate", (String) null);
        }
        cv.put("VAT_Sum", mVatSum);
        cv.put("TransportCost", mTransportCost);
        cv.put("W_Id", mWarehouseId);
        cv.put("Operation_Id", TextUtils.isEmpty(mOperationId) ? null : mOperationId);
        cv.put("Comments", TextUtils.isEmpty(mComments) ? null : mComments);
        cv.put("IsReturn", mIsReturn);
        cv.put("TaxFactureNo", mTaxFactureNo);
        cv.put("IsLocalProducts", mIsLocalProduct);
        cv.put("HasUnboundPayments", mHasBoundedPayments);
        cv.put("IsCompleted", mIsCompleted);
        cv.put("CustNumber", mCustNumber);
        cv.put("PComp_id", mLegalFace);
        cv.put("PCDistr_id", mDistributorLegalFace);
        cv.put("NextVisitDate", JulianDay.dateToJulianDay(mNextVisitDate));
        if (TextUtils.isEmpty(mInvestmentId)) {
            cv.putNull("InvestmentId");
        } else {
            cv.put("InvestmentId", mInvestmentId);
        }
        // A payment form type of -1 means no type and is stored as NULL, matching the read side in
        // loadFromCursor.
        if (mPayform.getPayformType() == -1) {
            cv.putNull("PayFormType");
        } else {
            cv.put("PayFormType", mPayform.getPayformType());
        }
        // Integer.valueOf needs numeric text; for example, "12" is stored as the number 12.
        cv.put("AgreementId", mAgreementId != null ? Integer.valueOf(mAgreementId) : null);
        // Only positive delivery types are stored; 0 or -3 both become NULL.
        cv.put("DeliveryType", mDeliveryType > 0 ? mDeliveryType : null);

        return cv;
    }

    /**
     * Counts only arrays of two or more bytes as content: {7} gives false and {7, 8} gives true.
     */
    public static boolean blobNotEmpty(byte[] blob) {
        return blob != null && blob.length > 1;
    }

    /**
     * Returns null when no row has this order number.
     */
    public static Order getOrder(long orderNo) {
        return loadFromCursor(orderNo);
    }

    public static Order getNewOrder(long visitDs, Long baseOrderNo) {
        return create(visitDs, baseOrderNo);
    }

    /**
     * Reuses the order already tied to the visit when getOrderNoForVisit finds one. Otherwise it
     * takes a new number from Counters and inserts a row. baseOrderNo is applied only to a newly
     * inserted row.
     */
    protected static Order create(long visitDs, Long baseOrderNo) {
        Long keyId = DbOrders.getOrderNoForVisit(visitDs, true);
        boolean autoDismissed = keyId != null;

        int custNumber = getCustNumber();
        // With customer numbering off, the label is the literal text "NULL". Otherwise it is the
        // user prefix, a dash and the number padded to six digits, so 42 becomes the prefix
        // followed by "-000042".
        String custPrefix = custNumber == -1 ? "NULL" : DbMobileModuleUser.getUserPrefix()
                + "-" + String.format("%06d", custNumber);

        if (!autoDismissed) {
            keyId = Counters.getNewOrderNo();
            Log.d("Order creating... ", "created - " + keyId);
            DbOrders.createOrder(visitDs, keyId, custPrefix, baseOrderNo);
            Log.d("Order", "keyId=" + keyId);
        }

        // The instance is built from the stored row, so any defaults set by createOrder appear in
        // it. The result is null if the row is not found.
        Order order = loadFromCursor(keyId);
        if (order != null) {
            // The flag is set after loading and is never saved.
            order.setAutoDismissed(autoDismissed);
        }

        return order;
    }

    public static Order createNewOrdeFromTemplate(long visitDs, int documentTypeId) {
        return createNewOrdeFromTemplate(visitDs, documentTypeId, null);
    }

    /**
     * Throws before any number is allocated when neither the argument nor the stored preference
     * names a template.
     */
    public static Order createNewOrdeFromTemplate(long visitDs, int documentTypeId, String templateId) {
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get())) {
            throw new IllegalArgumentException("No template id set");
        }
        // A fresh number is always taken here; unlike create, this never reuses an existing order
        // for the visit.
        Long keyid = Counters.getNewOrderNo();

        int custNumber = getCustNumber();
        String custNumberFullLabel = custNumber == -1 ? "NULL" : DbMobileModuleUser.getUserPrefix() + "-" + String.format("%06d", custNumber);
        DbOrders.createOrder(visitDs, keyid, custNumberFullLabel, null);

        // A given template id overwrites the stored preference before loadTemplate runs, and it
        // stays stored after this call returns.
        if (!TextUtils.isEmpty(templateId)) {
            Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(templateId);
        }

        // loadTemplate runs on the new order and then cleanTemplate runs; only after both is the
        // row read back.
        DbDocumentTemplates.loadTemplate(keyid, documentTypeId);
        DbDocumentTemplates.cleanTemplate();

        return loadFromCursor(keyid);
    }

    /**
     * Try-with-resources closes the cursor on every path. Only the first row is used, and an empty
     * result gives null.
     */
    private static Order loadFromCursor(Long orderNo) {
        try (Cursor c = DbOrders.getItemCursor(orderNo)) {
            if (c.moveToFirst()) {
                return loadFromCursor(c);
            }
        }
        return null;
    }

    /**
     * Returns -1 when customer numbering is off for the current user; the factories turn that into
     * the label "NULL".
     */
    private static int getCustNumber() {
        return DbMobileModuleUser.getUseCustNumber() ? DbMobileModuleUser.getCustNumber() : -1;
    }

    @SuppressWarnings("ConstantConditions")
    protected static Order loadFromCursor(Cursor c) {
        long orderNo = c.getLong(c.getColumnIndex("OrderNo"));
        long olCardId = c.getLong(c.getColumnIndex("OLCard_Id"));
        Date olOrderDate = JulianDay.julianDayToDate(c.getDouble(c.getColumnIndex("OLOrderDate")));
        double oed = c.getDouble(c.getColumnIndex("OrderExecutionDate"));
        // A zero Julian day means no date. OLOrderDate has no such check and is always converted.
        Date orderExecutionDate = oed == 0 ? null : JulianDay.julianDayToDate(oed);
        double pd = c.getDouble(c.getColumnIndex("PayDate"));
        Date payDate = pd == 0 ? null : JulianDay.julianDayToDate(pd);
        int payformId = c.getInt(c.getColumnIndex("PayForm_Id"));
        int payformType;
        // A NULL type becomes -1, the value that filledValues turns back into NULL.
        if (c.isNull(c.getColumnIndex("PayFormType"))) {
            payformType = -1;
        } else {
            payformType = c.getInt(c.getColumnIndex("PayFormType"));
        }
        Payform payform = OrderDao.get().getPayform(payformId, payformType);
        // When OrderDao has no matching form, a new Payform is built from the id and type alone,
        // so the constructor always receives a non-null form.
        if (payform == null) {
            payform = new Payform(payformId, payformType);
        }
        String responsiblePerson = c.getString(c.getColumnIndex("ResponsiblePerson"));
        byte[] signature = c.getBlob(c.getColumnIndex("Signature"));
        double OLOrderAmount = c.getDouble(c.getColumnIndex("OLOrderAmount"));
        double discount;
        // Falls back to the Discount column only when DiscountWithoutPromo is NULL.
        if (c.isNull(c.getColumnIndex("DiscountWithoutPromo"))) {
            discount = c.getDouble(c.getColumnIndex("Discount"));
        } else {
            discount = c.getDouble(c.getColumnIndex("DiscountWithoutPromo"));
        }
        int consumerUnit = c.getInt(c.getColumnIndex("ConsumerUnit"));
        String oLDeliveryAddress = c.getString(c.getColumnIndex("OLDeliveryAddress"));
        String proxySeries = c.getString(c.getColumnIndex("ProxySeries"));
        String proxyNumber = c.getString(c.getColumnIndex("ProxyNumber"));
        double proxyJulianDay = c.getDouble(c.getColumnIndex("ProxyDate"));
        Date proxyDate = proxyJulianDay == 0 ? null : JulianDay.julianDayToDate(proxyJulianDay);
        boolean vatCalcMode = c.getInt(c.getColumnIndex("VatCalcMode")) != 0;
        double vatSum = c.getDouble(c.getColumnIndex("VAT_Sum"));
        double transportCost = c.getDouble(c.getColumnIndex("TransportCost"));
        String warehouseId = c.getString(c.getColumnIndex("W_Id"));
        String operationId = c.getString(c.getColumnIndex("Operation_Id"));
        String comments = c.getString(c.getColumnIndex("Comments"));
        boolean isReturn = c.getInt(c.getColumnIndex("IsReturn")) != 0;
        long taxFactureNo = c.getLong(c.getColumnIndex("TaxFactureNo"));
        boolean isLocalProduct = c.getInt(c.getColumnIndex("IsLocalProducts")) != 0;
        boolean hasBoundedPayments = c.getInt(c.getColumnIndex("HasUnboundPayments")) != 0;
        int isCompleted = c.getInt(c.getColumnIndex("IsCompleted"));
        int Edit = c.getInt(c.getColumnIndex("Edit"));
        String custNumber = c.getString(c.getColumnIndex("CustNumber"));
        String legalFace = c.getString(c.getColumnIndex("PComp_id"));
        double nextVisitJulianDay = c.getDouble(c.getColumnIndex("NextVisitDate"));
        Date nextVisitDate = nextVisitJulianDay == 0 ? null : JulianDay.julianDayToDate(nextVisitJulianDay);
        String investmentId = c.getString(c.getColumnIndex("InvestmentId"));
        int isTaxFormPrinted = c.getInt(c.getColumnIndex("IsTaxFormPrinted"));
        String paymentId = c.getString(c.getColumnIndex("PaymentID"));
        // The isNull check keeps a missing base order as null rather than reading it as 0.
        Long baseOrderNo = c.isNull(c.getColumnIndex("BaseOrderNo")) ? null : Long.valueOf(c.getLong(c.getColumnIndex("BaseOrderNo")));
        String distrLegalFace = c.getString(c.getColumnIndex("PCDistr_id"));
        String agreementId = c.getString(c.getColumnIndex("AgreementId"));
        int deliveryType = c.getInt(c.getColumnIndex("DeliveryType"));

        return new Order(olCardId, orderNo, olOrderDate, orderExecutionDate, payDate, payform,
                responsiblePerson, signature, OLOrderAmount, discount, consumerUnit,
                oLDeliveryAddress, proxySeries, proxyNumber, proxyDate, vatCalcMode,
                vatSum, transportCost, warehouseId, operationId, comments, isReturn,
                taxFactureNo, isLocalProduct, hasBoundedPayments, isCompleted, Edit, custNumber,
                legalFace, distrLegalFace, nextVisitDate, investmentId,
                DbOrderTypes.useQuants(payform.getPayformId()), isTaxFormPrinted, paymentId,
                baseOrderNo, agreementId, deliveryType);
    }
}
