/*
 * Turns a push message Bundle into public fields: a numeric code, ids, text, slide settings and
 * alert, badge and sound taken from an optional "aps" JSON string. Call fill through the
 * constructor or later; a null bundle changes nothing.
 */
package com.galtato.library.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessage {

	public static class Aps {

		public String alert;
		public Integer badge;
		public String	sound;
	}

	
	public GcmMessage() {}
	
	public GcmMessage(Bundle bundle) {
		fill(bundle);
	}
	
	public void fill(Bundle bundle) {
		
		if(null == bundle) {
			return;
		}
		
		String pushcode = bundle.getString("c");
		// A missing or non-numeric "c" makes parseInt throw, so code falls back to 0; for example
		// "8000" gives 8000 and "abc" gives 0.
		code = 0;
		try {
			code = Integer.parseInt(pushcode);
		} catch(Exception e) {
			code = 0;
		}
		msgId = bundle.getString("i");
		from = bundle.getString("from");
		data = bundle.getString("d");
		title = bundle.getString("t");
		msg = bundle.getString("m");
		installid = bundle.getString("installid");
				
		String pushportion = bundle.getString("p");
		String pushorientation = bundle.getString("o");
		String pushspeed = bundle.getString("s");
		// Missing or empty slide values become "-1.0" or "-1", so the parses below give -1,
		// matching the field defaults.
		if (null == pushportion || pushportion.isEmpty())
			pushportion = Float.toString(-1);
		if (null == pushorientation || pushorientation.isEmpty())
			pushorientation = Integer.toString(-1);
		if (null == pushspeed || pushspeed.isEmpty())
			pushspeed = Float.toString(-1);

		portion = Float.parseFloat(pushportion);
		orientation = Integer.parseInt(pushorientation);
		// Speed is parsed as a float and truncated, so "2.7" gives 2.
		speed = (int) Float.parseFloat(pushspeed);
		
		String apsString = bundle.getString("aps");
		if (!TextUtils.isEmpty(apsString)) {
			
			// Only alert, badge and sound on this object receive the parsed values, not mAps.
			mAps = new Aps();
			try {
				JSONObject jObj = new JSONObject(apsString);
				
				try {
					alert = jObj.getString("alert");
				} catch (JSONException e) {
					alert = null;
				}
				
				try {
					badge = jObj.getInt("badge");
				} catch (JSONException e) {
					// A missing or non-integer badge becomes -1; without an "aps" string badge
					// stays 0.
					badge = -1;
				}
				
				try {
					sound = jObj.getString("sound");
				} catch (JSONException e) {
					sound = null;
				}
				
			} catch (JSONException e) {
			}
		}
	}

	public String msgId;
	public int code;
	public String title;
	public String msg;
	public Aps mAps;
	public String	alert;
	public int	badge;
	public String	sound;
	public String data;
	public String from;
	public String installid;

	public float		portion		= -1;
	public int			orientation	= -1;
	public int			speed	= -1;

}
