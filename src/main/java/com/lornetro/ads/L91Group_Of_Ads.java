package com.lornetro.ads;

import java.util.ArrayList;

/**
 * Groups a list of ads. Lista_ads stays null until a caller assigns it.
 */
public class L91Group_Of_Ads {
	/**
	 * Representa un grupo de anuncios
	 * 
	 */
	public ArrayList<L91ad> Lista_ads=null;
	
	public L91Group_Of_Ads(){
		
	}
}
