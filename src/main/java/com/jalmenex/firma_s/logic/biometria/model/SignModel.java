package com.jalmenex.firma_s.logic.biometria.model;

import java.time.LocalDateTime;

public class SignModel {
	
	protected String name;													// NOMBRE DEL SIGNATARIO
	protected String reason;												// RAZON POR LA QUE SE DA LA FIRMA
	protected LocalDateTime date;											// FECHA DE LA FIRMA
	protected String location;												// LOCALIZACION DE LA FIRMA
	protected String validateWith;											// WEB
	
	public SignModel(String name, String reason, String location) {
		this.name = name;
		this.reason = reason;
		// The signing date is taken when the object is built, not when getFullData is called.
		this.date = LocalDateTime.now();
		this.location = location;
		this.validateWith = "www.validacion-docs.example";
	}
	
	public String getFullData() {
		// Throws NullPointerException if name is null; other null parts print as "null".
		return "NOMBRE: " + name.toUpperCase() + "\n" +
			   "RAZON: " + reason + "\n" +
			   "LOCALIZACION: " + location + "\n" +
			   "FECHA: " + date + "\n" +
			   "VALIDAR CON: " + validateWith;
	}
}
