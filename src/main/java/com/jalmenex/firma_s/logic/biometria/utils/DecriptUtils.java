/*
 * Encrypts and decrypts the personal fields of biometric callbacks, requests and users by routing
 * every value through one injected crypto service. encrypt and decrypt are the only calls to that
 * service, and every other method applies one of them field by field. encriptando changes the
 * callback tree in place and returns it. encryptSolicitud, encryptUsuario and decryptUsuario write
 * only to a fresh object. Encryption failures stop the work with an IllegalStateException, while
 * decryption failures are logged and the input is returned as it was.
 */
package com.jalmenex.firma_s.logic.biometria.utils;

import com.jalmenex.firma_s.logic.biometria.model.TCallbackBiometria;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.TUsuario;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TDataBiometria;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TErrorMessage;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TImageData;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadorSeccion;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TIndicadores;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TMetadata;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TProcesado;
import com.jalmenex.firma_s.logic.biometria.model.biometria.TResultData;

import ec.tws2.crypto.run.CryptoMain;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DecriptUtils {
    /**
     * Single service that performs every encryption and decryption here; it is supplied through
     * the constructor Lombok generates for final fields.
     */
    private final CryptoMain cryptoService;

    /**
     * Walks the callback graph, sets each child's link back to its parent, and encrypts the
     * sensitive strings in place; the same callback instance is returned. Each branch is skipped
     * when its object is null, so a callback that carries only an error message just gets that
     * message linked. Images, certificate and error text keep their values.
     */
    public TCallbackBiometria encriptando(TCallbackBiometria callback) {
        try {
            if(callback.getData()!=null){
                TDataBiometria data = callback.getData();
                // Data is linked to the callback before the images are linked to data, so every
                // level of the tree points to the one above it.
                data.setCallback(callback);
                data.setFrontAttempt(callback.getData().getFrontAttempt());
                data.setBackAttempt(callback.getData().getBackAttempt());
                data.setSelfieAttempt(callback.getData().getSelfieAttempt());
                data.setImageData(callback.getData().getImageData());

                if(data.getImageData()!=null) {
                    for (TImageData image : data.getImageData()) {

                        image.setDataBiometria(data);
                        image.setImage(image.getImage());
                        image.setType(image.getType());

                    }
                }
            }
            if(callback.getErrorMessage()!=null){
                TErrorMessage err = callback.getErrorMessage();
                err.setCallback(callback);
                err.setError(err.getError());
            }
            if(callback.getIndicator()!=null){
                TIndicadores indicadores = callback.getIndicator();
                indicadores.setCallback(callback);
                // Confidence is copied from the callback onto the indicator in clear, not
                // encrypted.
                indicadores.setConfidence(callback.getConfidence());
                if(indicadores.getFront()!=null){
                    TIndicadorSeccion front = indicadores.getFront();
                    front.setIndicator(indicadores);
                    // Front and back sections encrypt the same three fields; a null field still
                    // goes to encrypt, which returns null if the service rejects it.
                    front.setMetadata(this.encrypt(front.getMetadata()));
                    front.setFingerCode(this.encrypt(front.getFingerCode()));
                    front.setIdentificationNumber(this.encrypt(front.getIdentificationNumber()));
                }
                if(indicadores.getBack()!=null){
                    TIndicadorSeccion back = indicadores.getBack();
                    back.setIndicator(indicadores);
                    back.setMetadata(this.encrypt(back.getMetadata()));
                    back.setFingerCode(this.encrypt(back.getFingerCode()));
                    back.setIdentificationNumber(this.encrypt(back.getIdentificationNumber()));
                }
                if(indicadores.getMetadata()!=null){
                    TMetadata metadata = indicadores.getMetadata();
                    metadata.setIndicadores(indicadores);

                    if(metadata.getProcessed()!=null){
                        TProcesado proc = metadata.getProcessed();
                        proc.setMetadata(metadata);
                        // proc is the same object as metadata.getProcessed(), so each getter here
                        // reads that field before its own setter replaces it with the encrypted
                        // value.
                        proc.setIdentificationNumber(this.encrypt(metadata.getProcessed().getIdentificationNumber()));
                        proc.setFullName(this.encrypt(metadata.getProcessed().getFullName()));
                        proc.setFingerCode(this.encrypt(metadata.getProcessed().getFingerCode()));
                        proc.setExpirationDate(this.encrypt(metadata.getProcessed().getExpirationDate()));
                        proc.setExpeditionDate(this.encrypt(metadata.getProcessed().getExpeditionDate()));
                        proc.setCurrentDate(this.encrypt(metadata.getProcessed().getCurrentDate()));
                        proc.setCurrentAge(this.encrypt(metadata.getProcessed().getCurrentAge()));
                        proc.setBirthPlace(this.encrypt(metadata.getProcessed().getBirthPlace()));
                        proc.setBirthDate(this.encrypt(metadata.getProcessed().getBirthDate()));
                    }
                    if(metadata.getResult()!=null){
                        TResultData result = metadata.getResult();
                        result.setMetadata(metadata);
                        // Only the password of the result is encrypted; the certificate is set
                        // back to its own value.
                        result.setCertificate(metadata.getResult().getCertificate());
                        result.setPassword(this.encrypt(metadata.getResult().getPassword()));
                    }

                }

            }
        }catch (Exception e){
            // Any failure, including the IllegalStateException thrown by encrypt, is logged and
            // rethrown wrapped, so the caller gets an exception instead of the callback; fields
            // encrypted before the failure stay changed in the object.
            log.warn("ERROR AL ENCRIPTAR LA INFORMACIÓN DE CALLBACK",e);
            throw new IllegalStateException("ERROR AL ENCRIPTAR LA INFORMACIÓN DE CALLBACK", e);
        }
        return callback;
    }

    /**
     * Returns the decrypted value, or the argument unchanged when the service throws; that failure
     * is only logged at info level.
     */
    public String decrypt(String decryptData) {
        try {
            decryptData = cryptoService.decrypt(decryptData);
        }catch (Exception e){
            log.info("no se ha encriptado nada"+e.getMessage());
        }
        return decryptData;
    }
    /**
     * Returns the service's ciphertext for the value. On failure a non-null value raises
     * IllegalStateException, while a null value comes back as null, so an empty optional field
     * does not stop a whole object from being encrypted.
     */
    public String encrypt(String encryptValue) {
        try {
            encryptValue = cryptoService.encriptar(encryptValue);
        }catch (Exception e){
            log.info("no se ha encriptado nada"+e.getMessage());
            // A value that could not be encrypted is never handed on as if it were
            if (encryptValue != null) {
                throw new IllegalStateException("No se pudo encriptar la información", e);
            }
        }
        return encryptValue;
    }
    /**
     * Builds a new request whose phone, callback URL, address, city, email, finger code,
     * identification, reason and full names are encrypted, while client code, origin, channel,
     * reference transaction and link lifetime are copied in clear. Fields not set here keep the
     * new object's defaults. If any encrypt call throws, the exception propagates and no request
     * is returned.
     */
    public TSolicitud encryptSolicitud(TSolicitud snSinEncriptar) {
        TSolicitud se = new TSolicitud();
        se.setCodigoCliente(snSinEncriptar.getCodigoCliente());
        se.setOrigen(snSinEncriptar.getOrigen());
        se.setCanal(snSinEncriptar.getCanal());
        se.setCellphoneNumber(encrypt(snSinEncriptar.getCellphoneNumber()));
        se.setCallbackUrl(encrypt(snSinEncriptar.getCallbackUrl()));
        se.setReferenceTransaction(snSinEncriptar.getReferenceTransaction());
        se.setAddress(encrypt(snSinEncriptar.getAddress()));
        se.setCity(encrypt(snSinEncriptar.getCity()));
        se.setEmail(encrypt(snSinEncriptar.getEmail()));
        se.setFingerCode(encrypt(snSinEncriptar.getFingerCode()));
        se.setIdentificationNumber(encrypt(snSinEncriptar.getIdentificationNumber()));
        se.setMotivo(encrypt(snSinEncriptar.getMotivo()));
        se.setValidationLinkLifeTime(snSinEncriptar.getValidationLinkLifeTime());
        se.setNombresCompletos(encrypt(snSinEncriptar.getNombresCompletos()));
        return se;
    }
    /**
     * Returns a new user holding encrypted copies of these ten fields; any other field of the
     * argument is not carried over.
     */
    public TUsuario encryptUsuario(TUsuario snSinEncriptar) {
        TUsuario se = new TUsuario();
        se.setNombres(encrypt(snSinEncriptar.getNombres()));
        se.setApellidoPaterno(encrypt(snSinEncriptar.getApellidoPaterno()));
        se.setApellidoMaterno(encrypt(snSinEncriptar.getApellidoMaterno()));
        se.setCodigoDactilar(encrypt(snSinEncriptar.getCodigoDactilar()));
        se.setTelefono(encrypt(snSinEncriptar.getTelefono()));
        se.setCiudad(encrypt(snSinEncriptar.getCiudad()));
        se.setDireccion(encrypt(snSinEncriptar.getDireccion()));
        se.setEmail(encrypt(snSinEncriptar.getEmail()));
        se.setIdentificacion(encrypt(snSinEncriptar.getIdentificacion()));
        se.setUsername(encrypt(snSinEncriptar.getUsername()));
        return se;
    }
    /**
     * Mirrors encryptUsuario over the same ten fields, but a field that cannot be decrypted keeps
     * its stored text, so a user with partly plain fields comes back mixed instead of failing.
     */
    public TUsuario decryptUsuario(TUsuario snSinEncriptar) {
        TUsuario se = new TUsuario();
        se.setNombres(decrypt(snSinEncriptar.getNombres()));
        se.setApellidoPaterno(decrypt(snSinEncriptar.getApellidoPaterno()));
        se.setApellidoMaterno(decrypt(snSinEncriptar.getApellidoMaterno()));
        se.setCodigoDactilar(decrypt(snSinEncriptar.getCodigoDactilar()));
        se.setTelefono(decrypt(snSinEncriptar.getTelefono()));
        se.setCiudad(decrypt(snSinEncriptar.getCiudad()));
        se.setDireccion(decrypt(snSinEncriptar.getDireccion()));
        se.setEmail(decrypt(snSinEncriptar.getEmail()));
        se.setIdentificacion(decrypt(snSinEncriptar.getIdentificacion()));
        se.setUsername(decrypt(snSinEncriptar.getUsername()));
        return se;
    }

}
