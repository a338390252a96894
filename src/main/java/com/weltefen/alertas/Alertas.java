/*
 * Holds one day of alerts parsed from an XML DOM node: the total from its cantidad attribute and
 * one ProvinciaAlertas per child node, in document order. A static list shares the parsed days
 * between screens through setAlertas and getAlertas.
 */
package com.weltefen.alertas;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Alertas {

	/**
	 * Shared by every instance and screen; null until setAlertas is first called.
	 */
	private static ArrayList<Alertas> alertas = null;
	private final ArrayList<ProvinciaAlertas> provincias = new ArrayList<ProvinciaAlertas>();
	private int cantidad;
	/**
	 * Starts at 1 and is not reassigned anywhere in this class, so getDisponibilidad returns 1.
	 */
	private int disponibilidad = 1;

	public Alertas(Node xml) {

		NamedNodeMap elemento = xml.getAttributes();
		
		if (elemento != null) {
			try {
				// A missing cantidad attribute makes getNamedItem return null, which is caught and
				// gives a total of zero.
				cantidad = Integer.parseInt(elemento.getNamedItem("cantidad").getNodeValue());			
			} catch (NullPointerException e) {
				cantidad = 0;
			}
		} else {
			cantidad = 0;
		}
		
		Node siguiente = xml.getFirstChild();
				
		while (siguiente != null) {
			provincias.add(new ProvinciaAlertas(siguiente));
			
			try {
				siguiente = siguiente.getNextSibling();
			} catch (IndexOutOfBoundsException e) {
				siguiente = null;
			}
		}		
	}
	
	public final int getCantidad()
	{
		return cantidad;
	}

	public int getDisponibilidad()
	{
		return disponibilidad;
	}
	
	public final ArrayList<ProvinciaAlertas> getProvincias()
	{
		return provincias;
	}
	
	public final ProvinciaAlertas getProvincia(int posicion)
	{
		return provincias.get(posicion);
	}		

	public static final ArrayList<Alertas> getAlertas()
	{
		return alertas;
	}
	
	public static final void setAlertas(ArrayList<Alertas> alertas1)
	{
		alertas = alertas1;
	}
	
}
