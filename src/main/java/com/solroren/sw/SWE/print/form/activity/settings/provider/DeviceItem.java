/*
 * Plain holder for one printer connection: its link type (one of the three constants, DEVICE_NON
 * by default), address and printer model.
 */
package com.solroren.sw.SWE.print.form.activity.settings.provider;

import com.solroren.sw.SWE.print.form.printer.enums.EPrinters;

public class DeviceItem {
	public static final int DEVICE_NON = -1;
    public static final int DEVICE_BLUETOOTH = 0;   
    public static final int DEVICE_WIFI = 1;
    
    public int type = DEVICE_NON;
    public String address = "";
	public EPrinters printer = EPrinters.EpsonPrinter;
}
