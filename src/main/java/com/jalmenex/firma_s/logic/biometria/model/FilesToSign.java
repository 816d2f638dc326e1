package com.jalmenex.firma_s.logic.biometria.model;

/**
 * Request of FirmaService.signDocWithQR; nothing reads a member of it yet.
 */
public class FilesToSign {
}
