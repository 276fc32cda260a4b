/*
 * Loads living-donor rows with status 6 that are not flagged externDB 'J', together with their
 * follow-up dates, and draws up to three stacked horizontal bars. analysera runs the query once
 * into mData. analysLastFupData turns mData into the counts in allData, fupTot and fupEnh.
 * makeGraf draws the bars from those counts and stores each segment's rectangle in r, which the
 * mouse-motion listener hit-tests to show a label and count in mText. Choosing a unit in mEnhet
 * reruns only the counting over the cached rows and then repaints.
 */
package ismart.ldonor;

import ismart.app.App;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obderio.date;
import obderio.db;
import obderio.gui;

class LdStatsGraf extends JPanel implements ItemListener {
	private static final long serialVersionUID = -1740235163879736736L;
	boolean	isInit		= false;
	db		mData ;
	JLabel	mText ;
	JComboBox<String> mEnhet ;

	/**
	 * Index 0 is dead, 1 is lost, 2 has enhKod or othFup, and 3 is the total of every donor.
	 */
	int[]	allData ;
	/**
	 * Only donors neither dead nor lost: index 0 has current follow-up, index 1 lacks it.
	 */
	int[]	fupTot ;
	/**
	 * Donors whose enhKod equals the chosen unit: 0 dead, 1 lost, 2 current follow-up, 3 missing
	 * follow-up.
	 */
	int[]	fupEnh ;
	/**
	 * Slots 0-3 belong to the first bar, 4-5 to the second and 6-9 to the third; makeGraf writes
	 * them and mouseMoved reads them.
	 */
	Rectangle[]	r ;

	@SuppressWarnings("deprecation")
	public LdStatsGraf (int x, int y) {
		super();
		setLocation(x, y);
		setSize(400, 70);
		setLayout(null);
		// Empty rectangles contain no point, so hovering before the first paint shows nothing
		// instead of failing on null.
		r = new Rectangle[10];
		for (int i=0;i<r.length;i++) {
			r[i] = new Rectangle(0,0,0,0);
		}

		mText = gui.makeJLabel("", 75, 50, getWidth()-40, 16, App.mF10, true, this, null);

		mEnhet = gui.makeJComboBox(0, 0, -1, 16, App.mF9, false, true, this, this, null);
		mEnhet.setMaximumRowCount(50);
		ArrayList<String> list = App.getEnhetsList(null);
		gui.addComboBoxItems(mEnhet, list, true, true);
		mEnhet.setVisible(App.loginData.unit.equals("mast")) ;

		// Set only after the combo is filled, so selection events fired while items are added are
		// ignored by itemStateChanged.
		isInit = true;

		addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				Point pt = e.getPoint();
				if (r[0].contains(pt)) {
					mText.setText("Avlidna n="+allData[0]);
				}
				else if (r[1].contains(pt)) {
					mText.setText("Förlorad för uppföljning n="+allData[1]);
				}
				else if (r[2].contains(pt)) {
					mText.setText("Har uppföljningsenhet n="+allData[2]);
				}
				else if (r[3].contains(pt)) {
					// The red segment is the remainder, so it counts donors that are neither dead,
					// lost nor given a unit.
					mText.setText("Saknar uppföljningsenhet n="+(allData[3]-allData[0]-allData[1]-allData[2]));
				}
				else if (r[4].contains(pt)) {
					mText.setText("Aktuell uppföljning finns n="+fupTot[0]);
				}
				else if (r[5].contains(pt)) {
					mText.setText("Aktuell uppföljning saknas n="+fupTot[1]);
				}
				else if (r[6].contains(pt)) {
					mText.setText("Avlidna n="+fupEnh[0]);
				}
				else if (r[7].contains(pt)) {
					mText.setText("Förlorad för uppföljning n="+fupEnh[1]);
				}
				else if (r[8].contains(pt)) {
					mText.setText("Aktuell uppföljning finns n="+fupEnh[2]);
				}
				else if (r[9].contains(pt)) {
					mText.setText("Aktuell uppföljning saknas n="+fupEnh[3]);
				}
				else {
					mText.setText("");
				}
			}
		});

		analysera();
	}


	void analysera() {
		String s = "select a.id,a.dead,a.lost,a.op_dat,b.date,a.enhKod,a.othFup from "+App.getDB()+".dbo.ldonor_bas a left join "+App.getDB()+".dbo.ldonor_uppfoljn b on a.id=b.id "+
					" where a.status=6  and (a.externDB is null or a.externDB!='J') order by a.id" ;
		s = App.sendDatabase(s) ;
		if (db.ERROR(s, true, s)) s = "" ;
		// An error or no rows gives an empty db, so every count stays zero and no bar is drawn.
		if (db.EMPTY(s)) s = "" ;
		mData = new db(s) ;

		analysLastFupData(App.loginData.unit) ;
	}

	private void analysLastFupData (String enhStr) {
		// For "mast" the unit row then matches donors whose enhKod is empty.
		if (enhStr.equals("mast")) enhStr = "" ;

		allData = new int[4] ;  // allt per txenhet/län
		fupTot = new int[2] ;   // alla med op-datum över 1 år sen som har uppföljning (OK eller <5år) - alla med op-datum inom 1 år - alla <5år utan uppföljning
		fupEnh = new int[4] ;   // alla med op-datum över 1 år/<5år sen för denna uppföljningsenhet med/utan uppföljning - alla med op-datum inom 1 år - alla <5år utan uppföljning

		int today = db.dateToInt(date.today()) ;   // idag
		for (int i=0;i<mData.countRows();i++) {
			int last_fup = date.RAS_NO_DATE ;  // datum för senaste uppföljning
			String _id ;
			// gå igenom alla rader (uppföljningar) för samma id
			while (true) {
				_id = mData.getField(i,0) ;
				String fupStr = mData.getField(i,4) ;
				int z = db.dateToInt(fupStr) ;
				// Keeps the greatest follow-up date seen for the donor; if none beats the start
				// value, last_fup stays date.RAS_NO_DATE.
				if (z > last_fup) last_fup = z ;
				// The left join yields one row per follow-up, and the query orders by id. The loop
				// stops on the last row of the id, so the for loop's i++ lands on the next donor.
				// Without that ordering, one donor would be counted more than once.
				if (i==mData.countRows()-1 || !mData.getField(i+1,0).equals(_id)) break ;
				i++ ;
			}
			int opdat = db.dateToInt(mData.getField(i,3)) ;
			// Only a value starting with 'J' counts; empty or other values mean not dead.
			boolean isDead = (mData.getField(i,1).length() > 0 && mData.getField(i,1).charAt(0)=='J') ;
			boolean isLost = (mData.getField(i,2).length() > 0 && mData.getField(i,2).charAt(0)=='J') ;  // förlorad för uppföljning
			// uppföljningsenhet
			String enh = mData.getField(i,5) ;
			String othFup = mData.getField(i,6) ;

			// totala data över all
			if (isDead) allData[0]++ ;
			else if (isLost) allData[1]++ ;
			else if (enh.length() > 0 || othFup.length() > 0) allData[2]++ ;
			// Every donor is counted here, whatever branch above was taken.
			allData[3]++ ;

			// använd 5-årsuppföljning om denna finns, annars 1 år.
			if (!isDead && !isLost) {
				// The 366 and 1825 windows are compared on the scale db.dateToInt returns. A
				// recent operation counts as current even with no follow-up yet.
				if (today-opdat < 366) fupTot[0]++ ;           // inom 1 år
				else if (last_fup == date.RAS_NO_DATE) fupTot[1]++ ;  // saknar uppföljning OCH är >1år
				else if (last_fup > today-1825) fupTot[0]++ ;  // inom 5 år
				else fupTot[1]++ ;                             // senaste uppföljning är >5år
			}

			// The unit bar includes dead and lost donors, unlike fupTot.
			if (enhStr.equals(enh)) {
				if (isDead) fupEnh[0]++ ;
				else if (isLost) fupEnh[1]++ ;
				else if (today-opdat < 366) fupEnh[2]++ ;           // inom 1 år
				else if (last_fup == date.RAS_NO_DATE) fupEnh[3]++ ;  // saknar uppföljning OCH är >1år
				else if (last_fup > today-1825) fupEnh[2]++ ;  // inom 5 år
				else fupEnh[3]++ ;                             // senaste uppföljning är >5år
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		makeGraf(g);
	}

	private void makeGraf(Graphics g) {
		int h = 15 ;  // höjd
		String txenhStr = App.getDB()+":" ;
		if (txenhStr.equals("MA:")) txenhStr = "Malmö:" ;
		String enhStr = App.loginData.unit+":" ;
		if (enhStr.equals("khmn:")) enhStr = "Karlshamn:" ;
		else if (enhStr.equals("krna:")) enhStr = "Karlskrona:" ;
		else if (enhStr.equals("halm:")) enhStr = "Halmstad:" ;
		else if (enhStr.equals("malm:")) enhStr = "Malmö:" ;
		else if (enhStr.equals("lund:")) enhStr = "Lund:" ;
		else if (enhStr.equals("hbrg:")) enhStr = "Helsingborg:" ;
		String rub1 = "Totaldata txenh "+txenhStr ;
		String rub2 = "Uppföljningsstatus:" ;
		String rub3 = "Status "+(enhStr.equals("mast:")? "" : enhStr) ;
		g.setFont(App.mF10b);
		// Bars start 8 pixels past the widest of the three headings, so every heading fits to
		// their left.
		int start = g.getFontMetrics().stringWidth(rub1)+8 ;
		int x = g.getFontMetrics().stringWidth(rub2)+8 ;
		if (x > start) start = x ;
		x = g.getFontMetrics().stringWidth(rub3)+8 ;
		if (x > start) start = x ;
		// mText's x keeps the bar start, because start itself is advanced through the first bar's
		// segments.
		mText.setLocation(start, 60) ;
		// placera ut enh-combo nedan

		int len = getWidth()-start ;
		int y = 0 ;

		// totaldata  alla enh
		int tot = allData[3] ;
		if (tot > 0) {
			g.drawString(rub1,4,y+12) ;
			// Integer division truncates each segment. For example, with len 300 and counts
			// {2,1,5,10}, the segments are 60, 30, 150 and 60.
			x = len*allData[0]/allData[3] ;
			r[0] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.BLACK) ;
			g.fillRect(r[0].x,r[0].y,r[0].width,r[0].height) ;
			start += x ;
			x = len*allData[1]/allData[3] ;
			r[1] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.ORANGE) ;
			g.fillRect(r[1].x,r[1].y,r[1].width,r[1].height) ;
			start += x ;
			x = len*allData[2]/allData[3] ;
			r[2] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.GREEN) ;
			g.fillRect(r[2].x,r[2].y,r[2].width,r[2].height) ;
			start += x ;
			x = len*(allData[3]-allData[0]-allData[1]-allData[2])/allData[3] ;
			r[3] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.RED) ;
			g.fillRect(r[3].x,r[3].y,r[3].width,r[3].height) ;
			y += 18 ;
		}

		// fuptot alla ej avlidna eller förlorade
		tot = fupTot[0]+fupTot[1] ;
		if (tot > 0) {
			g.setFont(App.mF10b);
			g.setColor(Color.BLACK) ;
			g.drawString(rub2,4,y+12) ;
			// Restarts at the saved left edge and does not continue from where the first bar
			// ended.
			start = mText.getX() ;
			// With truncation the segments can fall short of len. For example, with len 200 and
			// counts 1 and 2, they are 66 and 133.
			x = len*fupTot[0]/tot ;
			r[4] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.GREEN) ;
			g.fillRect(r[4].x,r[4].y,r[4].width,r[4].height) ;
			start += x ;
			x = len*fupTot[1]/tot ;
			r[5] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.RED) ;
			g.fillRect(r[5].x,r[5].y,r[5].width,r[5].height) ;
			y += 18 ;
		}

		// data för enhet
		tot = fupEnh[0]+fupEnh[1]+fupEnh[2]+fupEnh[3] ;
		if (tot > 0) {
			g.setFont(App.mF10b);
			g.setColor(Color.BLACK) ;
			g.drawString(rub3,4,y+12) ;
			start = mText.getX() ;
			x = len*fupEnh[0]/tot ;
			r[6] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.BLACK) ;
			g.fillRect(r[6].x,r[6].y,r[6].width,r[6].height) ;
			start += x ;
			x = len*fupEnh[1]/tot ;
			r[7] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.ORANGE) ;
			g.fillRect(r[7].x,r[7].y,r[7].width,r[7].height) ;
			start += x ;
			x = len*fupEnh[2]/tot ;
			r[8] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.GREEN) ;
			g.fillRect(r[8].x,r[8].y,r[8].width,r[8].height) ;
			start += x ;
			x = len*fupEnh[3]/tot ;
			r[9] = new Rectangle(start,y,x,h) ;
			g.setColor(Color.RED) ;
			g.fillRect(r[9].x,r[9].y,r[9].width,r[9].height) ;
			y += 18 ;
		}

		// placera enh-combo (och mText)
		mEnhet.setLocation(mText.getX()-mEnhet.getWidth()-35, y-18) ;
		mText.setLocation(mText.getX(), y) ;
	}


	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!isInit) return ;
		if (e.getStateChange() != ItemEvent.SELECTED) return ;  // avmarkering ignoreras
		if (e.getSource() == mEnhet) {
			analysLastFupData((String)mEnhet.getSelectedItem()) ;
			repaint() ;
		}
	}
}
