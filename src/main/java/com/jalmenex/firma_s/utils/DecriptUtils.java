/*
 * Encrypts and decrypts personal data through CryptoMain, one string at a time. encrypt fails
 * loudly for any non-null value it cannot encrypt, while decrypt hands back its input unchanged on
 * failure, so data that was never encrypted comes back as it came. encriptando changes a biometric
 * callback in place, linking child objects back to their parents and encrypting a few sensitive
 * fields. encryptSolicitud, encryptUsuario and decryptUsuario instead build new objects, reading
 * their arguments only through getters.
 */
package com.jalmenex.firma_s.utils;

import com.jalmenex.firma_s.logic.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.model.TSolicitud;
import com.jalmenex.firma_s.logic.model.TUsuario;
import com.jalmenex.firma_s.logic.model.biometria.TDataBiometria;
import com.jalmenex.firma_s.logic.model.biometria.TErrorMessage;
import com.jalmenex.firma_s.logic.model.biometria.TImageData;
import com.jalmenex.firma_s.logic.model.biometria.TIndicadorSeccion;
import com.jalmenex.firma_s.logic.model.biometria.TIndicadores;
import com.jalmenex.firma_s.logic.model.biometria.TMetadata;
import com.jalmenex.firma_s.logic.model.biometria.TProcesado;
import com.jalmenex.firma_s.logic.model.biometria.TResultData;

import ec.tws2.crypto.run.CryptoMain;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DecriptUtils {

  /**
   * Injected through the Lombok-generated constructor; every encryption and decryption goes
   * through it.
   */
  private final CryptoMain cryptoService;

  /**
   * Visits data, errorMessage and indicator, each only when non-null, and returns the same
   * callback instance. Parent links are set on every child it reaches (callback, data biometria,
   * indicator, metadata), so each child points back at its owner. The only values passed through
   * encrypt are the processed full name, the processed finger code and the result password.
   */
  public TCallbackBiometria encriptando(TCallbackBiometria callback) {

    try {
      if(callback.getData() != null){
        TDataBiometria data = callback.getData();

        data.setCallback(callback);
        data.setFrontAttempt(callback.getData().getFrontAttempt());
        data.setBackAttempt(callback.getData().getBackAttempt());
        data.setSelfieAttempt(callback.getData().getSelfieAttempt());
        data.setImageData(callback.getData().getImageData());

        if (data.getImageData() != null) {
          for (TImageData image : data.getImageData()) {
            image.setDataBiometria(data);
            image.setImage(image.getImage());
            image.setType(image.getType());
          }
        }
      }

      if(callback.getErrorMessage() != null){
        TErrorMessage err = callback.getErrorMessage();

        err.setCallback(callback);
        err.setError(err.getError());
      }

      if(callback.getIndicator() !=null){
        TIndicadores indicadores = callback.getIndicator();

        indicadores.setCallback(callback);
        // Confidence is taken from the callback itself, not from the indicators object, and then
        // copied onto the indicators.
        indicadores.setConfidence(callback.getConfidence());

        if (indicadores.getFront() != null) {
          TIndicadorSeccion front = indicadores.getFront();

          front.setIndicator(indicadores);
          front.setMetadata(front.getMetadata());
          front.setFingerCode(front.getFingerCode());
          front.setIdentificationNumber(front.getIdentificationNumber());
        }

        if (indicadores.getBack() != null) {
          TIndicadorSeccion back = indicadores.getBack();

          back.setIndicator(indicadores);
          back.setMetadata(back.getMetadata());
          back.setFingerCode(back.getFingerCode());
          back.setIdentificationNumber(back.getIdentificationNumber());
        }

        if (indicadores.getMetadata() != null) {
          TMetadata metadata = indicadores.getMetadata();

          metadata.setIndicadores(indicadores);

          if (metadata.getProcessed() != null) {
            TProcesado proc = metadata.getProcessed();
            proc.setMetadata(metadata);
            proc.setIdentificationNumber(metadata.getProcessed().getIdentificationNumber());
            proc.setFullName(encrypt(metadata.getProcessed().getFullName()));
            proc.setFingerCode(encrypt(metadata.getProcessed().getFingerCode()));

            proc.setExpirationDate(metadata.getProcessed().getExpirationDate());
            proc.setExpeditionDate(metadata.getProcessed().getExpeditionDate());
            proc.setCurrentDate(metadata.getProcessed().getCurrentDate());
            proc.setCurrentAge(metadata.getProcessed().getCurrentAge());
            proc.setBirthPlace(metadata.getProcessed().getBirthPlace());
            proc.setBirthDate(metadata.getProcessed().getBirthDate());
          }

          if (metadata.getResult() != null) {
            TResultData result = metadata.getResult();

            result.setMetadata(metadata);

            result.setCertificate(metadata.getResult().getCertificate());
            result.setPassword(encrypt(metadata.getResult().getPassword()));
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including one raised by encrypt, is logged and rethrown as
      // IllegalStateException. Fields already encrypted before the failure stay encrypted, because
      // the callback is changed in place.
      log.warn("ERROR AL ENCRIPTAR LA INFORMACIÓN DE CALLBACK", e);
      throw new IllegalStateException("ERROR AL ENCRIPTAR LA INFORMACIÓN DE CALLBACK", e);
    }

      return callback;
  }

  /**
   * Replaces the argument only when decryption succeeds. On any exception it logs at info level
   * and returns the original string, null included, so plain text passes through unchanged.
   */
  public String decrypt(String decryptData){

    try {

      decryptData = cryptoService.decrypt(decryptData);

    } catch (Exception e) {

      log.info("no se ha encriptado nada"+e.getMessage());

    }

    return decryptData;
  }

  /**
   * On success the ciphertext is returned; null is the only input that can come back after a
   * failure, so a null field stays null.
   */
  public String encrypt(String encryptValue){
    try {
      encryptValue = cryptoService.encriptar(encryptValue);
    } catch (Exception e) {
      log.info("no se ha encriptado nada"+e.getMessage());
      // A value that could not be encrypted is never handed on as if it were
      if (encryptValue != null) {
        throw new IllegalStateException("No se pudo encriptar la información", e);
      }
    }
    return encryptValue;
  }

  /**
   * Copies origin, channel, reference transaction and link lifetime as they are, and encrypts
   * every other field it sets. Properties of TSolicitud not set here keep the defaults of a new
   * instance. Because encrypt throws for a value it cannot encrypt, one bad field aborts the whole
   * copy.
   */
  public TSolicitud encryptSolicitud(TSolicitud solicitud){
    TSolicitud nuevaSolicitud = new TSolicitud();
    nuevaSolicitud.setOrigen(solicitud.getOrigen());
    nuevaSolicitud.setCanal(solicitud.getCanal());

    nuevaSolicitud.setCellphoneNumber(this.encrypt(solicitud.getCellphoneNumber()));
    nuevaSolicitud.setCallbackUrl(this.encrypt(solicitud.getCallbackUrl()));
    nuevaSolicitud.setReferenceTransaction(solicitud.getReferenceTransaction());
    nuevaSolicitud.setAddress(this.encrypt(solicitud.getAddress()));
    nuevaSolicitud.setCity(this.encrypt(solicitud.getCity()));
    nuevaSolicitud.setEmail(this.encrypt(solicitud.getEmail()));
    nuevaSolicitud.setFingerCode(this.encrypt(solicitud.getFingerCode()));
    nuevaSolicitud.setIdentificationNumber(this.encrypt(solicitud.getIdentificationNumber()));
    nuevaSolicitud.setMotivo(this.encrypt(solicitud.getMotivo()));
    nuevaSolicitud.setValidationLinkLifeTime(solicitud.getValidationLinkLifeTime());
    nuevaSolicitud.setNombresCompletos(this.encrypt(solicitud.getNombresCompletos()));

    return nuevaSolicitud;
  }

  /**
   * Every copied field is encrypted into a fresh TUsuario, and properties not listed here are left
   * at the defaults of a new instance.
   */
  public TUsuario encryptUsuario(TUsuario usuario) {
    TUsuario nuevoUsuario = new TUsuario();

    nuevoUsuario.setNombres(this.encrypt(usuario.getNombres()));
    nuevoUsuario.setApellidoPaterno(this.encrypt(usuario.getApellidoPaterno()));
    nuevoUsuario.setApellidoMaterno(this.encrypt(usuario.getApellidoMaterno()));
    nuevoUsuario.setCodigoDactilar(this.encrypt(usuario.getCodigoDactilar()));
    nuevoUsuario.setTelefono(this.encrypt(usuario.getTelefono()));
    nuevoUsuario.setCiudad(this.encrypt(usuario.getCiudad()));
    nuevoUsuario.setDireccion(this.encrypt(usuario.getDireccion()));
    nuevoUsuario.setEmail(this.encrypt(usuario.getEmail()));
    nuevoUsuario.setIdentificacion(this.encrypt(usuario.getIdentificacion()));
    nuevoUsuario.setUsername(this.encrypt(usuario.getUsername()));

    return nuevoUsuario;
  }

  /**
   * Mirrors encryptUsuario over the same ten fields. Because decrypt falls back to its input, a
   * record mixing encrypted and plain values comes back with the plain ones as they were.
   */
  public TUsuario decryptUsuario(TUsuario usuario) {
    TUsuario nuevoUsuario = new TUsuario();

    nuevoUsuario.setNombres(this.decrypt(usuario.getNombres()));
    nuevoUsuario.setApellidoPaterno(this.decrypt(usuario.getApellidoPaterno()));
    nuevoUsuario.setApellidoMaterno(this.decrypt(usuario.getApellidoMaterno()));
    nuevoUsuario.setCodigoDactilar(this.decrypt(usuario.getCodigoDactilar()));
    nuevoUsuario.setTelefono(this.decrypt(usuario.getTelefono()));
    nuevoUsuario.setCiudad(this.decrypt(usuario.getCiudad()));
    nuevoUsuario.setDireccion(this.decrypt(usuario.getDireccion()));
    nuevoUsuario.setEmail(this.decrypt(usuario.getEmail()));
    nuevoUsuario.setIdentificacion(this.decrypt(usuario.getIdentificacion()));
    nuevoUsuario.setUsername(this.decrypt(usuario.getUsername()));

    return nuevoUsuario;
  }
}
