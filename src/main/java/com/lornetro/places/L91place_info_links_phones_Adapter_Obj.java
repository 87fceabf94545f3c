/*
 * One info-list row; Tipo_dato decides whether link, phone, Full_Address or nothing is shown.
 */
package com.lornetro.places;

public class L91place_info_links_phones_Adapter_Obj
{
	public static enum TIPO {TITLE_PHONES, TITLE_LINKS, PHONES, LINKS, ADDRESS};
	
	public TIPO Tipo_dato = null;
	
	public L91place_link  link  = null;
	public L91place_phone phone = null;
	public String Full_Address = null;
	
};
