/*
 * Shows a stored document as one tall image and lets the user cover parts of it, with undo, save,
 * delete and print. A PDF is rendered page by page and stacked, or stored image bytes are decoded.
 * Each mouse drag pastes a fill onto a copy of the current image, and the copy is appended to
 * imageHistory. The fill is id data, blank white or typed text. Save encodes the newest entry as
 * PNG and passes it to IdDocuments.document_save, then raises the parent's doccc counter and
 * reloads the parent. Static helpers build iText paragraphs and table headers and return the
 * localized labels.
 */
package ismart.tx;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.coord.AdPanelFlik02;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

import obderio.R_string;
import obderio.UI.Button;
import obderio.UI.ComboBox;
import obderio.UI.GridbagConstraints;
import obderio.UI.Message;
import obderio.UI.Panel;
import obderio.UI.ScrollPane;
import obderio.UI.rSpringLayout;
import obderio.crypt;
import obderio.db;
import obderio.gui;

/**
 * The frame owns the image history and every widget; all listeners read these shared fields, so
 * makeLayout must create the widgets before any image is loaded or any handler fires.
 */
public class PdfEditor extends JFrame {

	private static final long serialVersionUID = -7405178644131765751L;

	// history of edited images, the last one is the current (all pages joined into one image)
	private LinkedList<BufferedImage> imageHistory = new LinkedList<>();

	// link to image record
	DocRecord mDocRecord = null;

	/**
	 * Rebuilt on every mouse press at the size of the displayed image, so any drag inside the
	 * panel finds a source region of matching size.
	 */
	BufferedImage hide_img;  // image to show the hiding texts
	private Point startPoint; // startpoint of hiding area
	/**
	 * Null between drags; mouseDragged stores the last outline here so the next drag event can
	 * paint over it.
	 */
	Rectangle oldRect = null; // draging rectangle

	Container contentPane;
	Panel panelR;
	Panel panelL;
	Panel panelImage;
	Panel modePanel;
	ScrollPane sc1;
	ScrollPane sc2;
	ComboBox mFonts;
	ComboBox mSize;
	ButtonGroup grMode;
	JRadioButton[] mode;
	JTextArea mText;
	Button undoButton;
	Button saveButton;
	Button deleteButton;
	Button printButton;
	
	/**
	 * The result of init is ignored, so when init fails the frame is simply never made visible.
	 */
	public PdfEditor(DocRecord docrec) {
		mDocRecord = docrec;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		init();
	}

	public boolean init() {

		// A new document (empty docUid) opens only for a user allowed to save; an existing
		// document opens anyway, and saveButton is disabled when maysave is false.
		if (mDocRecord.docUid.length()==0 && !mDocRecord.maysave) {
		     if (!mDocRecord.maysave) db.message("Behörighet saknas");  // no access
		     return false;
		}
		
		// The GUI must exist first because image_update reads panelImage's width and sets
		// undoButton.
		makeGUI();

		// A file path wins over stored bytes; when both are empty no image is loaded and
		// image_update returns early on the empty history.
		if (mDocRecord.fPath.length() > 0) {
			image_convert(mDocRecord.fPath); // transform PDF into one big image
		} else if (mDocRecord.fContent.length > 0) {
			// A null result means ImageIO could not decode the bytes; init then stops before the
			// frame is shown.
			BufferedImage img = image_fromBytes(mDocRecord.fContent);
			if (img == null)
				return false;
			imageHistory.add(img);
			image_update();
		}
		// Deletion is switched on for an AdPanelBas caller with save rights; other callers keep
		// whatever maydelete they passed in.
		if (mDocRecord.maysave && mDocRecord.par instanceof AdPanelBas)
			mDocRecord.maydelete = true;
		deleteButton.setEnabled(mDocRecord.maydelete);
		setVisible(true);
		return true;
	}

	/**
	 * Run from windowClosing; only a Virus parent is told, first to reload its data and then to
	 * close its scan dialog.
	 */
	public void setClosed() {
		if (mDocRecord.par instanceof Virus) {
			((Virus) mDocRecord.par).parGetData();
			((Virus) mDocRecord.par).closeScanDialog();
		}
	}

	/**
	 * Builds one batch of semicolon-joined statements and sends it in a single call: the content
	 * update, an optional owner-column link and the parent counter increase. For example, ownercol
	 * "docid", tablename "t", id 5 and empty examinNo append "update <db>.dbo.t set docid=<uid>
	 * where id=5;".
	 */
	private void generalDoc_update(byte[] bytes ) {
		
		Message.doMessage("SPARAR BILD - VÄNTA...","SPARAR BILD - VÄNTA...",5,gui.mF11);
		String data = crypt.convertBinaryToString(bytes); 
		String s = "update " + mDocRecord.mDB + ".dbo.general_docs set content='" + data ;
		s += "', ftyp='IMG' where uid=" + mDocRecord.docUid + ";"; // original file will be updated
		if (mDocRecord.ownercol.length() > 0) {  // caller wants to connect table-column with document-id
				s += "update " + mDocRecord.mDB + ".dbo." + mDocRecord.tablename + " set " + mDocRecord.ownercol + "=" + mDocRecord.docUid;
				s += " where id=" + mDocRecord.id;
				if (mDocRecord.examinNo.length() > 0)
					s += " and no=" + mDocRecord.examinNo;
				s += ";";
		 }
	    s += updateParentCC(); // increase parents "doccc"
	    s = App.sendDatabase(s);
	    db.gotERROR(s);
	    Message.stop=true;
	    gotUpdateDoc(s);
		
	}

	/**
	 * The general_docs row and the owner column are cleared in one batch, together with the doccc
	 * increase. The frame is disposed before gotUpdateDoc reloads the caller's data.
	 */
	private void generalDoc_delete() {
		String s = "delete from " + mDocRecord.mDB + ".dbo.general_docs where uid=" + mDocRecord.docUid + " and id=" + mDocRecord.id + ";";
		if (mDocRecord.ownercol.length() > 0) {  // remove id (of document) from table.column specified 
			s += "update " + mDocRecord.mDB + ".dbo." + mDocRecord.tablename + " set " + mDocRecord.ownercol + "=null where id=" + mDocRecord.id;
			if (mDocRecord.examinNo.length() > 0)
				s += " and no=" + mDocRecord.examinNo;
			s += ";";			
		}
	    s += updateParentCC();
	    s = App.sendDatabase(s);
	    db.gotERROR(s);
	    dispose();
	    gotUpdateDoc(s);
	}

	/**
	 * Returns a statement that adds one to doccc in ddonor_bas for the donor tied to the caller,
	 * or "" for any other caller. With an IdDocuments caller, the static IdDocuments.par must be
	 * an AdPanelBas with a non-empty curId; otherwise cId stays "" and nothing is added.
	 */
	private String updateParentCC() {
		String cId="";
		if (mDocRecord.par instanceof AdPanelBas)
			return "update PU.dbo.ddonor_bas set doccc=doccc+1 where id=" + ((AdPanelBas)mDocRecord.par).curId + ";";
		else if (mDocRecord.par instanceof AdPanelFlik02)
			return "update PU.dbo.ddonor_bas set doccc=doccc+1 where id=" + ((AdPanelFlik02)mDocRecord.par).mAdPar.curId + ";";
		else if (mDocRecord.par instanceof IdDocuments) {
			if (IdDocuments.par instanceof AdPanelBas) cId = ((AdPanelBas)IdDocuments.par).curId;
			if (cId.length() == 0 ) return "";
			return "update PU.dbo.ddonor_bas set doccc=doccc+1 where id=" + cId + ";";
		}
		return "";
	}
	
	/**
	 * Reloads whichever parent type opened the editor; an AdPanelFlik02 is refreshed through its
	 * mAdPar.
	 */
	private void gotUpdateDoc(String s) {
		db.gotERROR(s);
		if (mDocRecord.par instanceof IdDocuments)
			((IdDocuments) mDocRecord.par).getData();
		else if (mDocRecord.par instanceof AdPanelBas)
			((AdPanelBas) mDocRecord.par).getData();
		else if (mDocRecord.par instanceof AdPanelFlik02)
			((AdPanelFlik02) mDocRecord.par).mAdPar.getData();
	}

	// method for converting pdf file to one big image
	public boolean image_convert(String fPath) {
		// Asks for a collection first, because every page image plus one composite of their summed
		// height are held in memory at once.
		Runtime.getRuntime().gc();
		try {
			PDFhandler pdf_handler = new PDFhandler(fPath);
			if (pdf_handler.pdf_doc == null) return false;
			int no = pdf_handler.getNoPages();
			if (no==0) return false;
			int totH = 0;
			ArrayList<BufferedImage> pages = new ArrayList<BufferedImage>();

			for (int i = 0; i < no; i++) {
				BufferedImage img = pdf_handler.getPageImage(i);
				totH += img.getHeight();
				pages.add(img);
			}

			// create an empty image with the same width as the first page and the whole total height
			BufferedImage after_img = new BufferedImage(pages.get(0).getWidth(), totH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = after_img.createGraphics();
			int h = 0;
			for (int i = 0; i < pages.size(); i++) {
				g2.drawImage(pages.get(i), null, 0, h);  // and now draw each page on this image
				h += pages.get(i).getHeight();
			}
			g2.dispose();
			if (pdf_handler != null)  pdf_handler.close(); // close the pdf handler
			imageHistory.add(after_img);
		} catch (OutOfMemoryError e) {
			db.message("Pdf-filen är för stor - prova att dela upp den i delar");
			return false;
		} catch (Error e) {
			db.message(e.toString());
			return false;
		}
		image_update();
		return true;
	}

	// this method draws the big image in the panel with scroller
	private void image_update() {
		// Nothing to show before a successful load.
		if (imageHistory.size() == 0) return;
		undoButton.setEnabled(imageHistory.size() > 1);

		BufferedImage image = imageHistory.peekLast();

		// then scale the image to the current width of panel

		float scale = (float) ((float) panelImage.getWidth() / image.getWidth() * 0.99); // slightly smaller than the panel
		image = gui.scaleBufferedImage(image, scale);

		// The preferred size is set to the scaled image so the scroll pane scrolls over its full
		// height.
		panelImage.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		panelImage.setBgImage(image);
		panelImage.updateUI();
	}

	/**
	 * The fill is the size of the displayed image: white for mode 1, light gray otherwise, with
	 * black lines for mode 0 (hideData) or mode 2 (the text area).
	 */
	private void image_makeHideImage() {
		double w = panelImage.getBgImage().getWidth();
		double h = panelImage.getBgImage().getHeight();
		Font f = new Font((String) mFonts.getSelectedItem(), Font.PLAIN, Integer.parseInt((String) mSize.getSelectedItem()));
		hide_img = new BufferedImage(panelImage.getBgImage().getWidth(), panelImage.getBgImage().getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = hide_img.createGraphics();
		g2.setPaint(mode[1].isSelected() ? Color.WHITE : Color.LIGHT_GRAY);
		g2.fillRect(0, 0, (int) w, (int) h);

		g2.setColor(Color.BLACK);
		g2.setFont(f);
		// Baselines step by font height plus 4, starting one step down. For example, a metrics
		// height of 15 puts lines at y 19, 38 and 57.
		int fontH = getFontMetrics(f).getHeight()+4;
		int hgt = 0;

		if (mode[0].isSelected()) // id-data
			for (int i = 0; i < mDocRecord.hideData.size(); i++)
				g2.drawString(mDocRecord.hideData.get(i), 10, hgt += fontH);
		else if (mode[2].isSelected()) { // text
			String[] rader = mText.getText().split("\n");
			for (int i = 0; i < rader.length; i++)
				g2.drawString(rader[i], 10, hgt += fontH);
		}
	}

	/**
	 * Both points are changed in place. The edit is drawn on a copy of the displayed, already
	 * scaled image, so the new history entry has the display's resolution, not the loaded one.
	 */
	private void image_hideArea(Point startPoint, Point endPoint) {

		// first translate the real location of the selected area to the location in the big image
		double dW = (double) panelImage.getBgImage().getWidth() / panelImage.getWidth();
		double dH = (double) panelImage.getBgImage().getHeight() / panelImage.getHeight();
		startPoint.x = (int) (startPoint.x * dW);
		startPoint.y = (int) (startPoint.y * dH);
		endPoint.x = (int) (endPoint.x * dW);
		endPoint.y = (int) (endPoint.y * dH);
		int w = (int) (endPoint.getX() - startPoint.getX());
		int h = (int) (endPoint.getY() - startPoint.getY());
		// Drags up or to the left give a negative width or height and are ignored, as is any area
		// of 10 pixels or less on a side.
		if (w > 10 && h > 10) { // ignore very small areas
			BufferedImage combined_img = image_clone(panelImage.getBgImage()); // create copy of current image
			Graphics2D g = combined_img.createGraphics();

			// The top-left w by h part of hide_img is copied 1:1 into the selection, so text is
			// clipped at the edges rather than scaled.
			g.drawImage(hide_img, startPoint.x, startPoint.y, endPoint.x, endPoint.y, 0, 0, w, h, null);
			g.dispose();
			imageHistory.addLast(combined_img); // when the hidePoints are added the image will be kept
			image_update();
		}

	}

	/**
	 * Draws the source into a new image of the same size and type, so later drawing on the copy
	 * leaves the history entry unchanged.
	 */
	public static BufferedImage image_clone(BufferedImage source) {

		BufferedImage clone = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());

		Graphics2D g2d = clone.createGraphics();
		g2d.drawImage(source, 0, 0, null);
		g2d.dispose();

		return clone;
	}

	/**
	 * Returns null when PNG encoding throws an IOException.
	 */
	public byte[] image_getBytes(BufferedImage img) {
		/*
		 * Creates a png byte[] array to be used as replacer for the file content of the document
		 */
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			ImageIO.write(img, "png", baos); // transform BufferedImage into a byte array
			baos.flush();
			byte[] imageInByte = baos.toByteArray();
			baos.close();
			return imageInByte;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null on an IOException, and also when ImageIO finds no reader for the bytes.
	 */
	public BufferedImage image_fromBytes(byte[] bytes) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BufferedImage img = ImageIO.read(bais);
			bais.close();
			return img;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// the current image holds all pages - split it again and print page by page
	public void image_print() {
		BufferedImage img = imageHistory.peekLast();

		PrinterJob pjob = PrinterJob.getPrinterJob();
		pjob.setJobName("Printing...");

		PageFormat pFormat = new PageFormat();
		Paper pap = new Paper();
		pap.setSize(595.44, 841.68); // A4 in points
		pFormat.setPaper(pap);
		pFormat.setOrientation(PageFormat.PORTRAIT);

		// split the image into pages of equal height
		float scale = (float) pFormat.getImageableWidth() / img.getWidth();
		float f = img.getHeight() * scale;
		f = (float) (f / pFormat.getImageableHeight());
		f -= 0.05;

		final int pages = (int) f + 1; // rounded number of pages
		final BufferedImage[] imglist = new BufferedImage[pages];
		for (int i = 0; i < pages; i++) {
			// Every slice has the same height, img height divided by pages in integer division, so
			// up to pages-1 rows at the bottom are dropped.
			int _y = img.getHeight() / pages;
			imglist[i] = new BufferedImage(img.getWidth(), _y, BufferedImage.TYPE_INT_ARGB);
			Graphics g = imglist[i].getGraphics();
			g.drawImage(img, 0, 0, img.getWidth(), _y, 0, i * _y, img.getWidth(), i * _y + _y, null);
			g.dispose();
		}
		pjob.setPrintable(new Printable() {
			public int print(Graphics pg, PageFormat pageFormat, int pageno) throws PrinterException {
				if (pageno < 0 || pageno >= pages) {
					return Printable.NO_SUCH_PAGE;
				}
				Graphics2D g2 = (Graphics2D) pg;
				g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

				// Both axes use the width factor, so each slice keeps its aspect ratio and fills
				// the printable width.
				g2.scale(pageFormat.getImageableWidth()/img.getWidth(), pageFormat.getImageableWidth()/img.getWidth());

				g2.drawImage(imglist[pageno], 0, 0, null);

				return Printable.PAGE_EXISTS;
			}
		}, pFormat);

		// Printing only starts if the user confirms the system print dialog.
		if (!pjob.printDialog()) // show a printer dialog
			return;
		try {
			pjob.print(); // send it to printer queue
		} catch (PrinterException ex) {
			JOptionPane.showMessageDialog(this, "ERROR PRINTING" + ex.toString());
		}
	}

	// ************************************************************
	// Methods for creating PDF-documents
	// ************************************************************

	public static void addParagraph(String s, Document d) throws DocumentException {
		// A left indent of 20 with a first-line indent of -10 gives a hanging indent: the first
		// line starts at 10 and wrapped lines at 20.
		Paragraph p = new Paragraph();
		p.setIndentationLeft(20);
		p.setFirstLineIndent(-10);
		addChunk(p, "", App.pdf_f1, s, App.pdf_f2, 0, 0);
		d.add(p);
	}

	public static void addParagraph(String s, ArrayList<Paragraph> list) {
		Paragraph p = new Paragraph();
		p.setIndentationLeft(20);
		p.setFirstLineIndent(-10);
		addChunk(p, "", App.pdf_f1, s, App.pdf_f2, 0, 0);
		list.add(p);
	}

	/**
	 * Adds addTab tab chunks, then newLine line breaks, then t1 in f1 followed by t2 in f2; the
	 * two loops count their parameters down to zero.
	 */
	public static void addChunk(Paragraph p, String t1, com.itextpdf.text.Font f1, String t2, com.itextpdf.text.Font f2, int addTab, int newLine) {
		for (; addTab > 0; addTab--)
			p.add(Chunk.TABBING);
		for (; newLine > 0; newLine--)
			p.add(Chunk.NEWLINE);
		p.add(new Chunk(t1, f1));
		p.add(new Chunk(t2, f2));
	}

	/**
	 * Adds one centered, light-gray, thin-bordered header cell per title, in array order, in
	 * 8-point Courier.
	 */
	public static void add1stRow(PdfPTable t, String[] s) {
		Stream.of(s).forEach(columnTitle -> {
			PdfPCell header = new PdfPCell();
			header.setHorizontalAlignment(Element.ALIGN_CENTER);
			header.setBackgroundColor(BaseColor.LIGHT_GRAY);
			header.setBorderWidth(0.5f);
			Phrase frais = new Phrase(columnTitle, FontFactory.getFont("Courier", 8, BaseColor.BLACK));
			header.setPhrase(frais);
			t.addCell(header);
		});
	}

	/**
	 * Only the first character counts: 'N' gives the localized no, 'J' the localized yes, and
	 * anything else, including an empty string, gives "".
	 */
	public static String toJaNej(String s) {
		if (s.length() > 0 && s.charAt(0) == 'N')
			return App.localize(R_string.R.NO);
		else
			return s.length() > 0 && s.charAt(0) == 'J' ? App.localize(R_string.R.YES) : "";
	}

	// ************************************************************
	// Methods for creating GUI
	// ************************************************************
	private void makeGUI() {

		// The layout comes first, because the listeners below use panelImage and the buttons it
		// creates.
		makeLayout();
		gui.centerOnScreen(this);

		// add listener for resizing the frame
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Component c = (Component) e.getSource();
				// Rescales the displayed image to the new panel width.
				resizeW();
			}
		});

		// add listener for mouse to select-hide area
		panelImage.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The fill image is rebuilt on each press, so a change of font, size, mode or text
				// since the last drag takes effect.
				startPoint = e.getPoint(); // starting point
				image_makeHideImage();
			}

			public void mouseReleased(MouseEvent e) {
				image_hideArea(startPoint, e.getPoint());
				// Clearing the outline means the next drag does not paint white over a stale
				// rectangle.
				oldRect = null;
			}
		});

		// to handle the movement of the mouse while dragging
		// -> rubberband effect. We paint over the previous rectangle outline,
		// then draw the hide image and a new rectangle
		panelImage.addMouseMotionListener(new MouseMotionListener() {

			public void mouseMoved(MouseEvent e) {
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Draws straight on the panel's screen graphics, not into any stored image, so
				// this preview vanishes on the next repaint or image_update.
				Graphics2D g = (Graphics2D) (panelImage.getGraphics());
				Rectangle nRect = new Rectangle((int) startPoint.getX(), (int) startPoint.getY(), (int) (e.getX() - startPoint.getX()),
						(int) (e.getY() - startPoint.getY()));
				if (oldRect != null) {
					// Painting the previous outline white erases it before the new fill and
					// outline are drawn.
					g.setColor(Color.WHITE);
					g.drawRect(oldRect.x, oldRect.y, oldRect.width, oldRect.height);
				}
				g.drawImage(hide_img, nRect.x, nRect.y, nRect.x + nRect.width, nRect.y + nRect.height, 0, 0, nRect.width, nRect.height, null);
				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(nRect.x, nRect.y, nRect.width, nRect.height);
				oldRect = nRect;
				g.dispose();
			}
		});

		undoButton.addActionListener(e -> {
			if (imageHistory.size() > 1) { // remove last image from list
				imageHistory.removeLast();
				image_update();
			}
		});

		saveButton.addActionListener(e -> {
				// YES_OPTION is 0, so only a yes saves.
				if (JOptionPane.showConfirmDialog(this, getText(102),"", JOptionPane.YES_NO_OPTION) == 0) {					
					// The newest history entry is stored as PNG bytes marked IMG; document_save
					// returns the record that later steps use.
					mDocRecord.fContent = image_getBytes(imageHistory.peekLast());
					mDocRecord.readFromFile=false;
					mDocRecord.fExt = "IMG";
					mDocRecord = IdDocuments.document_save(mDocRecord);
					// The doccc increase is sent separately after the save, and then the parent is
					// reloaded before the frame closes.
					String s = updateParentCC();
					s = App.sendDatabase(s);
					db.gotERROR(s);
					gotUpdateDoc(s);
					dispose();
				}
		});

		deleteButton.addActionListener(e -> {
		 	if (JOptionPane.showConfirmDialog(this, getText(104),"", JOptionPane.YES_NO_OPTION) == 0)
				generalDoc_delete();
		});

		printButton.addActionListener(e -> {
				this.image_print();
		});

		
		// handle closing the window
		this.addWindowListener(new WindowListener() {
			public void windowClosing(WindowEvent e) {
				setClosed();
			}

			public void windowOpened(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}

		});
	}

	public void makeLayout() {

		contentPane = this.getContentPane();
		contentPane.setPreferredSize(new Dimension(1400, 700));
				
		// The two panels get their positions only in resizeW; until then the SpringLayout has no
		// constraints for them.
		contentPane.setLayout(new SpringLayout());

		panelL = new Panel();
		panelL.setLayout(new BorderLayout());

		panelImage = new Panel();
		sc1 = new ScrollPane(panelImage);
		sc1.getVerticalScrollBar().setUnitIncrement(16);
		panelL.add(sc1, BorderLayout.CENTER);

		add(panelL);

		panelR = new Panel();
		panelR.setLayout(new GridBagLayout());
		GridbagConstraints c = new GridbagConstraints();
		c.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.VERTICAL).insets(new Insets(10, 10, 0, 8));

		/*
		 * get a list of all fonts
		 */
		GraphicsEnvironment graphEnviron = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] allFonts = graphEnviron.getAvailableFontFamilyNames();
		mFonts = new ComboBox();
		mFonts.setMaximumRowCount(50);
		for (int i = 0; i < allFonts.length; i++)
			mFonts.addItem(allFonts[i]);
		mFonts.setFont(gui.mF10);
		mFonts.setVisible(true);
		panelR.add(mFonts, c.position(0, 0));

		String[] allSizes = new String[] { "8", "9", "10", "12", "14", "18", "24", "30" };
		mSize = new ComboBox();
		for (int i = 0; i < allSizes.length; i++)
			mSize.addItem(allSizes[i]);
		mSize.setFont(gui.mF10);
		mSize.setVisible(true);
		panelR.add(mSize, c.insets(new Insets(3, 10, 0, 8)).position(0, 1));

		// select favourite font
		int tot = mFonts.getItemCount();
		// Falls back to the first listed family when Verdana is not installed.
		int i; // find favorite 'verdana'
		for (i = 0; i < tot && !mFonts.getItemAt(i).equals("Verdana"); i++)
			;
		if (i == tot)
			i = 0;
		mFonts.setSelectedIndex(i);
		mSize.setSelectedItem("12");

		// now the frame for hiding operations
		TitledBorder bord = BorderFactory.createTitledBorder(getText(15));
		bord.setTitleFont(App.curFont);
		modePanel = new Panel();
		modePanel.setBorder(bord);
		modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));

		grMode = new ButtonGroup();
		mode = new JRadioButton[3];
		for (int j = 0; j < 3; j++) {
			// The three modes use labels 20, 21 and 22 from getText, matching mode[0], mode[1] and
			// mode[2].
			mode[j] = new JRadioButton(getText(20 + j));
			mode[j].setFont(gui.mF10);
			mode[j].setEnabled(true);
			grMode.add(mode[j]);
			modePanel.add(mode[j]);
			mode[j].addActionListener(e -> {
				// The text area can be edited, and is shown white, only while the text mode
				// (mode[2]) is selected.
				mText.setEditable(e.getSource() == mode[2]);
				mText.setBackground(e.getSource() == mode[2] ? Color.WHITE : Color.LIGHT_GRAY);
				if (e.getSource() == mode[2]) mText.requestFocusInWindow();
			});
		}
		mode[0].setSelected(true); // set default

		mText = new JTextArea();
		mText.setLineWrap(true);
		mText.setFont(gui.mF10);
		mText.setEditable(false);
		mText.setBackground(Color.LIGHT_GRAY);

		sc2 = new ScrollPane(mText);
		sc2.setPreferredSize(new Dimension(75, 80));
		modePanel.add(sc2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panelR.add(modePanel, c.position(0, 2));

		undoButton = new Button("Ångra", gui.mF11, true);
		panelR.add(undoButton, c.insets(new Insets(22, 10, 0, 8)).position(0, 3));

		saveButton = new Button(App.lang.get("save"), gui.mF11, true);
		// Save stays disabled for users without save rights, even though the editor may still
		// open.
		saveButton.setEnabled(mDocRecord.maysave);
		panelR.add(saveButton, c.position(0, 4));

		deleteButton = new Button(App.lang.get("delete"), gui.mF11, true);
		panelR.add(deleteButton, c.insets(new Insets(0, 10, 0, 8)).position(0, 5));

		printButton = new Button(App.lang.get("print"), gui.mF11, true);
		panelR.add(printButton, c.insets(new Insets(22, 10, 0, 8)).position(0, 6));

		add(panelR);

		pack();
		// Runs once after pack so the panels get their constraints and the image its first scale.
		resizeW(); // anmpassa storlek
	}

	public void resizeW() {

		LayoutManager c = contentPane.getLayout();
		if (c instanceof SpringLayout) {
			SpringLayout lo = (SpringLayout) c;

			// The image panel is pinned 20 from the left and top, and the control panel 20 from
			// the right and top.
			rSpringLayout.setConstraints(lo, panelL, rSpringLayout.SIDE.LEFT, contentPane, rSpringLayout.SIDE.LEFT, 20, contentPane, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 20);
			rSpringLayout.setConstraints(lo, panelR, rSpringLayout.SIDE.RIGHT, contentPane, rSpringLayout.SIDE.RIGHT, -20, contentPane, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 20);

			rSpringLayout.setConstraintsV(lo, panelL, rSpringLayout.SIDE.BOTTOM, contentPane, rSpringLayout.SIDE.BOTTOM, -10);
			// The image panel ends 10 above the bottom and 10 left of the control panel, so it
			// takes all remaining width.
			rSpringLayout.setConstraintsH(lo, panelL, rSpringLayout.SIDE.RIGHT, panelR, rSpringLayout.SIDE.LEFT, -10);

		}
		image_update();
	}

	/**
	 * "SWE" gives the Swedish text and any other language the English one; an unknown key returns
	 * "".
	 */
	public static String getText(int z) {
		String lang = App.loginData.language;
		switch (z) {
		case 15:
			if (lang.equals("SWE"))
				return "Hantering av dold area";
			else
				return "Handling of hidden area";
		case 20:
			if (lang.equals("SWE"))
				return "visa id-data";
			else
				return "show id,bdate,scandianr";
		case 21:
			if (lang.equals("SWE"))
				return "tom vit yta";
			else
				return "empty white area";
		case 22:
			if (lang.equals("SWE"))
				return "text nedan";
			else
				return "text below";
		case 102:
			if (lang.equals("SWE"))
				return "Säkert att data skall sparas?";
			else
				return "Shall data be saved?";
		case 104:
			if (lang.equals("SWE"))
				return "Är det säkert att data skall tas bort?";
			else
				return "Shall data be deleted";
		default:
			return "";
					
		}
	}	
		
}
