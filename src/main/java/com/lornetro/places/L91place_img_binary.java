/*
 * Plain holder for one binary's height, width and size, filled by L91place_img.
 */
package com.lornetro.places;

public class L91place_img_binary 
{
	public int height;
	public int width;
	public String size=null;	
};
