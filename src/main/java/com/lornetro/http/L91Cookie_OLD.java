/*
 * Plain holder of cookie attributes as public fields, all null except Version, zero.
 */
package com.lornetro.http;

import java.util.Date;

public class L91Cookie_OLD {

	public String Domain = null;
	public Date ExpiryDate = null;
	public String Name = null;
	public String Path = null;
	public Boolean isSecure = null;
	public String Value = null;
	public int Version = 0;

}
