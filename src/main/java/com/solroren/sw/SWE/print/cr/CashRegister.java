/*
 * Wraps the fiscal cash-register driver chosen for the configured printer. init reads the
 * cash-register printer from settings, picks a ManagerBase by its type and clears the code
 * provider that maps material ids to register item codes. connect then opens the link at the
 * stored address. Other calls forward to the manager and yield false, -1, an empty string or
 * ERR_UNKNOWN when init found no printer. The code map is cleared again after each Z report.
 */
package com.solroren.sw.SWE.print.cr;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.manager.FactoryManager;
import com.solroren.sw.SWE.print.cr.manager.ManagerBase;

public class CashRegister {
    private ManagerBase mCRManager;

    private boolean mIsInit;
    private boolean mIsConnected;
    private boolean mConnectionError;
    private String mAddress;

    public CashRegister() {
    }

    public boolean init() {
        Printer cr = SettingsDb.getPrint().getCashRegister();
        if (cr != null) {
            mAddress = cr.address;
            mCRManager = FactoryManager.getInstance().getCR(cr.type);

            // Cleared so that the first sale of each material registers it on the register again
            // with full details.
            SettingsDb.getCodeProvider().clear();
            mIsInit = true;
        } else {
            mIsInit = false;
        }
        return mIsInit;
    }

    public boolean connect() {
        boolean connectionEstablished = false;
        if (mCRManager != null)
        {
            connectionEstablished = mCRManager.connect(mAddress);
            // Remembered so that getErrorDiscription reports the connection failure rather than
            // the manager's own last error.
            mConnectionError = !connectionEstablished;
        }

        mIsConnected = connectionEstablished;
        return mIsConnected;
    }

    public boolean disconnect() {
        boolean disconnect = false;
        if (mCRManager != null) {
            disconnect = mCRManager.disconnect();
        }

        mConnectionError = false;
        mIsConnected = false;
        return disconnect;
    }

    public boolean openFiscalReceipt() {
        return mCRManager != null && mCRManager.openFiscalReceipt();
    }

    public boolean closeFiscalReceipt() {
        return mCRManager != null && mCRManager.closeFiscalReceipt();
    }

    public boolean sale(int materialId, int vatType, String description, double quantity, double sum, double dSumPercent, double forceVat) {
        boolean result = false;
        if (mCRManager != null && mCRManager.canSale()) {
            // Quantities below 0.01 are not sent to the register and count as success; for
            // example, 0.005 returns true without a sale.
            if (!(quantity < 0.01)) {
                int id = (int)SettingsDb.getCodeProvider().get(materialId);
                // A code of -1 means the material has no code yet: it is added to the provider and
                // sold with VAT type, description and percentages. A known code is sold with only
                // code, quantity and sum.
                if (id == -1) {
                    id = (int)SettingsDb.getCodeProvider().add(materialId);
                    result = mCRManager.sale(id, vatType, description, quantity, sum, dSumPercent, forceVat);
                } else {
                    result = mCRManager.sale(id, quantity, sum);
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public boolean performReport(ECRReports type) {
        boolean result = false;

        if (mCRManager != null) {
            result = mCRManager.performReport(type);
            // Cleared even when the report call fails, since result is not checked.
            if (type == ECRReports.Z_REPORT) {
                SettingsDb.getCodeProvider().clear();
            }
        }
        return result;
    }

    public boolean performReport(ECRReports type, int dateBegin, int dateEnd) {
        return mCRManager != null && mCRManager.performReport(type, dateBegin, dateEnd);
    }

    public boolean getReport(ECRReports type) {
        return mCRManager != null && mCRManager.getReport(type);
    }

    public boolean subTotal(double dAddDelta, double dSubDelta) {
        if (mCRManager != null) {
            // Deltas within 0.00001 of zero succeed without calling the register. Otherwise the
            // subtract delta is pushed 0.000001 away from zero: 2.5 becomes 2.500001, -2.5 becomes
            // -2.500001, and an exact 0.0 becomes -0.000001.
            if (dAddDelta < 0.00001 && dAddDelta > -0.00001 && dSubDelta < 0.00001 && dSubDelta > -0.00001)
                return true;
            else
                return mCRManager.subTotal(dAddDelta, (dSubDelta > 0.0) ? dSubDelta + 0.000001 : dSubDelta - 0.000001);
        } else
            return false;
    }

    public double getVat(int id) {
        // One-element array used as an out parameter; it stays -1 if there is no manager or the
        // manager does not fill it.
        double[] vat = new double[1];
        vat[0] = -1;

        if (mCRManager != null) {
            mCRManager.getVAT(id, vat);
        }

        return vat[0];
    }

    public boolean cashAdd(double sum) {
        return mCRManager != null && mCRManager.cashAdd(sum);
    }

    public boolean cashSub(double sum) {
        return mCRManager != null && mCRManager.cashSub(sum);
    }

    public boolean performFPReport(int dayStart, int monthStart, int yearStart, int dayEnd, int monthEnd, int yearEnd) {
        return mCRManager != null
                && mCRManager.performFPReport(dayStart, monthStart, yearStart, dayEnd, monthEnd, yearEnd);
    }

    public double cashOnHand() {
        return (mCRManager != null) ? mCRManager.cashOnHand() : -1.0;
    }

    public boolean cancelReceipt() {
        return mCRManager != null
                && mCRManager.cancelReceipt();
    }

    public String getErrorDiscription() {
        return mCRManager != null ? (mConnectionError ? SalesWorksApplication.getContext().getString(R.string.msg_cash_register_error_connect) : mCRManager.getErrorDescription() ) : "";
    }

    public FiscalErrors getError() {
        return mCRManager != null ? FiscalErrors.getByCode(mCRManager.getLastError()) : FiscalErrors.ERR_UNKNOWN;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    private int getTaxType() {
        if (mCRManager != null) {
            int[] taxType = new int[1];
            mCRManager.getTaxType(taxType);
        }
        return -1;
    }
}
