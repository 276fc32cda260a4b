package obdeRio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import obderio.db;

/**
 * If loading fails, the renderer and page tree stay null and getNoPages returns 0.
 */
class PDFhandler {

	private PDFRenderer pdf_renderer;
	private PDPageTree pdf_pages;
	
	// ==================================================================
	//								Konstruktorer
	// ==================================================================
		
	// ================== Konstruktor - laddar fil etc
	public PDFhandler(String filename) {
		// Open document file
		File pdf_file = new File(filename);
		
		try {
			// Create document
			final PDDocument pdf_doc = PDDocument.load(pdf_file);

			// Is it encrypted?
			pdf_doc.isEncrypted();
			
			// Create renderer
			pdf_renderer = new PDFRenderer(pdf_doc);
			
			// Get list of pages and fetch the first one
			pdf_pages = pdf_doc.getPages();
			pdf_pages.get(0);
		} catch (IOException e) {
			db.message("Ingen pdf-fil");
			e.printStackTrace();
		}
	}
		
	
	// ================== getPageImage(index)
	//  = "render page"
	public BufferedImage getPageImage(int index) {
		BufferedImage image;
		try {
			// Pages are indexed from 0 and rendered at 300 DPI as RGB.
			image = pdf_renderer.renderImageWithDPI(index, 300, ImageType.RGB);
			return image;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when rendering throws an IOException.
		return null;
	}

	// ================== getNoPages()
	// Return number of pages in document
	public int getNoPages() {
		if (pdf_pages == null) return 0;
		return pdf_pages.getCount();
	}

}
