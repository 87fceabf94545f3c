/*
 * Callbacks the menu panel uses to report a chosen option or a request to close the app.
 */
package com.lornetro.menupanel;

public interface IL91MenuPanel {
	abstract void IMenu_Panel_Button_Pressed(L91MenuPanel.MENU_OPTION Option_Selected);
	abstract void IFinish_app();
}
