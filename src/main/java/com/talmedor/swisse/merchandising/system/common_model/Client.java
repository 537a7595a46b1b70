/*
 * Holds a client's id, name, visibility and timestamps behind getters; no constructor or setter
 * here assigns them, so they read as the defaults below unless a subclass sets the protected
 * fields.
 */
package com.talmedor.swisse.merchandising.system.common_model;

public class Client
{
	// Data
	protected int mClientId = 0;
	protected String mClientName = "";
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// GETs
	public int getClientId() { return mClientId; }
	public String getClientName() { return mClientName; }
	public boolean isVisible() { return mVisible; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }
}
