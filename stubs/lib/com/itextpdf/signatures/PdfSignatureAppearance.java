/*
 * Stand-in for the iText 7 PDF library, which is not served here: only the members that firma_s
 * calls, handing the real work on to OpenPDF (com.lowagie) and BouncyCastle.
 */
package com.itextpdf.signatures;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.geom.Rectangle;

/**
 * What a visible signature shows and where; PdfSigner draws it when it signs.
 */
public class PdfSignatureAppearance {

    public enum RenderingMode {
        GRAPHIC_AND_DESCRIPTION
    }

    private String reason = "";
    private String location = "";
    private ImageData signatureGraphic;
    private RenderingMode renderingMode;
    private String layer2Text;
    private float layer2FontSize;
    private Rectangle pageRect;
    private int pageNumber = 1;

    public PdfSignatureAppearance setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public PdfSignatureAppearance setLocation(String location) {
        this.location = location;
        return this;
    }

    /**
     * The caption is not drawn: the appearance shows the layer-2 text instead.
     */
    public PdfSignatureAppearance setLocationCaption(String locationCaption) {
        return this;
    }

    public PdfSignatureAppearance setSignatureGraphic(ImageData signatureGraphic) {
        this.signatureGraphic = signatureGraphic;
        return this;
    }

    public PdfSignatureAppearance setRenderingMode(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
        return this;
    }

    public PdfSignatureAppearance setLayer2Text(String layer2Text) {
        this.layer2Text = layer2Text;
        return this;
    }

    public PdfSignatureAppearance setLayer2FontSize(float layer2FontSize) {
        this.layer2FontSize = layer2FontSize;
        return this;
    }

    public PdfSignatureAppearance setPageRect(Rectangle pageRect) {
        this.pageRect = pageRect;
        return this;
    }

    public PdfSignatureAppearance setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public String getLocation() {
        return location;
    }

    public ImageData getSignatureGraphic() {
        return signatureGraphic;
    }

    public RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public String getLayer2Text() {
        return layer2Text;
    }

    public float getLayer2FontSize() {
        return layer2FontSize;
    }

    public Rectangle getPageRect() {
        return pageRect;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
