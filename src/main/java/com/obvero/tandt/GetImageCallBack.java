/*
 * Called by GetImageTask when its download attempt ends, whether or not it succeeded.
 */
package com.obvero.tandt;

public interface GetImageCallBack
{
	public void updateDate();
}
