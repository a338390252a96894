/*
 * Reads one search result from the attributes of an XML DOM node into fields that have only
 * getters. id, nombre, provincia and url must be present, or reading the missing attribute throws;
 * pais and continente fall back to 0 when absent.
 */
package com.weltefen.prediccion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ResultadoBuscador {
	
	private final int id;
	private final String nombre, provincia, url;
	private int pais, continente;
	private double longitud, latitud;
	
	public ResultadoBuscador(Node nodoXML) {
		this.pais = 0;
		this.continente = 0;
		this.longitud = 0.0;
		this.latitud = 0.0;
		NamedNodeMap paginaAtributos = nodoXML.getAttributes();
		this.id = Integer.parseInt(paginaAtributos.getNamedItem("id").getNodeValue());
		this.nombre = paginaAtributos.getNamedItem("nombre").getNodeValue();
		this.provincia = paginaAtributos.getNamedItem("provincia").getNodeValue();
		this.url = paginaAtributos.getNamedItem("url").getNodeValue();
		if (paginaAtributos.getNamedItem("pais") != null) {
			this.pais = Integer.parseInt(paginaAtributos.getNamedItem("pais").getNodeValue());
		}
		if (paginaAtributos.getNamedItem("continente") != null) {
			this.continente = Integer.parseInt(paginaAtributos.getNamedItem("continente").getNodeValue());
		}
		// Coordinates are parsed as double first and then retried through Float. If both attempts
		// fail, each keeps the last value assigned, so a valid longitud with an invalid latitud
		// keeps the parsed longitud. A missing attribute throws NullPointerException, which is not
		// caught.
		try {
			this.longitud = Double.parseDouble(paginaAtributos.getNamedItem("longitud").getNodeValue());
			this.latitud = Double.parseDouble(paginaAtributos.getNamedItem("latitud").getNodeValue());
		} catch (NumberFormatException e) {
			// Si no se puede convertir a double, se intenta convertir como float.
			try {
				this.longitud = Float.valueOf(paginaAtributos.getNamedItem("longitud").getNodeValue()).floatValue();
				this.latitud = Float.valueOf(paginaAtributos.getNamedItem("latitud").getNodeValue()).floatValue();	
			} catch (NumberFormatException e2) {
				// Si tampoco es posible, se mantienen los valores ya asignados.
			}
		}
	}
	
	public final int getId() {
		return this.id;
	}
	public final String getNombre() {
		return this.nombre;
	}
	public final String getProvincia() {
		return this.provincia;
	}
	public final String getUrl() {
		return this.url;
	}
	public final double getLongitud() {
		return this.longitud;
	}
	public final double getLatitud() {
		return this.latitud;
	}
	public final int getContinente() {
		return this.continente;
	}
	public final int getPais() {
		return this.pais;
	}
}
