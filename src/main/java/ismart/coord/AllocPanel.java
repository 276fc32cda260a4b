/*
 * Draws a per-organ allocation summary for one donor as coloured dots with status text, reading
 * every value through the parent panel's findData. paintComponent shows a grey box while inactive
 * and otherwise calls _drawData, which handles liver (with optional split segment), pancreas, two
 * kidneys, heart and lungs in that order, each row lower than the last. A leading 'L' or 'K' in an
 * organ field gives a fixed green text. Otherwise analyzeAllocData matches the organ's export
 * string against the rows of a demasked offer table to choose the text and colour. The static
 * takenRow is reset before each organ group and set by analyzeAllocData, so the second organ of a
 * pair skips the offer row the first one claimed.
 */
package ismart.coord;

import ismart.app.App;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import obdeRio.rasDB;
import obdeRio.rasTidpunkt;

import obderio.db;

public class AllocPanel extends JPanel {

	private static final long serialVersionUID = -3079979536173205148L;
	/**
	 * Chooses what paintComponent draws: false gives the grey placeholder, true the organ rows;
	 * only activate changes it.
	 */
	boolean mActive;
	/**
	 * Width and height are read once in the constructor after setSize, so they are 400 and 200;
	 * both fills use them, not the current size.
	 */
	int wW;
	int wH;
	/**
	 * Data source for findData. _drawData also reaches par2.mAdPar directly for export strings, so
	 * drawing active data needs this set.
	 */
	AdPanelFlik05 par2 =null;
	boolean _init =false;
	/**
	 * Static, so every AllocPanel instance shares it. It holds the offer-table index that
	 * analyzeAllocData's scan last assigned, or -1 when none is claimed.
	 */
	static int takenRow = -1;
	
	/**
	 * Size is fixed at 400x200 before wW and wH are read, so the cached drawing area matches it.
	 */
	public AllocPanel(AdPanelFlik05 p, int _x, int _y) {
			par2 = p;
			setLocation(_x,_y);
			setSize(400,200);
			wW = this.getWidth();
			wH = this.getHeight();
			_init = true;
	}

	protected void paintComponent(Graphics g) {

		if(mActive==false) {

			g.setColor(Color.LIGHT_GRAY); 
			g.fillRect(0,0,wW,wH);

		} else _drawData(g); 
	}

	/**
	 * Stores the flag and asks Swing to repaint, so the switch between grey and data shows without
	 * other calls.
	 */
	public void activate(boolean active) {
		mActive = active;
		this.repaint();
	}
	
	/**
	 * Returns "" instead of a value when there is no parent, so callers can test length() without
	 * a null check.
	 */
	private String findData(String col) {
		if (par2 != null)
			return (par2.mAdPar.findData(col));
		else
			return ("");
	}
	
	private void _drawData(Graphics g) {
		int y;
		String ps, txtout;
		g.setColor(Color.black);
		// The black fill comes first so an early return below still leaves a cleared, black panel.
		g.fillRect(0,0,wW,wH);
		g.setFont(App.mF10b);

		// A status that is empty or above 7 draws no rows, e.g. "8" stops here and "3" goes on. A
		// non-numeric status makes Integer.valueOf throw NumberFormatException.
		ps = findData("status");
		txtout = "";
		if (ps.length() == 0 || Integer.valueOf(ps).intValue()>7)
			return;
		
		allocData data;
		takenRow = -1;
		txtout = "";
		y=0;

		// A 'J' in liver_kontra gives one green row with text 3, and both the main liver and split
		// segment analysis are skipped.
		boolean bKontraLever = isJA(findData("liver_kontra"));
		
		// ================================= Liver ===================
		if (bKontraLever) {

			g.setColor(Color.green);
			y += 20;
			g.fillOval(10, y, 10, 10);
			g.drawString(getText(3), 30, y + 9);
		} else {
			// Main liver and split segment share one offer table, and each gets its own export
			// string from the same organ_expstr, so each can tell its partner's row apart.
			String offerStr     = db.demaskTabReturn(findData("offer_liver"));
			String[] sarray   	= OfferPanel.convertOfferdataToArray(offerStr);
			ps					= findData("organ_expstr");
			String lmstr 		= par2.mAdPar.flik07.lever.extractExportStr(ps);
			String lsstr 		= par2.mAdPar.flik07.segment.extractExportStr(ps);
	
			// liveradata
			ps 		= findData("liver_main");
			txtout = getText(110);
	
			if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
				txtout += " " + OrganAllocPanel.getText(10);
				g.setColor(Color.green);
			} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
				txtout += " " + OrganAllocPanel.getText(12);
				g.setColor(Color.green);
			} else {
				// The segment's export string is passed as the other string, so a row matched by
				// the segment is never taken in the scan for the main liver. -1 turns off type
				// filtering.
				data = analyzeAllocData(ps, lmstr, lsstr, sarray,-1);
				txtout += " " + data.text;
				g.setColor(data.color);
			}
			y += 20;
			g.fillOval(10, y, 10, 10);
			g.drawString(txtout, 30, y + 9);

			// split segment
			txtout = "";
			// The segment row is drawn only when liver_split starts with 'J', indented 13 pixels
			// more than the main liver row.
			if (isJA(findData("liver_split"))) {
				ps 		= findData("liver_seg");
				txtout = getText(111);
				if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
					txtout += " " + OrganAllocPanel.getText(10);
					g.setColor(Color.green);
				} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
					txtout += " " + OrganAllocPanel.getText(12);
					g.setColor(Color.green);
				} else {
					// The strings are swapped compared with the main liver. The filter 20 keeps
					// only rows whose type equals OfferPanel text 20 in one of the checked
					// languages. The row claimed by the main liver is skipped through takenRow.
					data = analyzeAllocData(ps, lsstr, lmstr, sarray,20);
					txtout += " " + data.text;
					g.setColor(data.color);
				}
				y += 20;
				g.fillOval(23, y, 10, 10);
				g.drawString(txtout, 43, y + 9);
			}
		} // not kontra lever
		
		// ================================= Pancreas ===================
		txtout = "";
		takenRow = -1;
		txtout = "";
		ps = findData("pankr_info");
		// In pankr_info, 'J' at index 2 marks the islet case and 'J' at index 0 means no donation.
		// ps is then reduced to "J" or "" so only the first flag is tested.
		boolean bOspec = ps.length()>2 && (ps.charAt(2) == 'J');
		ps = (ps.length()>0 && (ps.charAt(0) == 'J')) ? "J" : "";
		if (ps.length()>0 && (ps.charAt(0) == 'J'))  {
			g.setColor(Color.green);
			y += 20;
			g.fillOval(10, y, 10, 10);
			g.drawString(getText(25), 30, y + 9);
		} else {
			String offerStr     = db.demaskTabReturn(findData("offer_pankreas"));
			String[] sarray   	= OfferPanel.convertOfferdataToArray(offerStr);
			ps = findData("pancreas_whole");
			String expstr = par2.mAdPar.flik08.pancreas.extractExportStr(findData("organ_expstr"));
			// An export string equal to OfferPanel text 19 in the current language also marks
			// islet. The analysis then filters rows to that type and adds the bracketed label.
			if (db.restoreMacString(expstr).equals(OfferPanel.getText(19, App.langStr)))
				bOspec = true;  // islet

			txtout = getText(112);
			
			if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
				txtout += " " + OrganAllocPanel.getText(10);
				g.setColor(Color.green);
			} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
				txtout += " " + OrganAllocPanel.getText(12);
				g.setColor(Color.green);
			} else {
				data = analyzeAllocData(ps, expstr, "", sarray,bOspec ? 19 : -1);
				txtout += " " + data.text;
				g.setColor(data.color);
			}
			y += 20;
			g.fillOval(10, y, 10, 10);
			g.drawString(txtout, 30, y + 9);
		}
		
		// njurar ...................... ==========================================

		txtout = "";
		takenRow = -1;
		txtout = "";
		// Both kidneys share this offer table and read their export strings from the same
		// organ_expstr. Unlike the other organs, the kidneys have no 'no donation' flag, so their
		// rows are always drawn.
		String offerStr     = db.demaskTabReturn(findData("offer_kidney"));
		String[] sarray   	= OfferPanel.convertOfferdataToArray(offerStr);
		ps					= findData("organ_expstr");
		String k1str 		= par2.mAdPar.flik06.njure1.extractExportStr(ps);
		String k2str		= par2.mAdPar.flik06.njure2.extractExportStr(ps);
		
		// njure 1
		ps 		= findData("kidney_left");
		// Index 2 of the kidney field picks a side label, 'L' left and 'R' right. Without it, the
		// numbered label is used.
		if (ps.length() > 2 && ps.charAt(2) == 'L') 
			txtout = getText(100); // "njure (vä)";
		else if (ps.length() > 2 && ps.charAt(2) == 'R') 
			txtout = getText(102); //"njure (hö)";
		else
			txtout = getText(101); // "njure 1";

		if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
			txtout += " " + OrganAllocPanel.getText(10);
			g.setColor(Color.green);
		} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
			txtout += " " + OrganAllocPanel.getText(12);
			g.setColor(Color.green);
		} else {
			data = analyzeAllocData(ps, k1str, k2str, sarray,-1);
			txtout += " " + data.text;
			g.setColor(data.color);
		}
		y += 20;
		g.fillOval(10, y, 10, 10);
		g.drawString(txtout, 30, y + 9);

		// njure 2	
		txtout = "";
		ps 		= findData("kidney_right");
		if (ps.length() > 2 && ps.charAt(2) == 'L') 
			txtout = getText(100); //"njure (vä)";
		else if (ps.length() > 2 && ps.charAt(2) == 'R') 
			txtout = getText(102); //"njure (hö)";
		else
			txtout = getText(103); // "njure 2";

		if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
			txtout += " " + OrganAllocPanel.getText(10);
			g.setColor(Color.green);
		} else if (ps.length()>0 && ps.charAt(0) == 'K') {			
			txtout += " " + OrganAllocPanel.getText(12);
			g.setColor(Color.green);
		} else {
			// The own and partner strings are swapped compared with kidney 1, and takenRow still
			// holds kidney 1's pick, so the two kidneys never get the same offer row.
			data = analyzeAllocData(ps, k2str, k1str, sarray,-1);
			txtout += " " + data.text;
			g.setColor(data.color);
		}
		y += 20;
		g.fillOval(10, y, 10, 10);
		g.drawString(txtout, 30, y + 9);

		// hjärta ....................
		takenRow = -1;
		txtout = "";
		ps = findData("heart_info");
		// In heart_info, index 1 'J' marks heart-lung and index 2 'J' the heart type. Index 0 'J'
		// means no donation.
		boolean bDubbellunga = ps.length()>1 && (ps.charAt(1) == 'J');
		boolean bHjarta = ps.length()>2 && (ps.charAt(2) == 'J');

		ps = (ps.length()>0 && (ps.charAt(0) == 'J')) ? "J" : "";
		if (ps.length()>0 && (ps.charAt(0) == 'J'))  {
			g.setColor(Color.green);
			y += 20;
			g.fillOval(10, y, 10, 10);
			g.drawString(getText(40), 30, y + 9);
		} else {
			offerStr     = db.demaskTabReturn(findData("offer_heart"));
			sarray   	= OfferPanel.convertOfferdataToArray(offerStr);
			ps = findData("heart_organ");			
			String expstr = par2.mAdPar.flik09.heart.extractExportStr(findData("organ_expstr"));
			if (db.restoreMacString(expstr).equals(OfferPanel.getText(21, App.langStr)))
				bHjarta = true;


			txtout = getText(113);
			if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
				txtout += " " + OrganAllocPanel.getText(10);
				g.setColor(Color.green);
			} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
				txtout += " " + OrganAllocPanel.getText(12);
				g.setColor(Color.green);
			} else {
				// The type filter 21 applies only when the heart flag or the export string marks
				// it. The heart-lung marker is added only on the analysed path.
				data = analyzeAllocData(ps, expstr, "", sarray, bHjarta ? 21 : -1);
				txtout += " " + data.text;
				if (bDubbellunga)
					txtout += " [" + getText(120) + "]";
				g.setColor(data.color);
			}
			// The analysed heart row moves down 30 pixels instead of 20, leaving a wider gap above
			// it.
			y += 30;
			g.fillOval(10, y, 10, 10);
			g.drawString(txtout, 30, y + 9);
		}

		// lunga 1 ....................
		takenRow = -1;
		txtout = "";
		// With a heart-lung, no lung rows are drawn at all, whatever lung_info holds.
		if (!bDubbellunga) {
			ps = findData("lung_info");
			// In lung_info, index 1 'J' means double lungs. Then only one row with the double-lung
			// label is drawn and lung 2 is skipped.
			boolean dlunga = ps.length()>1 && (ps.charAt(1) == 'J');
			ps = (ps.length()>0 && (ps.charAt(0) == 'J'))  ? "J" : "";
			if (ps.length()>0 && (ps.charAt(0) == 'J'))  {
				g.setColor(Color.green);
				y += 20;
				g.fillOval(10, y, 10, 10);
				g.drawString(getText(130), 30, y + 9);
			} else {
				offerStr     = db.demaskTabReturn(findData("offer_lung"));
				sarray   	= OfferPanel.convertOfferdataToArray(offerStr);
				ps = findData("lung_1");
				String lungexp = par2.mAdPar.flik10.lung1.extractExportStr(findData("organ_expstr"));
				// When the field is shorter than three characters, '0' stands in so the side tests
				// below fall through to the numbered label.
				char c = (ps.length()>2 ? ps.charAt(2) : '0');
				if (dlunga)
					txtout = getText( 131); // "Dubbellungor";
					else if (c == 'L') 
						txtout = getText( 135);  //"Vä lunga";
					else if (c == 'R') 
						txtout = getText( 137);  // "Hö lunga";
					else
						txtout = getText( 136);  // "Lunga 1";

					if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
						txtout += " " + OrganAllocPanel.getText(10);
						g.setColor(Color.green);
					} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
						txtout += " " + OrganAllocPanel.getText(12);
						g.setColor(Color.green);
					} else {
						data = analyzeAllocData(ps, lungexp, "", sarray,-1);
						txtout += " " + data.text;
						g.setColor(data.color);
					}
					y += 20;
					g.fillOval(10, y, 10, 10);
					g.drawString(txtout, 30, y + 9);

					// dubbellunga?
					if (dlunga!=true) {
						// lunga 2 ....................
						ps = findData("lung_2");
						// Lung 2 uses its own export string but passes no partner string, so only
						// takenRow keeps it off lung 1's row.
						lungexp = par2.mAdPar.flik10.lung2.extractExportStr(findData("organ_expstr"));
						c = (ps.length()>2 ? ps.charAt(2) : '0');
						if (c == 'L') 
							txtout = getText( 135); // "Vä lunga";
						else if (c == 'R') 
							txtout = getText( 137);  // "Hö lunga";
						else
							txtout = getText( 138); // "Lunga 2";

						if (ps.length()>0 && (ps.charAt(0) == 'L'))  {
							txtout += " " + OrganAllocPanel.getText(10);
							g.setColor(Color.green);
						} else if (ps.length()>0 && (ps.charAt(0) == 'K')) {			
							txtout += " " + OrganAllocPanel.getText(12);
							g.setColor(Color.green);
						} else {
							data = analyzeAllocData(ps, lungexp, "", sarray,-1);
							txtout += " " + data.text;
							g.setColor(data.color);
						}
						y += 20;
						g.fillOval(10, y, 10, 10);
						g.drawString(txtout, 30, y + 9);
					}  // dlunga=false
			}
		} // ej hjärtlunga



	}

	/**
	 * Returns the text and colour for one organ. If data starts with 'E' and this organ's export
	 * string matches a row, that row decides: a failed type filter gives a red error, an empty yes
	 * and no gives red "offered to" plus the unit, yes only gives green "accepted by", and
	 * anything else gives yellow "no information". Otherwise the first row that is not the
	 * partner's, not takenRow, passes the filter and has no "no" is used and claimed in takenRow,
	 * e.g. rows [yes+no, empty] give red "offered to" for row 1. No such row gives yellow.
	 */
	private allocData analyzeAllocData(String data, String thisstr, String othstr, String[] offerArray, int only) {
		int  i,thisRow,othRow;
		String ps = "";
		db _db;
		Color color = Color.BLACK;
		
		// -1 from either lookup means no match. othRow = -1 excludes nothing in the scan.
		thisRow = findOfferTableRow(thisstr,offerArray);
		othRow  = findOfferTableRow(othstr,offerArray);
		
		if (data.length()>0 && data.charAt(0) == 'E' && thisRow > -1) {
			_db = convertArrayItemToDb(offerArray[thisRow]);
			// Field 1 of an offer row is its type text and field 2 its unit. Field 5 holds the yes
			// value and field 6 the no value.
			if (only>0 &&  checkOfferText(db.restoreMacString(_db.getField(0,1)),only)==false) {
				return(new allocData("FEL - vald rad är inte " + OfferPanel.getText(only, App.langStr), Color.RED));
			} else {
				String jaStr   = _db.getField(0, 5);
				String nejStr  = _db.getField(0, 6);
				if (jaStr.length()==0 && nejStr.length()==0) {
					ps    = getText(54) + db.restoreMacString(_db.getField(0, 2));
					if (only == 19) 
						ps += " " + "[" + OfferPanel.getText(only, App.langStr) + "]";									
					color = Color.RED;
				} else if (jaStr.length()>0 && nejStr.length()==0) {
						ps = getText(53) + db.restoreMacString(_db.getField(0, 2));
						if (only == 19) 
							ps += " " + "[" + OfferPanel.getText(only, App.langStr) + "]";									
						color = Color.GREEN;
				} else {
					ps = getText(51);
					color = Color.YELLOW;
				}
			}
		} else {
			// sökväg 2
			ps = getText(51);
			color = Color.YELLOW;
			// Rows are scanned in table order, so the earliest open row wins. The direct path
			// above never sets takenRow.
			for (i=0;i<offerArray.length; i++) {
				// avoid taken othRow
				if (i == othRow || i == takenRow)
					continue;   // ignore this taken row

				_db = convertArrayItemToDb(offerArray[i]);
				if (only>0) {
					if (checkOfferText(db.restoreMacString(_db.getField(0,1)),only)==false)
						continue;
				}
				String jaStr   = _db.getField(0, 5);
				String nejStr  = _db.getField(0, 6);
				// Any row with a "no" is passed over, so the scan only lands on rows still open or
				// accepted.
				if (nejStr.length()>0)
					continue;
				else if (jaStr.length()==0) {
					ps = getText(54) + db.restoreMacString(_db.getField(0, 2));
					if (only == 19) 
						ps += " " + "[" + OfferPanel.getText(only, App.langStr) + "]";	

					color = Color.RED;
					takenRow = i;
					break;
				} else if (jaStr.length()>0) {
					ps = getText(53) + db.restoreMacString(_db.getField(0, 2));
					if (only == 19) 
						ps += " " + "[" + OfferPanel.getText(only, App.langStr) + "]";	
					color = Color.GREEN;
					takenRow = i;
					break;
				}	
			}  // for
		}	
		
		return(new allocData(ps, color));
	}
			
		
	/**
	 * Splits an export string at its first '[' into unit and type, e.g. "X [Y]" gives "X" and "Y".
	 * The type ends one character before the end, on the closing bracket. Without '[' the whole
	 * string is the unit and the type is "". Fields are compared raw, without restoreMacString.
	 */
	private int findOfferTableRow(String s, String[] array) {
		if (s.length()==0 || array.length==0)
			return(-1);		
		int z = s.indexOf('[');
		String enhet = (z!=-1) ? s.substring(0,z).trim() : s;
		String typ   = (z!=-1) ? s.substring(z+1,s.length()-1).trim() : "";
		for (int i=0;i<array.length; i++) {
			db _db = convertArrayItemToDb(array[i]);
			if (_db.getField(0,2).equals(enhet) && _db.getField(0,1).equals(typ)) 
				return(i);
		}
		return(-1);
	}
	
	/**
	 * Semicolons become tabs so db parses the row as tab-separated fields. Callers read row 0.
	 */
	public db convertArrayItemToDb(String s) {
		db _db = new db(s.replace(';', '\t'));
		return(_db);
	}
	
	/**
	 * Returns {row, status} for the latest usable offer. It scans from the last row, skipping
	 * exclude, for a row whose type is not text 13, has a yes, and whose compare result is not 1.
	 * If none is found and the last row is type 13, it walks back to the first row of that
	 * trailing type-13 run. It then scans forward for a matching or empty row and falls back to
	 * the last row.
	 */
	private int[] getCurrentOffer(rasDB rDb, int exclude) {
		int rws = rDb.countRows();
		int cc,i;
		if (rws==0)
			return returnOfferStatus(-1, "","");

		cc = rws -1;
		// Excluding the last row makes the search start one row lower. With one row and exclude 0,
		// cc drops to -1 and the status becomes 2.
		if (cc==exclude) cc--;
		if (cc<0)
			return returnOfferStatus(-1, "","");

		for (i=cc; i>=0; i--) {
			// skippa den angivna raden
			String ps  = rDb.getField(i,1);
			String ja  = rDb.getField(i,5);
			String nej = rDb.getField(i,6);
			if (!checkOfferText(ps,13) && i!=exclude && ja.length()>0 && rasTidpunkt.compare(ja,nej)!=1) 
				return returnOfferStatus(i, ja, nej);			
		}
		// skippa raderade parenkymalever
		cc = rws -1;
		if (cc==exclude) cc--;
		String ps  = rDb.getField(cc,1);
		String ja  = rDb.getField(cc,5);
		String nej = rDb.getField(cc,6);

		if (checkOfferText(ps,13) && cc>=0) {
			int stp = cc;
			// 	Parenkymalever
			for (cc--; cc>=0 && checkOfferText(rDb.getField(cc, 1),13); cc--);
			cc++;	// första ej parenkymalever
			// sök TILL
			for (; cc<=stp; cc++) {
				ja  = rDb.getField(cc,5);
				nej = rDb.getField(cc,6);
				if (cc!=exclude && (ja.length()>0 && rasTidpunkt.compare(ja,nej)!=1 || ja.length()==0 && nej.length()==0))
					return returnOfferStatus(cc, ja, nej);
			} // for
			return returnOfferStatus(cc-1, ja, nej);
		}  // checkofferText

		return returnOfferStatus(cc, ja, nej);
	}

	/**
	 * Status for a row: 2 when cc is -1. With both yes and no set, it is 1 when compare gives -1,
	 * otherwise 2. Yes only gives 1, no only gives 2, and neither gives 0.
	 */
	private int[] returnOfferStatus(int cc, String jaStr, String nejStr) {
		int ret[] = new int[2];
		ret[0] = cc;
		int jaLen  = jaStr.length();
		int nejLen = nejStr.length();
		if (cc==-1)
			ret[1] = 2;	
		else if (jaLen>0 && nejLen>0) {
			int g = rasTidpunkt.compare(jaStr,nejStr);		// -1 ja äldre, annars nej äldre
			ret[1] = (g==-1) ?  1 : 2;
		} else if (jaLen>0)
			ret[1] = 1;
		else if (nejLen>0)
			ret[1] = 2;
		else
			ret[1] = 0;

		return ret;  // 1 om ja är senast, 2 om nej är senast (ja ger inte utrymme för nytt erbjudande)
	}

	private boolean isJA(String ps) {
		if (ps.length()>0 && ps.charAt(0) == 'J')
			return true;
		else
			return false;
	}

	/**
	 * Parses "#1...#2..." blocks into rasDB rows, stopping when the next numbered marker is
	 * missing. Each block keeps its leading number, becomes tab-separated and ends with '\r'. For
	 * example, "#1a;b#2c" gives "1a\tb\r2c\r".
	 */
	private rasDB convertDataTo_rasDB(String s) {
		int z1,z2,cc;
		String ps = "";
		
		cc = 1;
		z1 = s.indexOf("#" + String.valueOf(cc));
		while ( z1 != -1) {
			String s1;
			z2 = s.indexOf("#", z1+1);
			s1 = (z2 > 0) ? s.substring(z1+1, z2) : s.substring(z1+1);
			s1 = s1.replace(';', '\t');
			ps += s1 + '\r';

			if (z2 != -1) {
				cc++;
				z1 = s.indexOf("#" + String.valueOf(cc));
			} else 
				break;
		}
		return(new rasDB(ps));
	}

	/**
	 * Matches the stored text against OfferPanel text z in each listed language, so a row saved in
	 * any of them is recognised whatever language is shown now.
	 */
	public static boolean checkOfferText(String ps, int z) {
		ps = db.restoreMacString(ps);
		String[] sprak= { "SWE", "ENG", "001"};
		for (int i=0; i < sprak.length; i++) 
			if (ps.equals(OfferPanel.getText(z, sprak[i])))
				return true;
		return false;
	}
	

	/**
	 * Key numbers are local to this class. For each key, a language of "SWE" gets the Swedish text
	 * and any other language gets the English text.
	 */
	public static String getText(int z) {
		String langStr = App.langStr;
		switch (z) {
		case 40:   // hjärta
			if (langStr.equals("SWE"))
				return "Hjärtat skall ej doneras";
			else
				return "Heart shall not be donated";
		case 41:   // hjärta
			if (langStr.equals("SWE"))
				return "Hjärtat transplanteras lokalt";
			else
				return "Heart transplanted locally";
		case 42:   // hjärta
			if (langStr.equals("SWE"))
				return "Hjärta - uppgift saknas";
			else
				return "Heart - no information";
		case 43:   // hjärta
			if (langStr.equals("SWE"))
				return "Hjärtat accepterat av ";
			else
				return "Heart accepted by ";
		case 44:   // hjärta
			if (langStr.equals("SWE"))
				return "Hjärtat erbjudet till ";
			else
				return "Heart offered to ";
		case 45:
			if (langStr.equals("SWE"))
				return " (hjärtklaffar)";
			else
				return " (heart valves)";

		case 30:
			if (langStr.equals("SWE"))
				return " (ö-cellspreparation)";
			else
				return " (islet preparation)";
			
		case 1:  // lever
			if (langStr.equals("SWE"))
				return "Levern accepterad av ";
			else
				return "Liver accepted by ";
		case 2:  // lever
			if (langStr.equals("SWE"))
				return "Levern erbjuden till ";
			else
				return "Liver offered to ";
		case 3:  // lever
			if (langStr.equals("SWE"))
				return "Levern skall ej doneras";
			else
				return "Liver shall not be donated";
		case 4:  // lever
			if (langStr.equals("SWE"))
				return "Levern transplanteras lokalt";
			else
				return "Livern transplanted locally";
			
		case 5:    // lever
			if (langStr.equals("SWE"))
				return "Lever - uppgift saknas";
			else
				return "Liver - no information";
		case 7:
			if (langStr.equals("SWE"))
				return "Split segment transplanteras lokalt";
			else
				return "Livern transplanted locally";
		case 8:	
			if (langStr.equals("SWE"))
				return "Split segment accepterat av ";
			else
				return "Livern transplanted locally";
		case 9:
			if (langStr.equals("SWE"))
				return "Split segment erbjudet till ";
			else
				return "Livern transplanted locally";
		case 10:
			if (langStr.equals("SWE"))
				return "Split segment - uppgift saknas";
			else
				return "Split segment - no information";
			
		case 19:
			if (langStr.equals("SWE"))
				return "Njure - uppgift saknas ";
			else
				return "Kidney - no information";

		case 20:
			if (langStr.equals("SWE"))
				return "Scandia skickningstvång till ";
			else
				return "Scandia obligation to ";
			
			// njure
		case 21:
			if (langStr.equals("SWE"))
				return "Njure accepterad av  ";
			else
				return "Kidney accepted by  ";
		case 22:
			if (langStr.equals("SWE"))
				return "Njure erbjuden till  ";
			else
				return "Kidney offered to ";
		case 23:
			if (langStr.equals("SWE"))
				return "Njure skall ej doneras  ";
			else
				return "Kidney shall not be donated ";
		case 24:
			if (langStr.equals("SWE"))
				return "Njure transplanteras lokalt ";
			else
				return "Kidney transplanted locally";

		case 25:
			if (langStr.equals("SWE"))
				return "Pankreas skall ej doneras";
			else
				return "Pancreas shall not be donated";

		case 26:
			if (langStr.equals("SWE"))
				return "Pankreas transplanteras lokalt";
			else
				return "Pancreas transplanted locally";

		case 27:
			if (langStr.equals("SWE"))
				return "Pankreas - uppgift saknas";
			else
				return "Pancreas - no information";

		case 28:
			if (langStr.equals("SWE"))
				return "Pankreas accepterad av ";
			else
				return "Pancreas accepted by ";

		case 29:
			if (langStr.equals("SWE"))
				return "Pankreas erbjuden till ";
			else
				return "Pancreas offered to ";
		case 50:
			if (langStr.equals("SWE"))
				return " skall ej doneras";
			else
				return " shall not be donated";

		case 51:
			if (langStr.equals("SWE"))
				return " - uppgift saknas";
			else
				return " - no information";
			
		case 53:
			if (langStr.equals("SWE"))
				return " accepterad av ";
			else
				return " accepted by ";
		case 54:
			if (langStr.equals("SWE"))
				return " erbjuden till ";
			else
				return " offered to ";
			
		case 56:
			if (langStr.equals("SWE"))
				return "Lunga ";
			else
				return "Lung ";
		case 57:
			if (langStr.equals("SWE"))
				return "Lungor";
			else
				return "Lungs";
			
		case 100:
			if (langStr.equals("SWE"))
				return "Vä njure";
			else
			return "Left kidney";
		case 101:
			if (langStr.equals("SWE"))
				return "Njure 1";
			else
			return "Kidney 1";
		case 102:
			if (langStr.equals("SWE"))
				return "Hö njure";
			else
			return "Right kidney";
		case 103:
			if (langStr.equals("SWE"))
				return "Njure 2";
			else
			return "Kidney 2";
		case 110: // lever
			if (langStr.equals("SWE"))
				return "Levern";
			else
				return "Liver";
		case 111: // split segment 
			if (langStr.equals("SWE"))
				return "split segment";
			else
				return "split segment";

		case 120: // hjärt-lunga
			if (langStr.equals("SWE"))
				return "Hjärt-lungtx";
			else
				return "Heart-lung tx";

		case 112: // pankreas 
			if (langStr.equals("SWE"))
				return "Pankreas";
			else
				return "Pancreas";
		case 113: // hjärta 
			if (langStr.equals("SWE"))
				return "Härtat";
			else
				return "Heart";
	
		case 130: // lunga
			if (langStr.equals("SWE"))
				return "Lungorna skall ej doneras";
			else
				return "Lungs shall not be donated";

		case 131: // dubbellunga
			if (langStr.equals("SWE"))
				return "Dubbellungor";
			else
				return "Double lungs";

		case 135: // v lunga
			if (langStr.equals("SWE"))
				return "Vä lunga";
			else
				return "Left lung";

		case 136: // lunga 1
			if (langStr.equals("SWE"))
				return "Lunga 1";
			else
				return "Lung 1";

		case 137: // hö lunga
			if (langStr.equals("SWE"))
				return "Hö lunga";
			else
				return "Right lung";

		case 138: // lunga 2
			if (langStr.equals("SWE"))
				return "Lunga 2";
			else
				return "Lung 2";

		}
		
		// An unknown key yields "", so a missing entry draws as an empty label.
		return "";
	}
}
