/*
 * Uninstallation request row adding outlet and warehouse names to inherited relocation fields.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class UnInstallationModel extends BaseRelocation {
	public String olName;
	public String warehouseName;
}
