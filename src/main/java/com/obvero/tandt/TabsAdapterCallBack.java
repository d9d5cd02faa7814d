/*
 * Callback for asking the implementer to reload its image.
 */
package com.obvero.tandt;

public interface TabsAdapterCallBack {

	void updateImage();
	
}
