/*
 * onEndPage runs once for each finished page, drawing both texts over the page content; the art
 * box must be set on the writer before pages end, since every position comes from it.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/** Puts the id on top and the page number at the bottom of every page, in the writer's "art" box. */
public class HeaderFooter extends PdfPageEventHelper {

	String mId;

	public HeaderFooter(String id) {
		mId = id;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		Rectangle r = writer.getBoxSize("art");
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(mId), r.getRight(), r.getTop(), 0);
		// The x position is the middle of the box; example: left 36 and right 559 put the number
		// at 297.5.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
				new Phrase(String.valueOf(writer.getPageNumber())), (r.getLeft() + r.getRight()) / 2, r.getBottom(), 0);
	}
}
