/*
 * Holds one value together with the SupportedTypes tag that says how it is read; both public
 * fields can be changed after construction.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync.data;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.SupportedTypes;

public class Data {
	public Object mValue;
	public SupportedTypes mType;

	public Data(SupportedTypes type, Object value) {
		this.mType = type;
		this.mValue = value;
	}
}
