/*
 * Callback for the host to react after a new location is saved.
 */
package com.obvero.tandt;

public interface SettingCallBack {

	void Validsettings();
	
}
