package com.talmedor.swisse.merchandising.system.common_model;

import com.talmedor.swisse.merchandising.system.osd.OSDPdf;

import java.util.ArrayList;

public class ParseUpdateResult
{
	// The server's status; 0 = OK
	private int mStatus = 0;
	// The OSD PDFs received in this update, never null
	private ArrayList<OSDPdf> mOsdPdfs = new ArrayList<OSDPdf>();

	public int getStatus() { return mStatus; }
	public void setStatus(int status) { mStatus = status; }

	public ArrayList<OSDPdf> getOsdPdfs() { return mOsdPdfs; }
	public void setOsdPdfs(ArrayList<OSDPdf> osdPdfs) { mOsdPdfs = osdPdfs; }
}
