/*
 * Drives the signing service end to end. A test opens a request, posts the provider's biometric
 * callback to the callback endpoint, then reads what the service forwards to a ClientReceiver and
 * what it stored in the pruebas tables. Signed PDFs are read back twice: through iText for
 * signature integrity and whole-file coverage, and through the com.lowagie reader for each
 * signer's name, page and position. A fresh receiver is started before each test and closed after
 * it, and its url is passed as the callback address. Other tests call SignDocumentoService
 * directly to check page limits, certificates without a country, and changes made after the last
 * signature.
 */
package com.jalmenex.firma_s;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.signatures.PdfPKCS7;
import com.itextpdf.signatures.SignatureUtil;
import com.jalmenex.firma_s.exceptions.CustomException;
import com.jalmenex.firma_s.logic.biometria.model.TFirmanteMultiple;
import com.jalmenex.firma_s.logic.biometria.model.certificate.CertificateModel;
import com.jalmenex.firma_s.logic.biometria.model.firma.TFirmaUbicacion;
import com.jalmenex.firma_s.logic.biometria.repository.SolicitudDAO;
import com.jalmenex.firma_s.logic.biometria.service.DocumentoCoreService;
import com.jalmenex.firma_s.logic.biometria.service.SignDocumentoService;
import com.jalmenex.firma_s.logic.biometria.utils.CertificateDataExtractor;
import com.jalmenex.firma_s.logic.biometria.model.dto.DocumentDTO;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfStamper;

import ec.tws2.crypto.run.CryptoMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class FirmaFlowTest extends IntegrationTest {

    @Autowired
    private CryptoMain crypto;

    @Autowired
    private SolicitudDAO solicitudDAO;

    @Autowired
    private DocumentoCoreService core;

    @Autowired
    private SignDocumentoService signService;

    /**
     * Folder taken from the ruta.temporal.firma property; the guardar test reads the written
     * certificate back from it.
     */
    @Value("${ruta.temporal.firma}")
    private String carpetaCertificados;

    private ClientReceiver client;

    @BeforeEach
    void startClient() throws Exception {
        // A new receiver for each test, on its own port, so each test's assertions see only
        // messages sent to its own url.
        client = new ClientReceiver();
    }

    @AfterEach
    void stopClient() {
        client.close();
    }

    /** A biometria_firma request of one signer with one document; answers its reference. */
    private String requestWithDocument(String dni, String codigo, int pages, Object pagina, Object coordenada)
            throws Exception {
        Map<String, String> fields = biometria(dni, client.url());
        // The documentos field is a JSON string holding a one-element list. pagina and coordenada
        // are passed through as given, so a caller may pass a single value or a list.
        fields.put("documentos", objectMapper.writeValueAsString(List.of(
                Fixtures.document(codigo, Fixtures.pdfBase64(pages), pagina, coordenada))));
        // The request code is read from /data/codigo of the answer and turned into the callback
        // reference by referenceOf.
        return referenceOf(json(call(form("/v2/solicitud/biometria_firma", fields))).at("/data/codigo").asText());
    }

    /** A biometric request without documents; answers its reference. */
    private String requestWithoutDocuments(String dni) throws Exception {
        // Uses the /v2/solicitud/biometria endpoint, which is sent no documentos field.
        return referenceOf(json(call(form("/v2/solicitud/biometria", biometria(dni, client.url()))))
                .at("/data/codigo").asText());
    }

    private void providerPosts(String reference, String status, Fixtures.Signer signer) throws Exception {
        // Posts straight to the callback endpoint and fails the test unless the answer is 200. A
        // null signer gives a body without certificate and password.
        mvc.perform(post("/callback/v1/callback-biometria").contentType("application/json")
                .content(objectMapper.writeValueAsString(Fixtures.callback(reference, status, signer))))
                .andExpect(status().isOk());
    }

    /** The signatures of a signed PDF, checked through the PDF stand-in: their signing certificates. */
    private List<X509Certificate> verifiedSigners(String pdfBase64) throws Exception {
        // Decodes with iText's reader; an invalid Base64 string or PDF makes this throw and fails
        // the test.
        PdfDocument pdf = new PdfDocument(new PdfReader(new ByteArrayInputStream(Base64.getDecoder().decode(pdfBase64))));
        SignatureUtil util = new SignatureUtil(pdf);
        List<X509Certificate> signers = new ArrayList<>();
        for (String name : util.getSignatureNames()) {
            PdfPKCS7 pkcs7 = util.readSignatureData(name);
            // Each signature must verify, and the failure message names it by its field name.
            assertThat(pkcs7.verifySignatureIntegrityAndAuthenticity()).as(name).isTrue();
            // Certificates are collected in the order getSignatureNames gives, and the tests
            // compare that list with containsExactly.
            signers.add(pkcs7.getSigningCertificate());
        }
        // Exactly one signature may cover the whole file. Each later incremental signature extends
        // the file past the byte ranges of earlier ones, so this is the last one, and any change
        // appended after it leaves none.
        assertThat(util.getSignatureNames()).filteredOn(util::signatureCoversWholeDocument).hasSize(1);
        return signers;
    }

    @Test
    void callbackIsForwardedThenTheGroupIsSignedAndDelivered() throws Exception {
        String dni = Fixtures.dni();
        // A two-page PDF with pagina [1, last] and two coordinates asks for two placements by the
        // same signer, so the delivered PDF must carry two signatures with that certificate.
        String reference = requestWithDocument(dni, "DOC-" + dni, 2, List.of("1", "last"), List.of("100,100", "300,200"));
        Fixtures.Signer signer = Fixtures.signer(dni, "ANA PRUEBA");
        providerPosts(reference, "SUCCESS", signer);

        // until collects every message up to and including ENTREGA_DOCUMENTO, so the exact list
        // below also checks that nothing else came before it.
        List<JsonNode> messages = client.until("ENTREGA_DOCUMENTO");
        assertThat(messages).extracting(m -> m.get("tipo").asText())
                .containsExactly("PRUEBA_VIDA", "PRUEBA_VIDA_PROCESANDO", "ENTREGA_DOCUMENTO");
        JsonNode biometric = messages.get(0);
        // The forwarded message carries the group code from groupOf, not the provider's reference.
        assertThat(biometric.at("/codigo").asText()).isEqualTo(groupOf(reference));
        assertThat(biometric.at("/indicadores/metadata/procesada/identificacion").asText()).isEqualTo(dni);
        assertThat(biometric.at("/indicadores/metadata/procesada/lugar_nacimiento").asText()).isEqualTo("QUITO");
        // 0.95 is the selfie image's similarity in Fixtures.callback, not the callback's 0.97
        // confidence.
        assertThat(biometric.at("/data/rostroSimilitud").asDouble()).isEqualTo(0.95);
        JsonNode delivered = messages.get(2);
        assertThat(delivered.at("/data/codigo_documento").asText()).isEqualTo("DOC-" + dni);
        assertThat(verifiedSigners(delivered.at("/data/archivo").asText()))
                .containsExactly(signer.certificate(), signer.certificate());
        assertThat(jdbc.queryForObject("select firmado from pruebas.t_documento where codigo_documento = ?",
                Boolean.class, "DOC-" + dni)).isTrue();
        // The stored full name is compared with crypto.encriptar of the plain name, not with the
        // raw text.
        assertThat(jdbc.queryForObject("select p.full_name from pruebas.t_callback_biometria c join pruebas.t_indicadores i"
                + " on i.callback_id = c.id join pruebas.t_metadata m on m.id = i.metadata_id join pruebas.t_procesado p"
                + " on p.id = m.processed_id where c.reference_transaction = ?", String.class, reference))
                .isEqualTo(crypto.encriptar("ANA PRUEBA"));
    }

    @Test
    void registeredSendsThePreCallbackAndErrorSendsItsMessage() throws Exception {
        String reference = requestWithDocument(Fixtures.dni(), "REG-" + Fixtures.dni(), 1, "1", List.of("10,10"));
        // REGISTERED must produce only the processing notice. drain waits a fixed 1.5 s because no
        // closing message is expected here.
        providerPosts(reference, "REGISTERED", null);
        List<JsonNode> registered = client.drain(1500);
        assertThat(registered).extracting(m -> m.get("tipo").asText()).containsExactly("PRUEBA_VIDA_PROCESANDO");

        // ERROR on the same reference must forward the text of the callback's errorMessage and
        // leave every document of the group unsigned.
        providerPosts(reference, "ERROR", null);
        List<JsonNode> error = client.drain(1500);
        assertThat(error).extracting(m -> m.get("tipo").asText()).containsExactly("PRUEBA_VIDA");
        assertThat(error.get(0).get("error").asText()).isEqualTo("Selfie no coincide");
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_documento d join pruebas.t_firmante_multiple g"
                + " on g.id = d.grupo_id where g.codigo_grupo = ? and d.firmado", Integer.class, groupOf(reference)))
                .isZero();
    }

    @Test
    void unknownReferenceAndIncompleteBodyAreRejected() throws Exception {
        // An unknown reference is answered 400, with the reference quoted in messages.error.
        mvc.perform(post("/callback/v1/callback-biometria").contentType("application/json")
                .content(objectMapper.writeValueAsString(Fixtures.callback("no-existe", "SUCCESS", null))))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages.error").value("Error: No se encontró la solicitud con referenceTransaction: no-existe"));
        // A body holding only a status field is also refused with 400.
        mvc.perform(post("/callback/v1/callback-biometria").contentType("application/json").content("{\"status\":\"OK\"}"))
                .andExpect(status().isBadRequest());
    }

    /** Each signature of a signed PDF, read back: "signer's name, page (x,y)". */
    private List<String> placedSignatures(String pdfBase64) throws Exception {
        // Uses the com.lowagie reader, whose AcroFields give each signed field's page and box.
        AcroFields fields = new com.lowagie.text.pdf.PdfReader(Base64.getDecoder().decode(pdfBase64)).getAcroFields();
        List<String> placed = new ArrayList<>();
        for (String name : fields.getSignedFieldNames()) {
            // The array is read as page, left x, bottom y, truncated to int, so [1, 100.0, 100.0,
            // ...] becomes "1 (100,100)".
            float[] at = fields.getFieldPositions(name);
            // The name is taken from the certificate inside the signature itself, so it shows who
            // actually signed each field, whatever the request said.
            placed.add(new CertificateDataExtractor().extractCertificateDetails(fields.verifySignature(name)
                    .getSigningCertificate(), null).getSubject().getFullName()
                    + ", " + (int) at[0] + " (" + (int) at[1] + "," + (int) at[2] + ")");
        }
        return placed;
    }

    /** A signer at page 1 of the first document and page 2 of the second, at the same point. */
    private Map<String, Object> firmanteEnDos(String dni, String uno, String dos, String coordenada) {
        // firmante builds the entry with one coordinate for document uno on page 1. The
        // coordenadas list is then replaced by that first entry plus one for page 2 of document
        // dos at the same point.
        Map<String, Object> firmante = firmante(dni, uno, "1", coordenada);
        firmante.put("coordenadas", List.of(((List<?>) firmante.get("coordenadas")).get(0),
                Map.of("codigoDocumento", dos, "pagina", "2", "coordenada", coordenada)));
        return firmante;
    }

    @Test
    void groupWaitsForEverySignersCertificateThenEachSignsAtItsOwnPlaces() throws Exception {
        String a = Fixtures.dni();
        String b = Fixtures.dni();
        String uno = "MULTI-" + a;
        String dos = "MULTI2-" + a;
        // Both signers sign the same two documents, a at x 100 and b at x 350, so placedSignatures
        // can tell their placements apart.
        List<Map<String, Object>> firmantes = List.of(firmanteEnDos(a, uno, dos, "100,100"),
                firmanteEnDos(b, uno, dos, "350,100"));
        // The test takes /data/0 as a's request and /data/1 as b's, matching the order of
        // firmantes.
        JsonNode answer = json(call(form("/solicitud-multiples-firmantes", Map.of("firmantes",
                objectMapper.writeValueAsString(firmantes), "tiempoValidoLink", "30", "callbackUrl", client.url(),
                "motivo", "Contrato", "documentos", objectMapper.writeValueAsString(List.of(
                        Fixtures.document(uno, Fixtures.pdfBase64(1), "1", null),
                        Fixtures.document(dos, Fixtures.pdfBase64(2), "2", null)))))));
        Fixtures.Signer signerA = Fixtures.signer(a, "ANA PRUEBA");
        Fixtures.Signer signerB = Fixtures.signer(b, "LUIS PRUEBA");

        // After only a's callback the group is still incomplete: only the biometric result is
        // forwarded and uno stays unsigned.
        providerPosts(referenceOf(answer.at("/data/0/codigo").asText()), "SUCCESS", signerA);
        assertThat(client.drain(2000)).extracting(m -> m.get("tipo").asText()).containsExactly("PRUEBA_VIDA");
        assertThat(jdbc.queryForObject("select firmado from pruebas.t_documento where codigo_documento = ?",
                Boolean.class, uno)).isFalse();

        // b's callback completes the group, and both documents are then signed and delivered.
        providerPosts(referenceOf(answer.at("/data/1/codigo").asText()), "SUCCESS", signerB);
        client.until("ENTREGA_DOCUMENTO");
        for (String documento : List.of(uno, dos)) {
            String signed = jdbc.queryForObject("select archivo_base64signed from pruebas.t_documento"
                    + " where codigo_documento = ?", String.class, documento);
            // uno was requested on page 1 and dos on page 2, as firmanteEnDos sets them.
            int page = documento.equals(uno) ? 1 : 2;
            // containsExactly requires a's signature to be listed before b's in each document.
            assertThat(verifiedSigners(signed)).containsExactly(signerA.certificate(), signerB.certificate());
            assertThat(placedSignatures(signed)).as(documento).containsExactlyInAnyOrder(
                    "ANA PRUEBA, " + page + " (100,100)", "LUIS PRUEBA, " + page + " (350,100)");
        }
    }

    /** A request with a stored certificate and, added afterwards, one document of its group. */
    private String signedUpRequestWithPendingDocument(String dni, String codigo) throws Exception {
        // A request without documents followed by a SUCCESS callback stores the signer's
        // certificate. drain discards the messages this produces, so later assertions see only new
        // ones.
        String reference = requestWithoutDocuments(dni);
        providerPosts(reference, "SUCCESS", Fixtures.signer(dni, "ANA PRUEBA"));
        client.drain(1000);
        DocumentDTO document = objectMapper.convertValue(Fixtures.document(codigo, Fixtures.pdfBase64(1), "1",
                List.of("20,20")), DocumentDTO.class);
        // The document is saved through DocumentoCoreService into the request's group rather than
        // through an endpoint.
        TFirmanteMultiple grupo = solicitudDAO.findByReferenceTransaction(reference).getFirmanteMultiple();
        core.guardarDocumentosConCoordenadas(List.of(document), grupo);
        return reference;
    }

    @Test
    void firmarInternamenteSignsTheGroupOnDemand() throws Exception {
        String dni = Fixtures.dni();
        String reference = signedUpRequestWithPendingDocument(dni, "INT-" + dni);
        // firmar-internamente signs with the certificate already stored from the callback and
        // answers the signed documents.
        JsonNode answer = json(call(post("/firmar-internamente").param("referenceTransaction", reference))
                .andExpect(status().isOk()));
        assertThat(answer.at("/data/0/codigoDocumento").asText()).isEqualTo("INT-" + dni);
        assertThat(verifiedSigners(answer.at("/data/0/archivoBase64Signed").asText())).hasSize(1);
        // hasSize(2) means exactly one message comes before the delivery.
        assertThat(client.until("ENTREGA_DOCUMENTO")).hasSize(2);
    }

    @Test
    void registerSignAddsDocumentsAndAnswersThemSigned() throws Exception {
        String dni = Fixtures.dni();
        // register-sign is keyed by the group code, not by the callback reference.
        String group = groupOf(signedUpRequestWithPendingDocument(dni, "RS0-" + dni));
        String documentos = objectMapper.writeValueAsString(List.of(Fixtures.document("RS-" + dni,
                Fixtures.pdfBase64(1), "1", List.of("60,60"))));
        JsonNode answer = json(call(form("/v2/solicitud/register-sign", Map.of("referenceTransaction", group,
                "documentos", documentos))).andExpect(status().isOk()));
        // The answer lists both the document added earlier and the new one, and every one of them
        // must be signed.
        assertThat(answer.get("data")).extracting(d -> d.get("codigoDocumento").asText())
                .containsExactlyInAnyOrder("RS0-" + dni, "RS-" + dni);
        assertThat(answer.get("data")).allSatisfy(d -> assertThat(d.get("firmado").asBoolean()).isTrue());
        // An unknown reference is answered 404 here, unlike the 400 of the callback endpoint.
        call(form("/v2/solicitud/register-sign", Map.of("referenceTransaction", "no-existe", "documentos", documentos)))
                .andExpect(status().isNotFound());
    }

    @Test
    void solicitudFirmaSignsWithTheGivenCertificate() throws Exception {
        String dni = Fixtures.dni();
        String reference = requestWithoutDocuments(dni);
        Fixtures.Signer signer = Fixtures.signer(dni, "ANA PRUEBA");
        // The password is sent as crypto.encriptar of the keystore password. The two coordinates
        // on page 1 give two signatures by the same certificate.
        call(form("/v1/solicitud/firma", Map.of("identification", dni, "referenceTransaction", reference,
                "certificate", signer.p12Base64(), "password", crypto.encriptar(Fixtures.PASSWORD),
                "documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("V1-" + dni,
                        Fixtures.pdfBase64(1), "1", List.of("40,40", "40,400")))))))
                .andExpect(status().isOk());
        String signed = jdbc.queryForObject("select archivo_base64signed from pruebas.t_documento where codigo_documento = ?",
                String.class, "V1-" + dni);
        assertThat(verifiedSigners(signed)).containsExactly(signer.certificate(), signer.certificate());

        // A wrong password must answer 500, and no row may be saved for V2.
        call(form("/v1/solicitud/firma", Map.of("identification", dni, "referenceTransaction", reference,
                "certificate", signer.p12Base64(), "password", crypto.encriptar("otra-clave"),
                "documentos", objectMapper.writeValueAsString(List.of(Fixtures.document("V2-" + dni,
                        Fixtures.pdfBase64(1), "1", List.of("40,40")))))))
                .andExpect(status().isInternalServerError());
        assertThat(jdbc.queryForObject("select count(*) from pruebas.t_documento where codigo_documento = ?",
                Integer.class, "V2-" + dni)).isZero();
    }

    @Test
    void certificateWithoutCountrySignsAndItsNamesAndSerialAreRead() throws Exception {
        // The subject has no C attribute, and the name parts are in SURNAME and GIVENNAME.
        Fixtures.Signer signer = Fixtures.signerWithSubject(Fixtures.dni(),
                "O=Firma Test, CN=ANA PRUEBA, SURNAME=PRUEBA, GIVENNAME=ANA");
        // signDocumento answers the signed PDF in Base64, which verifiedSigners reads back.
        assertThat(verifiedSigners(signService.signDocumento(Fixtures.pdfBase64(1),
                Base64.getDecoder().decode(signer.p12Base64()), Fixtures.PASSWORD,
                List.of(new TFirmaUbicacion("1", "10", "10", null)), signer.dni()))).containsExactly(signer.certificate());
        CertificateModel model = new CertificateDataExtractor().extractCertificateDetails(signer.certificate(), signer.dni());
        assertThat(model.getSubject().getSurName()).isEqualTo("PRUEBA");
        assertThat(model.getSubject().getGivenName()).isEqualTo("ANA");
        // The serial is compared as lowercase hex from BigInteger.toString(16). In Fixtures the
        // serial is the creation time in milliseconds.
        assertThat(model.getSerialNumber()).isEqualTo(signer.certificate().getSerialNumber().toString(16));
    }

    @Test
    void validarDocumentoAcceptsEachSignerButNotAChangeAfterTheLastSignature() throws Exception {
        Fixtures.Signer ana = Fixtures.signer(Fixtures.dni(), "ANA PRUEBA");
        Fixtures.Signer luis = Fixtures.signer(Fixtures.dni(), "LUIS PRUEBA");
        String signed = Fixtures.pdfBase64(1);
        // Each pass signs the result of the previous one at the same place, so the PDF ends with
        // ana's signature followed by luis's.
        for (Fixtures.Signer signer : List.of(ana, luis)) {
            signed = signService.signDocumento(signed, Base64.getDecoder().decode(signer.p12Base64()),
                    Fixtures.PASSWORD, List.of(new TFirmaUbicacion("1", "10", "10", null)), signer.dni());
        }
        // validarDocumento must accept ana's dni even though luis signed last.
        assertThat(signService.validarDocumento(signed, ana.dni()).getStatusCode().value()).isEqualTo(200);

        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(Base64.getDecoder().decode(signed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The true flag opens the stamper in append mode, so the text goes in an incremental
        // update. Both signatures stay intact, but none covers the whole file any more.
        PdfStamper stamper = new PdfStamper(reader, out, '\0', true);
        ColumnText.showTextAligned(stamper.getOverContent(1), Element.ALIGN_LEFT, new Phrase("Cambio"), 300, 500, 0);
        stamper.close();
        String changed = Base64.getEncoder().encodeToString(out.toByteArray());
        assertThatThrownBy(() -> signService.validarDocumento(changed, ana.dni())).isInstanceOf(CustomException.class);
    }

    @Test
    void reenviarSendsEverythingAgainOnlyWhenAllIsSigned() throws Exception {
        String dni = Fixtures.dni();
        String reference = signedUpRequestWithPendingDocument(dni, "RE-" + dni);
        String group = groupOf(reference);
        // Before anything is signed, reenviar answers 200 but sends nothing.
        call(post("/callback/v1/reenviar").param("referenceTransaction", group)).andExpect(status().isOk());
        assertThat(client.drain(1000)).isEmpty();

        call(post("/firmar-internamente").param("referenceTransaction", reference));
        // Waiting for the delivery consumes its messages before the resend is measured.
        client.until("ENTREGA_DOCUMENTO");
        call(post("/callback/v1/reenviar").param("referenceTransaction", group)).andExpect(status().isOk());
        // Once all is signed, the resend repeats the three messages in this order.
        assertThat(client.drain(1000)).extracting(m -> m.get("tipo").asText())
                .containsExactly("PRUEBA_VIDA_PROCESANDO", "PRUEBA_VIDA", "ENTREGA_DOCUMENTO");
    }

    @Test
    void guardarWritesTheCertificateInsideItsFolderOnly() throws Exception {
        String nombre = "cert-" + Fixtures.dni();
        // The certificate bytes are the text p12 in Base64, and they must land as nombre.p12
        // inside carpetaCertificados.
        call(post("/guardar").contentType("application/json").content(objectMapper.writeValueAsString(Map.of(
                "nombre", nombre, "base64", Base64.getEncoder().encodeToString("p12".getBytes())))))
                .andExpect(status().isOk());
        assertThat(Files.readString(Path.of(carpetaCertificados, nombre + ".p12"))).isEqualTo("p12");
        // A name with a parent-directory step points outside the folder and must be answered 400.
        call(post("/guardar").contentType("application/json").content("{\"nombre\":\"../fuera\",\"base64\":\"AAAA\"}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void aPagePastTheLastOneIsNotSigned() throws Exception {
        Fixtures.Signer signer = Fixtures.signer(Fixtures.dni(), "ANA PRUEBA");
        // Page 3 of a two-page PDF: signDocumento answers an error text instead of throwing.
        TFirmaUbicacion place = new TFirmaUbicacion("3", "10", "10", null);
        String result = signService.signDocumento(Fixtures.pdfBase64(2), Base64.getDecoder().decode(signer.p12Base64()),
                Fixtures.PASSWORD, List.of(place), signer.dni());
        assertThat(result).isEqualTo("Error firmando PDF: La página indicada no existe");
        // The same place object is reused with page 2, the last page, and this time the PDF is
        // signed.
        place.setPagina("2");
        assertThat(verifiedSigners(signService.signDocumento(Fixtures.pdfBase64(2),
                Base64.getDecoder().decode(signer.p12Base64()), Fixtures.PASSWORD, List.of(place), signer.dni())))
                .containsExactly(signer.certificate());
    }
}
