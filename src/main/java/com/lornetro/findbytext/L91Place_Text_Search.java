/*
 * Holds one search result row, filled by parse_JSON_list_places and shown by the list adapter.
 */
package com.lornetro.findbytext;

public class L91Place_Text_Search
	{
	String								ID_data=null;
	String								Type=null;
	/**
	 * Raw server text, split on "- <i>" into Titulo and Address.
	 */
	String								Texto_Server=null;
	String								Titulo=null;
	String								Address=null;
	}
