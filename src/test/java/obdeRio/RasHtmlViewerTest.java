/*
 * Builds an HTML summary with the program's print builders and shows it through printViaHtmlApp.
 * The test then takes the first visible rasHtmlViewer window and checks its styled document for
 * the bold marked field and a BR in place of the line feed.
 */
package obdeRio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

import ismart.base.iSmartApp;

/** A summary built with the program's print builders, shown by printViaHtmlApp. */
class RasHtmlViewerTest {

	@Test
	void summaryShowsMarkedFieldBoldAndLineFeedsAsBreaks() throws Exception {
		String txt = "<!DOCTYPE html><html><body>" + rasHtmlViewer.setFont9();
		txt += iSmartApp.addTextfieldForPrinting("Pnr:", new JTextField("19121212-1212"), true, 3);
		txt += iSmartApp.addTextareaForPrinting("Anamnes", new JTextArea("rad 1\nrad 2"), false, true, 1);
		iSmartApp.printViaHtmlApp(txt + "</html></body>");

		// Takes the first visible viewer and fails if none was opened.
		rasHtmlViewer v = (rasHtmlViewer) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof rasHtmlViewer && w.isVisible()).findFirst().orElseThrow();
		StyledDocument d = (StyledDocument) v.mPane.getDocument();
		String s = d.getText(0, d.getLength());
		// Disposed before the assertions, so the window is closed even when one of them fails.
		v.dispose();
		assertTrue(s.contains("Pnr:\u00a019121212-1212"), s);
		assertTrue(StyleConstants.isBold(d.getCharacterElement(s.indexOf("1912")).getAttributes()));
		// z is the position just after "rad 1", where the BR element takes one character, so "rad
		// 2" begins at z + 1.
		int z = s.indexOf("rad 1") + 5;
		assertEquals(HTML.Tag.BR, d.getCharacterElement(z).getAttributes().getAttribute(StyleConstants.NameAttribute));
		assertEquals("rad 2", s.substring(z + 1, z + 6));
		assertFalse(StyleConstants.isBold(d.getCharacterElement(z + 1).getAttributes()));
	}
}
