/*
 * Wraps a PDFBox document loaded from a file path, so callers can count its pages, render single
 * pages to images and close it. The constructor does the loading. When loading fails, a message is
 * shown and the fields stay null, which getNoPages and close allow for.
 */
package ismart.tx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import obderio.db;

class PDFhandler {
    PDFRenderer pdf_renderer;
    PDPageTree pdf_pages;
    PDDocument pdf_doc;
    
    public PDFhandler(String path) {
 		try {
			pdf_doc = PDDocument.load(new File(path));
			pdf_doc.isEncrypted();
	    	pdf_renderer=new PDFRenderer(pdf_doc);
	    	pdf_pages = pdf_doc.getPages();
	    } catch (IOException e) {
	    	db.message("Ingen pdf-fil");
			e.printStackTrace();
		}    	 
    }
    
    /**
     * Renders the zero-based page idx at 300 DPI in RGB. An IOException is printed and yields
     * null.
     */
    public BufferedImage getPageImage(int idx) {
    	try {
			return pdf_renderer.renderImageWithDPI(idx, 300, ImageType.RGB);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    public int getNoPages() {
    	if (pdf_pages==null) return 0;
    	return pdf_pages.getCount();
    }
    
    /**
     * Releases the loaded document once its pages are no longer needed, and does nothing when
     * loading failed.
     */
    public void close() {
    	if (pdf_doc==null) return;
    	try {
			pdf_doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

}
