/*
 * Opens a window showing an HTML string in a read-only editor pane, with a print button and a mail
 * button hidden until setMailOption supplies the subject and texts. The static helpers return HTML
 * fragments that are concatenated into such a string: labelled text, indents, line and paragraph
 * breaks and font tags.
 */
package obdeRio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import obderio.db;

/**
 * Shows an HTML report in a window with a print button, and a mail button once setMailOption is
 * called. The static builders make the report's HTML: space 1 ends a piece with <P>, 2 with <BR>,
 * 3 with three blanks (as iSmartApp.addTableForPrinting).
 */
public class rasHtmlViewer extends JFrame
{
	private static final long serialVersionUID = 6151386702452190611L;

	public enum MAILOPTION { VIADIALOG }

	JEditorPane mPane;
	JButton mMail;
	String mSubject, mHtml, mPlain;

	/** par is not used: every caller passes null. */
	public rasHtmlViewer(String html, Object par)
	{
		super("iSMaRT");
		mPane = new JEditorPane("text/html", html);
		mPane.setEditable(false);
		// Caret at 0 makes the pane open scrolled to the top of the report.
		mPane.setCaretPosition(0);
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton but = new JButton("Skriv ut");
		but.addActionListener(e -> {
			// A print failure is shown as a message instead of escaping the click.
			try { mPane.print(); } catch (PrinterException ex) { db.message(ex.toString()); }
		});
		bar.add(but);
		bar.add(mMail = new JButton("Mail"));
		mMail.setVisible(false);
		// The fields are read at click time, so the values setMailOption stores later are the ones
		// used.
		mMail.addActionListener(e -> new rasMailDialog(this, rasMailDialog.DCD_RAPPORT, mSubject, mHtml, mPlain));
		add(bar, BorderLayout.NORTH);
		add(new JScrollPane(mPane), BorderLayout.CENTER);
		setSize(700, 800);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Constructing the viewer is enough to show it.
		setVisible(true);
	}

	/** VIADIALOG: the mail button opens rasMailDialog with this subject and text. */
	public void setMailOption(MAILOPTION o, String subject, String html, String plain)
	{
		mSubject = subject;
		mHtml = html;
		mPlain = plain;
		mMail.setVisible(true);
	}

	/** pre (bold, may be null or "") then text, bold if mark; line feeds become <BR>. */
	public static String addStringForPrinting2(String pre, String text, boolean mark, int space)
	{
		String s = pre == null || pre.length() == 0 ? "" : "<B>" + pre + "</B>";
		if (text != null)
		{
			text = text.replace("\n", "<BR>");
			s += mark ? "<B>" + text + "</B>" : text;
		}
		// Example: pre "Namn:", text "A\nB", mark false, space 2 gives <B>Namn:</B>A<BR>B<BR>;
		// space values other than 1 to 3 add nothing.
		return s + (space == 1 ? "<P>" : space == 2 ? "<BR>" : space == 3 ? "&nbsp;&nbsp;&nbsp;" : "");
	}

	/** As addStringForPrinting2, with a blank between pre and text. */
	public static String addStringForPrinting(String pre, String text, boolean mark, int space)
	{
		// A null or empty pre passes through unchanged, so no lone blank is added; "Namn:" becomes
		// the bold "Namn:&nbsp;".
		return addStringForPrinting2(pre == null || pre.length() == 0 ? pre : pre + "&nbsp;", text, mark, space);
	}

	public static String addTabForPrinting(int n)
	{
		// Four non-breaking spaces per level: n 2 gives eight.
		return "&nbsp;".repeat(4 * n);
	}

	public static String addNewrowForPrinting()
	{
		return "<BR>";
	}

	public static String addParagraphForPrinting()
	{
		return "<P>";
	}

	public static String setFont8()
	{
		// Opens a font tag only; no closing tag is produced here.
		return "<font face='Verdana' style='font-size:8px'>";
	}

	public static String setFont9()
	{
		return "<font face='Verdana' style='font-size:9px'>";
	}
}
