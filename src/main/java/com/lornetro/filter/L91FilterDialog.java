/*
 * Builds and runs a full-screen dialog for editing the shared category filter held in
 * AppConfig_Obj. Inicializar loads the layout, wires the two buttons and calls inicialize_dialog,
 * which inflates one row per category and, inside each, one row per criterion. Each clickable
 * image or text is tagged with its row, and each row with its model object, so the static click
 * handlers can find the model, flip its checked flag and redraw the row. Flags are written to the
 * shared objects as soon as they are toggled, so OK only closes and notifies the controller, while
 * see-all first clears every flag.
 */
package com.lornetro.filter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

public class L91FilterDialog extends Dialog {

	/**
	 * Each dialog keeps its own activity and controller, and its OK and see-all buttons report to
	 * that controller.
	 */
	public Activity L91Activity = null;
	
	public L91filter_controller Filter_Controller = null;
	
	public L91FilterDialog(L91filter_controller  mFilter_Controller , Activity mL91Activity) {
		super(mL91Activity);
		Filter_Controller = mFilter_Controller;
		L91Activity = mL91Activity;
    }
		
	public void Inicializar() {
        // Must run before any findViewById call here or in inicialize_dialog, since they all look
        // up views inside this layout.
        setContentView(R.layout.filter_categ_dialog);
        setTitle(L91Activity.getString(R.string.filter_categs_title));
 
        Button dialogButton = (Button) findViewById(R.id.filter_categ_dialog_btn_ok);
        dialogButton.setOnClickListener(Btn_Ok_Listener);

        Button Btn_Ver_Todo = (Button) findViewById(R.id.filter_categ_dialog_btn_seeall);
        Btn_Ver_Todo.setOnClickListener(Btn_Todo_Listener);
        
        inicialize_dialog();
 
        // Makes the window fill the screen, centred; show_filter calls show() only after
        // Inicializar has returned.
        getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;        
        getWindow().getAttributes().gravity = Gravity.CENTER;		
	}
	
	/**
	 * Writes nothing itself: the toggles are already stored in the shared filter objects, so it
	 * just closes and reports a user-driven change (true) to the controller.
	 */
	public View.OnClickListener Btn_Ok_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			Filter_Controller.Filter_Has_Changed(true);			
		}
	};

	/**
	 * Clears every category and criterion flag in the shared filter before closing, so the
	 * reported change is a filter with nothing checked.
	 */
	public View.OnClickListener Btn_Todo_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			AppConfig_Obj  AppConfig = AppConfig_Obj.getInstance();
			AppConfig.Filtro_Categs.set_all_unchecked();
			dismiss();
			Filter_Controller.Filter_Has_Changed(true);			
		}
	};
	
	/**
	 * For each category it builds a header row tagged with its L91FilterCateg and a nested list of
	 * criterion rows tagged with their L91FilterCriteria. Rows appear in the order that
	 * get_ordered_categ_list and get_ordered_crits_list return.
	 */
	private void inicialize_dialog (){
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		ArrayList<L91FilterCateg>  Lista_Categs = AppConfig.Filtro_Categs.get_ordered_categ_list();

	    LayoutInflater inflater = (LayoutInflater) L91Activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	    LinearLayout layout_categs = (LinearLayout)findViewById(R.id.filter_categs_out);
		
        for (int i=0;i<Lista_Categs.size();i++){
        	
        	L91FilterCateg Categ = Lista_Categs.get(i);
        	
    		// Inflated with the parent so it gets layout params, but not attached (false), so the
    		// addView below attaches it exactly once.
    		View ly_categ = inflater.inflate(R.layout.filter_categ_ly,layout_categs,false);
    		ly_categ.setTag(Categ);
    		
    		ImageView image = (ImageView) ly_categ.findViewById(R.id.filter_categ_head_img);
    		// The image and the text point to the row, not to the model, so a single handler can
    		// reach both the row to redraw and, through the row's tag, the category.
    		image.setTag(ly_categ);
    		image.setOnClickListener(Layout_categ_img_onclick);
    		
    		TextView Texto = (TextView) ly_categ.findViewById(R.id.filter_categ_head_txt);
    		Texto.setText(Categ.Nombre);
    		Texto.setTag(ly_categ);
    		Texto.setOnClickListener(Layout_categ_img_onclick);

    		// Draws the initial on/off state; for an unchecked category this also hides the
    		// criteria container, and the criterion rows are still added to it below.
    		set_categ_layout(ly_categ,Categ);
            layout_categs.addView(ly_categ);
           		
        	
    		LinearLayout layout_crits = (LinearLayout)ly_categ.findViewById(R.id.filter_categ_crits_out);

    		ArrayList<L91FilterCriteria> Lista_Criterios = Categ.get_ordered_crits_list();
            for (int j=0;j<Lista_Criterios.size();j++){
            	L91FilterCriteria Crit = Lista_Criterios.get(j);
        		View ly_crit = inflater.inflate(R.layout.filter_categ_crit_ly,layout_crits,false);
        		ly_crit.setTag(Crit);

        		ImageView image_crit = (ImageView) ly_crit.findViewById(R.id.filter_categ_crit_img);
        		image_crit.setTag(ly_crit);
        		image_crit.setOnClickListener(Layout_crit_image_onclick);

        		TextView Texto_crit = (TextView) ly_crit.findViewById(R.id.filter_categ_crit_head_txt);
    			Texto_crit.setText(Crit.Nombre);
    			Texto_crit.setTag(ly_crit);
    			Texto_crit.setOnClickListener(Layout_crit_image_onclick);

                set_crit_layout(ly_crit,Crit);
        		
                layout_crits.addView(ly_crit);
            }
        }		
	}
	
	/**
	 * Static and stateless, so one instance serves every row of every dialog. It expects v's tag
	 * to be a row view whose own tag is an L91FilterCateg, as set in inicialize_dialog.
	 */
	private static View.OnClickListener Layout_categ_img_onclick = new View.OnClickListener() {
		public void onClick(View v) {
			View ly_categ = (View)v.getTag();
			L91FilterCateg Categ = (L91FilterCateg)ly_categ.getTag();
    		// Only the category flag flips; its criteria keep their own flags while they are
    		// hidden.
    		Categ.checked = !Categ.checked;
			set_categ_layout(ly_categ,Categ);
		}
	};

	/**
	 * Uses the same tag chain as the category handler, but toggling a criterion leaves its
	 * category's flag unchanged.
	 */
	private static View.OnClickListener Layout_crit_image_onclick = new View.OnClickListener() {
		public void onClick(View v) {
			View ly_crit = (View)v.getTag();
			L91FilterCriteria Crit = (L91FilterCriteria)ly_crit.getTag();
			Crit.checked = !Crit.checked;
    		set_crit_layout(ly_crit,Crit);
		}
	};
	
	/**
	 * A checked category shows Image_Resource_id_on, black text and the criteria list; an
	 * unchecked one shows Image_Resource_id_off, light grey text, and removes the list from the
	 * layout with GONE.
	 */
	private static void set_categ_layout(View ly_categ, L91FilterCateg Categ){
		ImageView image = (ImageView) ly_categ.findViewById(R.id.filter_categ_head_img);
		TextView Texto = (TextView) ly_categ.findViewById(R.id.filter_categ_head_txt); 
		if (Categ.checked){
		    image.setImageResource(Categ.Image_Resource_id_on);
		    Texto.setTextColor(Color.BLACK);
		}else{
			image.setImageResource(Categ.Image_Resource_id_off);
			Texto.setTextColor(Color.LTGRAY);
		}

		LinearLayout layout_crits = (LinearLayout)ly_categ.findViewById(R.id.filter_categ_crits_out);
		if (Categ.checked){
			layout_crits.setVisibility(LinearLayout.VISIBLE);
		}else{
			layout_crits.setVisibility(LinearLayout.GONE);			
		}
		
	}

	/**
	 * Works like set_categ_layout, but there is no nested list to show or hide.
	 */
	private static void set_crit_layout(View ly_crit, L91FilterCriteria Crit){
		ImageView image_crit = (ImageView) ly_crit.findViewById(R.id.filter_categ_crit_img);
		TextView Texto = (TextView) ly_crit.findViewById(R.id.filter_categ_crit_head_txt);
		if (Crit.checked){
		    image_crit.setImageResource(Crit.Image_Resource_id_on);
		    Texto.setTextColor(Color.BLACK);
		}else{
			image_crit.setImageResource(Crit.Image_Resource_id_off);
			Texto.setTextColor(Color.LTGRAY);
		}
	}

}
