/*
 * Turns offer data into an L91offer object and builds a short display label for it.
 * get_offer_from_json fills the public fields from a JSON array whose entries sit at fixed
 * positions. getOfferRed_Text reads type, value1, value2 and the currency fields of such an object
 * to build a label such as a percentage, an amount, a free-item count or an "XxY" ratio. The
 * string constants are the type values the label method recognises.
 */
package com.lornetro.offers;

import android.content.Context;
import android.util.Log;

import com.lornetro.activities.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91offer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Offer type values compared with type in getOfferRed_Text; they are not final, so reassigning
	 * one changes which offers match.
	 */
	public static String DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
	public static String DISCOUNT_EXACT  = "DISCOUNT_EXACT";
	public static String FREE_OBJECT = "FREE_OBJECT";
	public static String FREE_X_OBJECTS = "FREE_X_OBJECTS";
	public static String GEN_CURRENCY = "GEN_CURRENCY";
	public static String GEN_PERCENT = "GEN_PERCENT";
	public static String EVENT = "EVENT";
	public static String X_PER_Y = "X_PER_Y";
	public static String GIFT = "GIFT";
	
	public String offer_id  =null ;//string,
	public String lang  =null ;//string,
	
	public String title =null ;//string,
	public String description =null ;//string,
	
	public String type =null ;//string,
	public String subtype =null ;//string,
	
	public String currency_id =null ;//string,
	public String currency_singular  =null ;//type: string
	public String currency_plural  =null ;//type: string
	public String currency_symbol  =null ;//type: string
	
	/**
	 * value1 is the main amount (percent, money or item count) and value2 is used only by X_PER_Y;
	 * both stay null when the JSON entry is null.
	 */
	public Double value1 ;//type: double, format: double},
	public Double value2 ;//type: double, format: double},
	
	public String valid_from =null ; //type: date
	public String valid_to =null ;//type: date
	
	public boolean combined =false ;//type: boolean

	public boolean printed_table =false ;//type: boolean
	
	public String marker_id  =null ;//type: string
	public String mdu_id  =null ;//type: string
	public String user_id  =null ;//type: string
	public String created_by  =null ;//type: string
	public String marker_title  =null ;//type: string
	public String image_id  =null ;//type: string
	
	public String inserted_on  =null ;//type: string, format: datetime},
	public String activated_on  =null ;//type: string, format: datetime},
	public String canceled_on  =null ;//type: string, format: datetime},
	public String contracted_until =null ;//type:datetime
	
	public Double longitude ;
	public Double latitude ;
	
	
	public L91offer() {
		
	}

	
	// Builds an offer from a positional JSON array; longitude/latitude only when more than 20 entries are present
	public static L91offer get_offer_from_json(JSONArray Arr_Json){   
		
		L91offer offer = new L91offer();
		try {
			// Each position maps to one field, so the sender's array order must match exactly. A
			// JSON null gives a null String or Double, or false for the booleans.
			offer.offer_id = (Arr_Json.get(0)==JSONObject.NULL ? null :  Arr_Json.getString(0));

			offer.marker_id = (Arr_Json.get(1)==JSONObject.NULL ? null :  Arr_Json.getString(1));
			offer.mdu_id = (Arr_Json.get(2)==JSONObject.NULL ? null :  Arr_Json.getString(2));
			
			offer.type = (Arr_Json.get(3)==JSONObject.NULL ? null :  Arr_Json.getString(3));
			offer.subtype = (Arr_Json.get(4)==JSONObject.NULL ? null :  Arr_Json.getString(4));
			offer.combined = (Arr_Json.get(5)==JSONObject.NULL ? false :  Arr_Json.getBoolean(5));
			
			offer.valid_from = (Arr_Json.get(6)==JSONObject.NULL ? null :  Arr_Json.getString(6));
			offer.valid_to = (Arr_Json.get(7)==JSONObject.NULL ? null :  Arr_Json.getString(7));
			
			offer.value1 = (Arr_Json.get(8)==JSONObject.NULL ? null :  Arr_Json.getDouble(8));
			offer.value2 = (Arr_Json.get(9)==JSONObject.NULL ? null :  Arr_Json.getDouble(9));
			
			offer.currency_id = (Arr_Json.get(10)==JSONObject.NULL ? null :  Arr_Json.getString(10));

			offer.printed_table = (Arr_Json.get(11)==JSONObject.NULL ? false :  Arr_Json.getBoolean(11));
						
			offer.title = (Arr_Json.get(12)==JSONObject.NULL ? null :  Arr_Json.getString(12));
			offer.description = (Arr_Json.get(13)==JSONObject.NULL ? null :  Arr_Json.getString(13));
			
			offer.marker_title = (Arr_Json.get(14)==JSONObject.NULL ? null :  Arr_Json.getString(14));
			offer.image_id = (Arr_Json.get(15)==JSONObject.NULL ? null :  Arr_Json.getString(15));
			
			offer.currency_singular = (Arr_Json.get(16)==JSONObject.NULL ? null :  Arr_Json.getString(16));
			offer.currency_plural = (Arr_Json.get(17)==JSONObject.NULL ? null :  Arr_Json.getString(17));
			offer.currency_symbol = (Arr_Json.get(18)==JSONObject.NULL ? null :  Arr_Json.getString(18));
			
			// With exactly 20 entries, index 19 is not read and longitude and latitude stay null.
			if (Arr_Json.length()>20) {
				offer.longitude  = (Arr_Json.get(19)==JSONObject.NULL ? null :  Arr_Json.getDouble(19));
				offer.latitude = (Arr_Json.get(20)==JSONObject.NULL ? null :  Arr_Json.getDouble(20));
			}
			
			return offer;		
			
		} catch (JSONException e) {
			// get throws JSONException when an index is past the end, so an array with 19 or fewer
			// entries ends here, as does a wrong type at any position. The caller then gets null
			// rather than a partly filled offer.
			Log.d("offer.get_offer_from_json","Exception. "+ e.toString());
			e.printStackTrace();
		}
		

		return null;
		
	}

	// Pads a single decimal digit to two (e.g. "2.5" -> "2.50")
	private static String getOfferRed_Text_money_2_dec(String Str_Valor1) {
		String Decimales=null;
		
		// Only values with a decimal point are changed. Because the caller first strips a trailing
		// ".0", whole amounts such as 5.0 reach here as "5" and stay without decimals.
		if (Str_Valor1.contains(".")) {
			Decimales = Str_Valor1.substring(Str_Valor1.indexOf(".")+1);
			 if (Decimales.length()<=1) {
				 Decimales+="0";
				 String Entero = Str_Valor1.substring(0,Str_Valor1.indexOf("."));
				 Str_Valor1 = Entero+"."+Decimales;
			 }
		}

		
		return Str_Valor1;
	}


	public static String getOfferRed_Text(Context Contexto, L91offer Oferta) {
		String Texto="";
		String Moneda; 
		
		
		// The symbol is preferred. Otherwise the singular or plural name is chosen by comparing
		// value1 with 1, which unboxes value1, so value1 must be non-null on that path.
		if (Oferta.currency_symbol != null) {
			Moneda = Oferta.currency_symbol;
		} else { 
	        if (Oferta.value1 == 1) {
	        	Moneda = Oferta.currency_singular;
	        } else {
	        	Moneda = Oferta.currency_plural;
	        }
		}
        String Str_Valor1="";
        String Str_Valor2="";
        
        Str_Valor1 = String.valueOf(Oferta.value1);
        Str_Valor2 = String.valueOf(Oferta.value2) ;
        
        // Removes the decimal part of whole numbers, e.g. 3.0 becomes "3", while 2.5 keeps its
        // form "2.5".
        if (Str_Valor1.endsWith(".0")) {
        	Str_Valor1 = Str_Valor1.substring(0,Str_Valor1.length()-2);
        }
        if (Str_Valor2.endsWith(".0")) {
        	Str_Valor2 = Str_Valor2.substring(0,Str_Valor2.length()-2);
        }
        
		
    	// type must be non-null because equals is called on it.
    	if (Oferta.type.equals(DISCOUNT_PERCENT)) {
    		Texto = "-"+Str_Valor1+" %";
    	} else if (Oferta.type.equals(DISCOUNT_EXACT)) {
    		// For example, value1 2.5 with symbol "$" gives "-2.50 $".
    		Texto = "-"+getOfferRed_Text_money_2_dec(Str_Valor1)+" "+Moneda;
    	} else if (Oferta.type.equals(FREE_OBJECT)) {
    		// A count of 1 is dropped, so one free item reads as just the free text with a leading
    		// space; value1 3.0 reads "3" plus the free text.
    		if (Str_Valor1.equals("1")) {
    			Str_Valor1="";
    		}
    		Texto = Str_Valor1 + " "+Contexto.getString(R.string.free);
    	} else if (Oferta.type.equals(FREE_X_OBJECTS)) {
    		if (Str_Valor1.equals("1")) {
    			Str_Valor1="";
    		}
    		Texto =  Str_Valor1 +" "+Contexto.getString(R.string.free);
    	} else if (Oferta.type.equals(GEN_CURRENCY)) {
    		Texto =  getOfferRed_Text_money_2_dec(Str_Valor1)+" "+Moneda;
    	} else if (Oferta.type.equals(GEN_PERCENT)) {
    		Texto = Str_Valor1 +" %";
    	} else if (Oferta.type.equals(EVENT)) {
    		Texto =  getOfferRed_Text_money_2_dec(Str_Valor1)+" "+Moneda;
    	} else if (Oferta.type.equals(X_PER_Y)) {
    		// For example, value1 3.0 and value2 2.0 give "3x2".
    		Texto =  Str_Valor1+"x"+Str_Valor2;
    	} else if (Oferta.type.equals(GIFT)) {
    		if (Str_Valor1.equals("1")) {
    			Str_Valor1="";
    		}
    		Texto =  Str_Valor1 +" "+Contexto.getString(R.string.free);
    	} else {
    		// Unrecognised types are only logged, and the method then returns the empty string.
    		Log.e("L91offer_listview_ArrayAdapter.getOfferRed_Text","No se encuentra el tipo adecuado para Oferta.type="+(Oferta.type==null? "(null)":Oferta.type));
    	}
    	
    	return Texto;
    }

}
