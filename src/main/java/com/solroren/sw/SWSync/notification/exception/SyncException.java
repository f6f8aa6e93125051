package com.solroren.sw.SWSync.notification.exception;

import java.io.IOException;

/**
 * Exceptia stocheaza evenimentele ce apar in timpul sincronizare
 * 
 */
public class SyncException extends IOException {
	private static final long serialVersionUID = -4901523627492734191L;

	public SyncException() {
		super("Error with synchronization server");
	}

	public SyncException(String exceptionMessage) {
		super(exceptionMessage);
	}
}
