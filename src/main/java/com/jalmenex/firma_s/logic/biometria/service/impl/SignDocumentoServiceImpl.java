/*
 * Signs every PDF of a multi-signer group and checks signatures on uploaded PDFs.
 * signAllDocumentsForGroup resolves the group from one request and waits until each member has a
 * stored certificate. It then passes each document through the signers in ascending request id, so
 * each signer's output becomes the next signer's input. signDocumento opens one PKCS#12 store and
 * calls signDocumentWithQRModel once per placement, appending an incremental CMS signature with a
 * QR image each time. Signed documents are saved, and a group notification is deferred until the
 * transaction commits. validarDocumento accepts an uploaded PDF when one signature matches the
 * caller's identification and passes the integrity checks.
 */
package com.jalmenex.firma_s.logic.biometria.service.impl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.StampingProperties;
import com.itextpdf.signatures.BouncyCastleDigest;
import com.itextpdf.signatures.IExternalDigest;
import com.itextpdf.signatures.IExternalSignature;
import com.itextpdf.signatures.PdfPKCS7;
import com.itextpdf.signatures.PdfSignatureAppearance;
import com.itextpdf.signatures.PdfSigner;
import com.itextpdf.signatures.PrivateKeySignature;
import com.itextpdf.signatures.SignatureUtil;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.LocalizacionModel;
import com.jalmenex.firma_s.logic.biometria.model.SignModel;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.TSolicitud;
import com.jalmenex.firma_s.logic.biometria.model.certificate.CertificateModel;
import com.jalmenex.firma_s.logic.biometria.model.documento.TDocumento;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentoFirmadoDTO;
import com.jalmenex.firma_s.logic.biometria.model.dto.FirmadocumentoDTO;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.repository.DocumentoDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmaUbicacionDAO;
import com.jalmenex.firma_s.logic.biometria.repository.FirmanteMultipleDAO;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.service.ReenvioService;
import com.jalmenex.firma_s.logic.biometria.service.SignDocumentoService;
import com.jalmenex.firma_s.logic.biometria.utils.ApiResponse;
import com.jalmenex.firma_s.logic.biometria.utils.CertificateDataExtractor;
import com.jalmenex.firma_s.logic.biometria.utils.DecriptUtils;
import com.jalmenex.firma_s.logic.biometria.utils.LocalizacionUtils;
import com.jalmenex.firma_s.logic.biometria.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@RequiredArgsConstructor
@Slf4j
public class SignDocumentoServiceImpl implements SignDocumentoService {

	private final SolicitudDAO solicitudDAO;
	private final FirmanteMultipleDAO firmanteMultipleDAO;
	private final DocumentoDAO documentoDAO;
	private final FirmaUbicacionDAO firmaDAO;
	private final ReenvioService reenvioService;
	/**
	 * Used to decrypt the stored certificate password before the PKCS#12 store is opened.
	 */
	private final DecriptUtils encriptUtils;

	/**
	 * Runs in a new transaction, so its saves commit or roll back apart from any caller's
	 * transaction. Any CustomException thrown below is unchecked and rolls back every document
	 * already saved in this call.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public ResponseEntity<ApiResponse<List<DocumentoFirmadoDTO>>> signAllDocumentsForGroup(String referenceTransaction) {
		log.info("INICIO - signAllDocumentsForGroup para: {}", referenceTransaction);

		// Validar que existe la solicitud
		TSolicitud solicitudActual = solicitudDAO.findByReferenceTransaction(referenceTransaction);
		if (solicitudActual == null) {
			throw new CustomException("Solicitud no encontrada", HttpStatus.NOT_FOUND);
		}

		// Obtener información del grupo
		TFirmanteMultiple grupo = solicitudActual.getFirmanteMultiple();
		if (grupo == null) {
			throw new CustomException("Grupo de firmantes no encontrado", HttpStatus.NOT_FOUND);
		}

		// Obtener todas las solicitudes con este código de grupo
		List<TSolicitud> solicitudes = firmanteMultipleDAO.findByCodigoGrupo(grupo.getCodigoGrupo());

		if (solicitudes == null || solicitudes.isEmpty()) {
			throw new CustomException("No existen firmantes asociados al grupo", HttpStatus.NOT_FOUND);
		}

		// Validar que todos tengan certificados
		int totalFirmantes = Integer.parseInt(grupo.getCantidadFirmantes());
		// parseInt throws NumberFormatException if the group's signer count is not numeric. When
		// fewer certificates than that count exist, the method returns OK with an empty list
		// instead of an error, and it signs nothing.
		int certificadosRecibidos = solicitudDAO.contarCertificadosPorGrupo(grupo.getCodigoGrupo());

		if (certificadosRecibidos < totalFirmantes) {
			log.info("Aún no se reciben todos los certificados... retornando lista vacía");
			return new ResponseEntity<>(ApiResponse.ok(new ArrayList<>(), false), HttpStatus.OK);
		}

		// Ordenar las solicitudes por ID de menor a mayor
		solicitudes.sort(Comparator.comparing(TSolicitud::getId));
		List<TDocumento> documentos = documentoDAO.findDocumentsByGrupo(grupo.getId());

		if (documentos == null || documentos.isEmpty()) {
			throw new CustomException("No existen documentos para firmar", HttpStatus.BAD_REQUEST);
		}

		List<DocumentoFirmadoDTO> responseData = new ArrayList<>();
		for (TDocumento doc : documentos) {
			// Content that was already signed takes priority over the original, so new signatures
			// are appended to earlier ones rather than starting from an unsigned copy.
			String pdfActual = doc.getArchivoBase64Signed() != null
					? doc.getArchivoBase64Signed()
					: doc.getArchivoBase64();

			if (pdfActual == null) {
				log.error("Documento {} sin contenido para firmar", doc.getId());
				throw new CustomException("Documento sin contenido para firmar", HttpStatus.INTERNAL_SERVER_ERROR);
			}

			// Placements are loaded once per document and then filtered per signer below.
			List<TFirmaUbicacion> ubicaciones = firmaDAO.findLocationByIdDocumento(doc.getId());
			// The list was sorted ascending by id above, which fixes the order of signatures in
			// each PDF. Every signer must have a certificate; one missing certificate aborts the
			// whole group.
			for (TSolicitud firmante : solicitudes) {

				FirmadocumentoDTO certData = solicitudDAO
						.obtenerCertificadoPorReferencia(firmante.getReferenceTransaction());

				if (certData == null) {
					log.error("Certificado faltante para la solicitud: {}", firmante.getReferenceTransaction());
					throw new CustomException(
							"Certificado faltante para " + firmante.getReferenceTransaction(),
							HttpStatus.BAD_REQUEST
					);
				}

				byte[] certificadoBytes = Base64.getDecoder().decode(certData.getCertificate());
				String passwordCert = encriptUtils.decrypt(certData.getPassword());

				// Cada firmante firma en sus propias ubicaciones y en las que no tienen solicitud
				List<TFirmaUbicacion> coordenadas = ubicaciones.stream()
						.filter(c -> c.getSolicitud() == null || c.getSolicitud().getId().equals(firmante.getId()))
						.toList();

				// Placements with no request belong to every signer. With A owned by request 1, B
				// owned by request 2 and C unowned, request 1 signs A and C, and request 2 signs B
				// and C. A signer with no placements gets the PDF back unchanged.
				String resSign = signDocumento(
						pdfActual,
						certificadoBytes,
						passwordCert,
						coordenadas,
						certData.getIdentification()
				);

				// signDocumento reports failures as a string with this prefix instead of throwing,
				// so the prefix check is the only way an error is detected here.
				if (resSign != null && resSign.startsWith("Error firmando PDF:")) {
					log.error("Error retornado por servicio de firma para documento {}: {}", doc.getId(), resSign);
					throw new CustomException(resSign, HttpStatus.INTERNAL_SERVER_ERROR);
				}
				// The output of this signer is the input for the next, so the final value carries
				// the signatures of all signers.
				pdfActual = resSign;

			}

			// Only the signed version is kept. Clearing the original makes any later call start
			// from the signed content.
			doc.setArchivoBase64Signed(pdfActual);
			doc.setArchivoBase64(null);
			doc.setFirmado(true);
			doc.setFechaFirmado(LocalDateTime.now());
			TDocumento savedDoc = documentoDAO.save(doc);
			DocumentoFirmadoDTO dtoResp = new DocumentoFirmadoDTO();
			dtoResp.setId(savedDoc.getId());
			dtoResp.setNombre(savedDoc.getNombre());
			dtoResp.setTipo(savedDoc.getTipo());
			dtoResp.setCodigoDocumento(savedDoc.getCodigoDocumento());
			dtoResp.setFechaRegistro(savedDoc.getFechaRegistro());
			dtoResp.setFechaFirmado(savedDoc.getFechaFirmado());
			dtoResp.setArchivoBase64Signed(savedDoc.getArchivoBase64Signed());
			dtoResp.setFirmado(savedDoc.isFirmado());
			responseData.add(dtoResp);
		}
		// Flushing here makes database errors surface inside this method, before the
		// synchronization is registered.
		documentoDAO.flush();

		// Notificar los documentos DESPUÉS de confirmar la transacción
		try {
			log.info("Notificando documentos firmados para el grupo: {}", grupo.getCodigoGrupo());
			String codigoGrupo = grupo.getCodigoGrupo();
			// afterCommit runs only if this transaction commits. A rollback sends no notification.
			// The catch covers only registration failures, not exceptions thrown later by
			// notificarDocumentos.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					reenvioService.notificarDocumentos(codigoGrupo);
				}
			});
		} catch (Exception e) {
			log.error("Error al notificar documentos firmados: {}", e.getMessage());
		}

		log.info("FIN - signAllDocumentsForGroup completado para: {}", referenceTransaction);
		return new ResponseEntity<>(ApiResponse.ok(responseData, false), HttpStatus.OK);
	}

	/**
	 * The same password opens both the store and the key, and only the first alias is used. Every
	 * exception, including the expired-certificate CustomException from extractInformation,
	 * becomes a returned "Error firmando PDF:" string. An empty placement list returns pdfBase64
	 * unchanged.
	 */
	@Override
	public String signDocumento(String pdfBase64, byte[] certificadoBytes, String password,
			List<TFirmaUbicacion> coordenadas, String identification) {

		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(certificadoBytes), password.toCharArray());
			String alias = ks.aliases().nextElement();
			PrivateKey pk = (PrivateKey) ks.getKey(alias, password.toCharArray());
			Certificate[] chain = ks.getCertificateChain(alias);
			CertificateModel certificateModel = extractInformation(ks, identification);

			String resultado = pdfBase64;

			for (TFirmaUbicacion coord : coordenadas) {
				// Each placement decodes the previous result again, so three placements yield
				// three incremental signatures stacked in one file.
				byte[] pdfBytes = Base64.getDecoder().decode(resultado);
				resultado = signDocumentWithQRModel(
						pdfBytes,
						certificateModel,
						pk,
						chain,
						coord.getPosX(),
						coord.getPosY(),
						coord.getPagina()
				);
			}

			return resultado;

		} catch (Exception e) {
			return "Error firmando PDF: " + e.getMessage();
		}
	}

	/**
	 * Append mode keeps earlier revisions byte-for-byte intact, so previous signatures stay valid.
	 * Each call produces one signature field whose appearance shows a 50x50 QR image next to the
	 * text "Firmado por" and the signer's name.
	 */
	protected String signDocumentWithQRModel(byte[] pdfBytes, CertificateModel certificateModel, PrivateKey pk,
			Certificate[] chain, String coordenadaX, String coordenadaY, String pageNumber) throws Exception {
		try (InputStream source = new ByteArrayInputStream(pdfBytes);
				ByteArrayOutputStream pdfSignedOut = new ByteArrayOutputStream()) {
			PdfReader reader = new PdfReader(source);
			PdfSigner signer = new PdfSigner(reader, pdfSignedOut, new StampingProperties().useAppendMode());
			// The QR payload is SignModel's full data for the certificate subject's full name.
			String qrCodeData = new SignModel(certificateModel.getSubject().getFullName(), "", "").getFullData();
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bitMatrix = qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, 50, 50,
					hints);

			ByteArrayOutputStream qrBaos = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(bitMatrix, "PNG", qrBaos);
			// The requested X, Y and page strings are resolved together with the PDF's total page
			// count.
			LocalizacionModel lm = LocalizacionUtils.getCoordenadas(coordenadaX, coordenadaY, pageNumber,
					Utils.getPageNumber(pdfBytes));
			PdfSignatureAppearance appearance = signer.getSignatureAppearance();
			appearance.setReason("");
			appearance.setLocation("");
			appearance.setSignatureGraphic(ImageDataFactory.create(qrBaos.toByteArray()));
			appearance.setLocationCaption("");
			appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
			appearance.setLayer2Text("\nFirmado por:\n" + certificateModel.getSubject().getFullName());
			appearance.setLayer2FontSize(9f);
			// The box is 200 by 50 user units, anchored at the resolved coordinates.
			appearance.setPageRect(new Rectangle(lm.getX(), lm.getY(), 200, 50));
			appearance.setPageNumber(lm.getPage());
			IExternalDigest digest = new BouncyCastleDigest();
			IExternalSignature signature = new PrivateKeySignature(pk, "SHA256", "BC");
			// CRL, OCSP and timestamp clients are null, so none of that data is embedded. An
			// estimated size of 0 lets iText size the signature container itself.
			signer.signDetached(digest, signature, chain, null, null, null, 0, PdfSigner.CryptoStandard.CMS);
			byte[] signedPdfBytes = pdfSignedOut.toByteArray();
			return Base64.getEncoder().encodeToString(signedPdfBytes);
		}
	}

	/**
	 * The PDF is accepted when at least one signature passes every check. Its certificate must
	 * give a non-null model, the subject serial number must contain identificacion (serial
	 * "ABC-123" contains "123"), nothing may be appended after the last signature, and the
	 * signature integrity check must pass. Otherwise the method throws CustomException, which the
	 * IOException catch does not intercept.
	 */
	@Override
	public ResponseEntity<?> validarDocumento(String base64, String identificacion) {
		if (!Utils.isPdfFile(base64)) {
			throw new CustomException("El archivo enviado no corresponde a un PDF.", HttpStatus.BAD_REQUEST);
		}

		byte[] decodedFile = Base64.getDecoder().decode(base64);

		InputStream source = new ByteArrayInputStream(decodedFile);

		try (PdfReader reader = new PdfReader(source)) {
			PdfDocument pdfDoc = new PdfDocument(reader);

			SignatureUtil signUtil = new SignatureUtil(pdfDoc);

			List<String> signatures = signUtil.getSignatureNames();

			// A PDF with no signatures is not an error: the response is OK with a false flag.
			if (signatures.isEmpty()) {
				pdfDoc.close();
				return new ResponseEntity<>(ApiResponse.ok("No se encontraron firmas en el documento", false),
						HttpStatus.OK);
			}

			// Determina si las modificaciones se hicieron antes o después de la firma: nada se
			// agregó al documento después de la última firma
			boolean sinCambiosPosteriores = signUtil.signatureCoversWholeDocument(signatures.get(signatures.size() - 1));
			for (String signatureName : signatures) {
				PdfPKCS7 pkcs7 = signUtil.readSignatureData(signatureName);
				CertificateDataExtractor extractor = new CertificateDataExtractor();
				CertificateModel certificateModel = extractor.extractCertificateDetails(pkcs7.getSigningCertificate(),
						identificacion);
				Calendar signingTime = pkcs7.getSignDate();
				if (null != certificateModel
						&& certificateModel.getSubject().getSerialNumber().contains(identificacion)
						&& sinCambiosPosteriores && firmaIntegra(pkcs7)) {
					pdfDoc.close();
					return new ResponseEntity<>(ApiResponse.ok(
							"Firma validada correctamente, la fecha de firma del documento es: " + signingTime.getTime(),
							true), HttpStatus.OK);
				}

			}
			pdfDoc.close();
			throw new CustomException("La firma no corresponde al usuario de la sesión", HttpStatus.BAD_REQUEST);
		} catch (IOException e) {
			java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, "ERROR AL VALIDAR LA FIRMA: ", e);
			return new ResponseEntity<>(ApiResponse.error(HttpStatus.INTERNAL_SERVER_ERROR.value(),
					"Ha ocurrido un error al validar la firma"), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Turns a GeneralSecurityException into false, so one unreadable signature does not stop the
	 * loop from checking the rest.
	 */
	private boolean firmaIntegra(PdfPKCS7 pkcs7) {
		try {
			return pkcs7.verifySignatureIntegrityAndAuthenticity();
		} catch (GeneralSecurityException e) {
			log.error("Error al verificar la integridad de la firma: {}", e.getMessage());
			return false;
		}
	}

	/**
	 * Uses the first key entry found. It throws BAD_REQUEST when the certificate's validTo is
	 * already past, and returns null when the store has no key entry.
	 */
	protected CertificateModel extractInformation(KeyStore keyStore, String identificacion)
			throws CustomException, Exception {
		// Retrieve the alias
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				X509Certificate cert = (X509Certificate) keyStore
						.getCertificate(alias);

				CertificateDataExtractor extractor = new CertificateDataExtractor();
				CertificateModel certModel = extractor.extractCertificateDetails(cert, identificacion);
				if (certModel.getValidTo().isBefore(LocalDateTime.now())) {
					throw new CustomException("El certificado ha expirado, carga una nueva firma electrónica.",
							HttpStatus.BAD_REQUEST);
				}

				return extractor.extractCertificateDetails(cert, identificacion);
			}
		}
		return null;
	}
}
