/*
 * Base cash register driver whose methods are defaults for subclasses to override. Every boolean
 * operation reports false, cashOnHand and getLastError return 0, canSale returns true and
 * getErrorDescription returns mErrorDescription. Callers treat false as failure, so a subclass
 * that overrides nothing fails every operation without touching any device.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;

import java.util.Calendar;

public class ManagerBase {
	protected String mErrorDescription;
	protected boolean mCanSale;
	/**
	 * Four 1024-byte scratch buffers, allocated for every instance and visible to subclasses.
	 */
	protected byte[][] mTemporary = new byte[4][1024];

	protected int mOperatorID;

	/**
	 * Starts with an empty error description, operator 0 and sales allowed, so getErrorDescription
	 * does not return null before a subclass changes the field.
	 */
	public ManagerBase() {
		mErrorDescription = "";
		mOperatorID = 0;
		mCanSale = true;
	}

	public boolean connect(String port) {
		return false;
	}

	public boolean disconnect() {
		return false;
	}

	public boolean isConnected() {
		return false;
	}

	public boolean sale(int num, int tax, String name, double price,
			double quant, double sd, double ds) {
		return false;
	}

	public boolean sale(int num, double quant, double sd) {
		return false;
	}

	public boolean subTotal(double fn, double sn) {
		return false;
	}

	public boolean performReport(ECRReports type) {
		return false;
	}

	public boolean performReport(ECRReports type, int no, int tax) {
		return false;
	}

	public boolean performFPReport(int fnDay, int fnMonth, int fnYear,
			int sdDay, int sdMonth, int sdYear) {
		return false;
	}

	public boolean getTaxType(int[] taxNo) {
		return false;
	}

	public boolean cashAdd(double sum) {
		return false;
	}

	public boolean cashSub(double sum) {
		return false;
	}

	public double cashOnHand() {
		return 0;
	}

	public int getLastError() {
		return 0;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}

	public boolean getReport(ECRReports type) {
		return false;
	}

	public boolean openFiscalReceipt() {
		return false;
	}

	public boolean closeFiscalReceipt() {
		return false;
	}

	public boolean cancelReceipt() {
		return false;
	}

	public boolean canSale() {
		return true;
	}

	public boolean getVAT(long record, double[] VAT) {
		return false;
	}

	public boolean setVAT(double VAT, double sumTax, double sumWOTax,
			double sumWTax) {
		return false;
	}

	public boolean setTime(Calendar calendar) {
		return false;
	}

	public boolean setDate(Calendar calendar) {
		return false;
	}
}
