package com.jalmenex.firma_s.utils;

import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.LocalizacionModel;

import org.springframework.http.HttpStatus;

public class LocalizacionUtils {

  protected float defaultX = 0.0f;
  protected float defaultY = 0.0f;
  protected int page = 1;

  /**
   * Pages are 1-based. Non-numeric coordinates or page throw NumberFormatException rather than
   * CustomException.
   */
  public static LocalizacionModel getCoordenadas(String coordenadaX, String coordenadaY, String pagina,
      int totalPageNumber) throws CustomException, Exception {

    // Definir la localizacion By default: última página, x = 0, y = 10
    if (coordenadaX == null && coordenadaY == null && pagina == null) {
      return new LocalizacionModel(totalPageNumber, 0.0f, 10.0f);
    }

    // Extraer la localizacion de la firma
    LocalizacionModel localizacionModel = new LocalizacionModel();

    // A missing value takes its default: x = 0, y = 10, the last page
    float x = coordenadaX != null ? Float.parseFloat(coordenadaX) : 0.0f;
    float y = coordenadaY != null ? Float.parseFloat(coordenadaY) : 10.0f;

    localizacionModel.setX(x);
    localizacionModel.setY(y);

    // "LAST" matches in any case. With totalPageNumber 5, "last" gives page 5, while "0" or "6"
    // fails the range check below.
    localizacionModel.setPage(pagina == null || pagina.equalsIgnoreCase("LAST") ? totalPageNumber : Integer.parseInt(pagina));

    //Evaluar si la página no se sale del rango
    if (localizacionModel.getPage() > totalPageNumber || localizacionModel.getPage() < 1)
      throw new CustomException("La página indicada no existe", HttpStatus.BAD_REQUEST);

    return localizacionModel;
  }
}
