/*
 * Turns the install and GCM broadcasts sent by InstallManager into calls on a listener supplied at
 * construction. Each of the four actions maps to one callback, and other actions are ignored.
 */
package com.galtato.library.api.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallStatusReceiver extends BroadcastReceiver{
	/**
	 * Must be non-null, since onReceive calls it without a check.
	 */
	private InstallStatusListener instance;	
	
	public interface InstallStatusListener {
	  public void onNewStatus(String status);
	  public void onGcmRegistered();
	  public void onGcmUnregistered();
	  public void onGcmCommitted();
	}	
	
	public InstallStatusReceiver (InstallStatusListener instance) {
		this.instance = instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The checks are separate ifs, but an intent has one action, so at most one callback
		// fires. The install id is null if the extra is absent.
		if (InstallManager.ACTION_INSTALL.equals(action)) {
			String installId = intent.getStringExtra(InstallManager.INSTALL_ID);
			instance.onNewStatus(installId);
		}	
		
		if (InstallManager.ACTION_GCM_REGISTERED.equals(action)) {
			instance.onGcmRegistered();
		}	
		
		if (InstallManager.ACTION_GCM_UNREGISTERED.equals(action)) {
			instance.onGcmUnregistered();
		}	
		
		if (InstallManager.ACTION_GCM_COMMITTED.equals(action)) {
			instance.onGcmCommitted();
		}	
	}


}
