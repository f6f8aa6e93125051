/*
 * Callbacks through which the sync client asks the host for decisions (which database to use,
 * whether to overwrite it, the pincode) and reports progress, log messages, server time and the
 * final result.
 */
package com.solroren.sw.SWSync;

public interface SWSyncListener {
	public int SelectDatabase(String[] names);
	public boolean OverrideExistingDatabase(String name);
	public boolean UpdateFound(String newVersion);
	public String GetPincode();
	public void ServerTime(long time);
	public void Started();
	public void SetStepsCount(int count);
	public void SetStepsTitle(String title);
	public void SetCurrentStep(int currentStep);
	public void Write(String message, EventLevel messageType);
	public void Finish(boolean success, String dbName, String backuppedDbPath, int errCode);

	public enum EventLevel {
		/**
		 * `Write` maps an int to a level by index into `values()`, so each constant's position
		 * must equal its `value`.
		 */
		Fatal(0), Error(1), Warning(2), Notice(3), Information(4), Detailed(5), Debug(6), DebugDetailed(7);

		private final int value;

		EventLevel(int value) { this.value = value; }

		public int getValue() { return value; }
	};
}
