package com.lornetro.filter;

// Notifica que el filtro ha cambiado
public interface IL91filter_information 
{
	/**
	 * Notifies that the filter changed; Refresh_Lista tells the listener whether to refresh.
	 */
	public void IFilter_Has_Changed( boolean Refresh_Lista );
}
