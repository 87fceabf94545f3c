/*
 * Holds the fallback text logged when a caught exception has no message.
 */
package com.lornetro.latitud91;

public class error_chains {
	public static final String CATCH_WITHOUT_MESSAGE 			= "NO hay mensaje en el catch"; 
}
