/*
 * Declares typed getters that read a value by column index or by label as String, Integer, Long or
 * Double, plus a boolean next and an int getCount; every method is declared to throw SQLException.
 */
package com.solroren.sw.SWE.print.form.connector;

import java.sql.SQLException;

public interface IStatement {
	public abstract String getStringByIndex(int index) throws SQLException;
	public abstract String getStringByLabel(String label) throws SQLException;
	public abstract Integer getIntegerByIndex(int index) throws SQLException;
	public abstract Integer getIntegerByLabel(String label) throws SQLException;
	public abstract Long getLongByIndex(int index) throws SQLException;
	public abstract Long getLongByLabel(String label) throws SQLException;
	public abstract Double getDoubleByIndex(int index) throws SQLException;
	public abstract Double getDoubleByLabel(String label) throws SQLException;
	public abstract boolean next() throws SQLException;
	public abstract int getCount() throws SQLException;
}
