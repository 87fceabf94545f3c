package com.lornetro.activities;

/**
 * Implemented by screens with the shared menu, so that menu's refresh button can ask the current
 * screen to reload its own data.
 */
public interface IL91General_logged_activity {

	
	// Este método se llama desde una pantalla que tiene un menú y los datos mostrados se pueden actualizar volviendo a leerlos
	// El proceder de esta forma obedece a que la clase responsable del menú no conoce qué tipo de datos se están mostrando en cada momento
	// y es más claro si con el click en el botón de actualizar, realizamos dicha actualización en la pantalla que sepa cómo hacerlo
	public void IActualize_data (boolean Action_By_User);
	
	
}
