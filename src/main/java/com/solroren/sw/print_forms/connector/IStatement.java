package com.solroren.sw.print_forms.connector;

import java.sql.SQLException;

public interface IStatement {
	/**
	 * Test if query contains next row after current row
	 */
	boolean next() throws SQLException;
	/**
	 * Get number of rows in query
	 */
	int getCount() throws SQLException;
	/**
	 * Get integer value from field
	 */
	Integer getIntegerByLabel(String label) throws SQLException;
	/**
	 * Get integer value from field
	 */
	Integer getIntegerByIndex(int index) throws SQLException;
	/**
	 * Get long value from field
	 */
	Long getLongByLabel(String label) throws SQLException;
	/**
	 * Get long value from field
	 */
	Long getLongByIndex(int index) throws SQLException;
	/**
	 * Get double value from field
	 */
	Double getDoubleByLabel(String label) throws SQLException;
	
	/**
	 * Get double value from field
	 */
	Double getDoubleByIndex(int index) throws SQLException;
	/**
	 * Get string value from field
	 */
	String getStringByLabel(String label) throws SQLException;
	
	/**
	 * Get string value from field
	 */
	String getStringByIndex(int index) throws SQLException;
}
