/*
 * Callback that L91Header_Config.mbl_news_has_been_loaded invokes on the currently registered
 * header parent.
 */
package com.lornetro.header;

public interface IL91Header_Interface {

	public void IMbl_news_has_been_loaded();
	
}
