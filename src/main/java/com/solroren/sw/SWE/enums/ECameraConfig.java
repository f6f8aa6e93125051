/*
 * Lists the camera resolutions that can be chosen, each with a numeric id, a width and height, and
 * a display label. Stored ids are turned back into a constant through getEntryById, and the
 * compression bounds are shared statics.
 */
package com.solroren.sw.SWE.enums;

public enum ECameraConfig {
	VGA (0, 640, 480, "VGA 640*480"),
	SVGA (1, 800, 600, "SVGA 800*600"),
	XGA (2, 1024, 768, "XGA 1024*768"),
	SXGA (3, 1280, 1024, "SXGA 1280*1024");
	
	
	/**
	 * Lower and upper bounds for the compression rate, held once on the enum and not on each
	 * constant.
	 */
	public static int MIN_COMPRESSION_RATE = 50;
	public static int MAX_COMPRESSION_RATE = 99;
	
	private int xAxe;
	private int yAxe;
	private int id;
	private String entryName;
	
	/**
	 * Constructor.
	 * 
	 * @param xAxe
	 * @param yAxe
	 * @param id - unique id
	 * @param entryName - entry value
	 */
	private ECameraConfig(int id, int xAxe, int yAxe, String entryName) {
		this.xAxe = xAxe;
		this.yAxe = yAxe;
		this.id = id;
		this.entryName = entryName;
	}

	public int getxAxe() {
		return xAxe;
	}

	public int getyAxe() {
		return yAxe;
	}
	
	public int getId() {
		return id;
	}
	
	public String getEntryName() {
		return entryName;
	}

	/**
	 * Compares the id with each constant in turn; any id outside 0..3, such as 7, falls back to
	 * VGA, so the method never returns null or throws.
	 */
	public static ECameraConfig getEntryById(int cameraType) {
		final ECameraConfig result;
		
		if (ECameraConfig.VGA.getId() == cameraType) {
			result = ECameraConfig.VGA;
		} else if (ECameraConfig.SVGA.getId() == cameraType) {
			result = ECameraConfig.SVGA;
		} else if (ECameraConfig.XGA.getId() == cameraType) {
			result = ECameraConfig.XGA;
		} else if (ECameraConfig.SXGA.getId() == cameraType) {
			result = ECameraConfig.SXGA;
		} else {
			result = ECameraConfig.VGA;
		}
		
		return result;
	}
	
	
}
