// Stand-in for Android's PDF renderer (the native side of android.graphics.pdf.PdfDocument), which the
// Robolectric host lacks. Each page is drawn on a white bitmap of the page's size; writeTo hands the finished
// pages on to Apache PDFBox, which writes a real PDF. Registered in robolectric.properties (shadows=).
package com.velviria.cargosurveyortools.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Collects each page as a white bitmap that callers draw on between startPage and finishPage, and
 * writeTo embeds those bitmaps as lossless images, so drawings come out as pixels rather than
 * Android's vector content.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject private PdfDocument realDocument;
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap currentBitmap;

    @Implementation
    protected static long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static void nativeClose(long nativeDocument) {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(realDocument, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(currentBitmap);
        currentBitmap = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
        ReflectionHelpers.setField(realDocument, "mCurrentPage", null);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Unlike Android, this writeTo skips the closed-document and unfinished-page checks, so
        // drawing on a page that is still open is silently left out.
        try (PDDocument pdf = new PDDocument()) {
            for (Bitmap bitmap : pages) {
                PDPage pdPage = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                pdf.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(pdf, pdPage)) {
                    content.drawImage(LosslessFactory.createFromImage(pdf, toImage(bitmap)), 0, 0);
                }
            }
            pdf.save(out);
        }
    }

    @Implementation
    protected void close() {
        pages.clear();
    }

    private static java.awt.image.BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
