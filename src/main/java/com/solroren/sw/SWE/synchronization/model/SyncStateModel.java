/*
 * Mutable holder for the settings of one sync run: the database to sync, a bit field of sync
 * flags, the sync mode and whether the run was started from the database manager. The older host,
 * port, server and per-feature boolean fields are deprecated but still readable, and toString
 * prints them next to the current fields. The fields are public with no checks, so any caller can
 * change the state between steps.
 */
package com.solroren.sw.SWE.synchronization.model;

import com.solroren.sw.SWSync.SyncPoint;

public class SyncStateModel{
	
	public static final int MODE_SWE = 0;
	public static final int MODE_SVM = 1;

	public String dbToSync = "";
	/** All sync flags */
	public int syncFlags = 0x203;
	public boolean isStartFromDbManager = false;
	/** Sync mode: MODE_SWE or MODE_SVM */
	public int syncMode = MODE_SWE;

	@Deprecated
	public String host;
	@Deprecated
	public String port;
	@Deprecated
	public SyncPoint.Server server = null;
	@Deprecated
	public String syncPointName = null;
	@Deprecated
	public boolean syncHistory = false;
	@Deprecated
	public boolean syncSalOut = false;
	@Deprecated
	public boolean syncUploadImages = false;
	@Deprecated
	public boolean syncDownloadImages = false;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Starts with Object's default class-and-hash text, so two instances can be told apart in
		// logs.
		sb.append(super.toString() + "\n");
		sb.append("IsStartFromDbManager      :  " + isStartFromDbManager + " \n");
		sb.append("Syncmode                  :  " + syncMode + " \n");
		sb.append("SyncFlags                 :  " + Integer.toBinaryString(syncFlags) + " \n");
		sb.append("DbToSync                  :  " + dbToSync + " \n");
		sb.append("Host                      :  " + host + " \n");
		sb.append("Port                      :  " + port + " \n");
		sb.append("SyncHistory               :  " + syncHistory + " \n");
		sb.append("SyncSalOut                :  " + syncSalOut + " \n");
		sb.append("DbTmSyncUploadImagesoSync :  " + syncUploadImages + " \n");
		sb.append("SyncDownloadImages        :  " + syncDownloadImages + " \n");
		// Server details are printed only when a server is set, which avoids calling getters on a
		// null reference.
		if(server != null) {
			sb.append("mServer.getAddr" + server.getAddr() + "\n");
			sb.append("mServer.getHost" + server.getHost() + "\n");
			sb.append("mServer.getName" + server.getName() + "\n");
			sb.append("mServer.getPort" + server.getPort() + "\n");
		}
		return sb.toString();
	}
}
