/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.StampingProperties;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Adds one visible signature to a PDF: an incremental update (in append mode) whose /Contents is
 * a detached CMS SignedData over the signed byte range, made with the given key and chain.
 */
public class PdfSigner {

    public enum CryptoStandard {
        CMS
    }

    private final PdfReader reader;
    private final OutputStream out;
    private final StampingProperties properties;
    private final PdfSignatureAppearance appearance = new PdfSignatureAppearance();

    public PdfSigner(PdfReader reader, OutputStream out, StampingProperties properties) {
        this.reader = reader;
        this.out = out;
        this.properties = properties;
    }

    public PdfSignatureAppearance getSignatureAppearance() {
        return appearance;
    }

    /**
     * CRLs, OCSP and time stamps are not supported: those arguments must be null. The estimated
     * size is not read: the room reserved is the chain plus 8 KB.
     */
    public void signDetached(IExternalDigest externalDigest, IExternalSignature externalSignature,
            Certificate[] chain, Collection<?> crlList, Object ocspClient, Object tsaClient, int estimatedSize,
            CryptoStandard sigtype) throws IOException, GeneralSecurityException {
        try {
            com.lowagie.text.pdf.PdfReader pdf = reader.open();
            PdfStamper stamper = PdfStamper.createSignature(pdf, out, '\0', null, properties.isAppendMode());
            com.lowagie.text.pdf.PdfSignatureAppearance sap = stamper.getSignatureAppearance();
            Rectangle r = appearance.getPageRect();
            sap.setVisibleSignature(new com.lowagie.text.Rectangle(r.getX(), r.getY(), r.getX() + r.getWidth(),
                    r.getY() + r.getHeight()), appearance.getPageNumber(), sap.getNewSigName());
            sap.setAcro6Layers(true);
            sap.setReason(appearance.getReason());
            sap.setLocation(appearance.getLocation());
            sap.setLayer2Text(appearance.getLayer2Text());
            if (appearance.getLayer2FontSize() > 0) {
                sap.setLayer2Font(new Font(Font.HELVETICA, appearance.getLayer2FontSize()));
            }
            if (appearance.getSignatureGraphic() != null) {
                sap.setSignatureGraphic(Image.getInstance(appearance.getSignatureGraphic().getData()));
            }
            sap.setRender(render(appearance.getRenderingMode(), appearance.getSignatureGraphic() != null));

            Calendar signDate = Calendar.getInstance();
            sap.setSignDate(signDate);
            PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
            dic.setReason(appearance.getReason());
            dic.setLocation(appearance.getLocation());
            dic.setDate(new PdfDate(signDate));
            dic.setName(((X509Certificate) chain[0]).getSubjectX500Principal().getName());
            sap.setCryptoDictionary(dic);

            int reserved = 8192;
            for (Certificate certificate : chain) {
                reserved += certificate.getEncoded().length;
            }
            Map<PdfName, Integer> exclusions = new HashMap<>();
            exclusions.put(PdfName.CONTENTS, reserved * 2 + 2);
            sap.preClose(exclusions);

            byte[] signedRange = sap.getRangeStream().readAllBytes();
            byte[] cms = cms(signedRange, externalSignature, chain);
            if (cms.length > reserved) {
                throw new IOException("No hay espacio suficiente para la firma");
            }
            PdfDictionary update = new PdfDictionary();
            update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(cms, reserved)).setHexWriting(true));
            sap.close(update);
        } catch (DocumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * When the mode asks for a graphic but none has been set, this stub falls back to drawing the
     * description alone. iText 7 instead throws an IllegalStateException that asks for a signature
     * image.
     */
    private static int render(PdfSignatureAppearance.RenderingMode mode, boolean hasGraphic) {
        if (mode == PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION && hasGraphic) {
            return com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderGraphicAndDescription;
        }
        return com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderDescription;
    }

    private static byte[] cms(byte[] content, IExternalSignature externalSignature, Certificate[] chain)
            throws GeneralSecurityException, IOException {
        try {
            ContentSigner signer = new ExternalContentSigner(externalSignature);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()).build(signer, (X509Certificate) chain[0]));
            generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
            return generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
        } catch (OperatorCreationException | CMSException e) {
            throw new GeneralSecurityException(e.getMessage(), e);
        }
    }

    /**
     * Lets BouncyCastle's CMS generator sign the signed attributes through the given
     * IExternalSignature.
     */
    private static final class ExternalContentSigner implements ContentSigner {

        private final IExternalSignature signature;
        private final ByteArrayOutputStream attributes = new ByteArrayOutputStream();

        ExternalContentSigner(IExternalSignature signature) {
            this.signature = signature;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return new DefaultSignatureAlgorithmIdentifierFinder()
                    .find(signature.getHashAlgorithm() + "with" + signature.getEncryptionAlgorithm());
        }

        @Override
        public OutputStream getOutputStream() {
            return attributes;
        }

        @Override
        public byte[] getSignature() {
            try {
                return signature.sign(attributes.toByteArray());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
