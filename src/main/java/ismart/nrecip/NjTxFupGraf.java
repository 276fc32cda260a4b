/*
 * Draws a follow-up chart for one transplant. Creatinine is plotted against time since the
 * transplant date on the left axis. An optional second lab series can be shown on the right axis,
 * and "is" entries appear as markers in a band above the plot. All values are read through the
 * owning kidney or pancreas panel via findData, which supplies row lists and child-table lookups.
 * reset() must run first to set hasData, txDate and the maxima. Each paint then rebuilds the dots
 * and popup menus, which clicks and menu actions use to open the lab or "is" dialogs. Each paint
 * also computes a creatinine slope index and writes it back when its three-decimal form changes.
 */
package ismart.nrecip;

import ismart.app.App;
import ismart.app.App.PANEL;
import ismart.base.iSmartPics;
import ismart.parecip.PankreasTxPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import obdeRio.JScrollPopupMenu;
import obdeRio.rasDB;

import obderio.crypt;
import obderio.date;
import obderio.db;

/**
 * Listens to its own popup menus: cancelling a popup clears the current popup, and menu actions
 * are dispatched by popupId.
 */
public class NjTxFupGraf extends JPanel implements PopupMenuListener, ActionListener
{
   private static final long serialVersionUID = 4382897263966914497L;
   /**
    * Chooses which owner field is set and which tables are read; for any other value both owners
    * stay null and the row getters give 0 or "".
    */
   private App.PANEL pType;
	NjurTxPanel njPanel = null;
	PankreasTxPanel paPanel = null;
    /**
     * K_ORIGO is the pixel position of the lower-left corner of the plot and K_LEN its width and
     * height, so the plot spans x 25..425 and y 20..130.
     */
    final Point K_ORIGO = new Point(25,130);
    final Point K_LEN = new Point(400,110);
    String curId;
	boolean _init = false;
    boolean hasData = false;
    boolean mAdjNer; 
    int wW, wH;
	/**
	 * 0 means no region popup, 1 the lab-date menu, 2 the "is"-date menu and 3 the right-axis
	 * menu; it is set by mouse movement and read by actionPerformed.
	 */
	int popupId = 0;
	/**
	 * txDate and maxDate bound the time axis; maxY2 is the right-axis top value, which makeAxlar
	 * recomputes on every paint.
	 */
	int curTxno, txDate, maxDate, maxY2;
	int mYaxelMode = 0; // 0:hidden, 1:tacromus-konc, 2:cya-konc-C0, 3: cya-konc-c2, 4:GFR, 5:BKpcr, 6:CMVpcr
	/**
	 * Filled by findMaxValues; maxKrea is also stepped by clicks in adjRect.
	 */
	int maxKrea, maxGFR, maxBKpcr, maxCMVpcr, maxCya0, maxCya2; 
	float maxTacro;
	/**
	 * adjRect is the strip of left-axis labels at x 5..25, labRect the plot itself, isRect the
	 * band from y 0 to the plot top, and Y2Rect the 16x16 menu button right of the plot at the
	 * baseline.
	 */
	Rectangle adjRect, labRect, isRect, Y2Rect;
	/**
	 * Rebuilt on every paint; the click handlers and dialog openers index into these lists.
	 */
	ArrayList<labDot> kreaDots, y2Dots, isDots;
	Font	mF1, mF2;
	JScrollPopupMenu mLabMenu, mIsMenu;
	JPopupMenu mY2axelMenu;
    // GFX
    Image menuBut;
    
	/**
	 * p must be a NjurTxPanel for NJTXRECIPIENT or a PankreasTxPanel for PATXRECIPIENT, otherwise
	 * the cast throws ClassCastException.
	 */
	public NjTxFupGraf(Object p, PANEL pTyp, int x, int y)
	{
		pType = pTyp;
	    if (pType == PANEL.NJTXRECIPIENT) {
	    	njPanel = (NjurTxPanel)p;
	    } else if (pType == PANEL.PATXRECIPIENT) {
	    	paPanel = (PankreasTxPanel)p;	    	    	
	    }
	    setLocation(x,y); 
        setSize(460,150);
        // The background fills use these cached sizes, not the current component size.
        wW=getWidth();
        wH=getHeight();
    	mF1 = new Font("Calibri", Font.PLAIN, 9);
    	mF2 = new Font("Calibri", Font.PLAIN, 10);
        // load graphics
	    menuBut = Toolkit.getDefaultToolkit().createImage(crypt.convertStringToBinary(iSmartPics.menuBut));
        // init labels
        Y2Rect = new Rectangle(K_ORIGO.x + K_LEN.x+15,K_ORIGO.y,16,16);
        // Covers the left axis tick labels, so clicking the numbers rescales the creatinine axis.
        adjRect = new Rectangle(K_ORIGO.x-20,K_ORIGO.y-K_LEN.y, 20,K_LEN.y);
        labRect = new Rectangle(K_ORIGO.x,K_ORIGO.y-K_LEN.y,K_LEN.x,K_LEN.y);
        isRect =  new Rectangle(K_ORIGO.x,0,K_LEN.x,K_ORIGO.y-K_LEN.y);
        kreaDots = new ArrayList<labDot>(); 
        y2Dots = new ArrayList<labDot>();
        isDots = new ArrayList<labDot>();
        // A left click outside adjRect tests the creatinine dots, then the right-axis dots, then
        // the "is" markers, and opens a dialog for the first hit. A left click inside adjRect
        // steps the creatinine scale instead.
        addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		if (e.getButton()==MouseEvent.BUTTON1) {
        			if (!adjRect.contains(e.getPoint())) {
        				// krea-dot sökes
        				for (int i=0; i<kreaDots.size(); i++) {
        					if (kreaDots.get(i).r.contains(e.getPoint())) {
        						showFupLabDialog(i, true);
        						return;
        					}
        				}
        				// y2-dot sökes
        				for (int i=0; i<y2Dots.size(); i++) {
        					if (y2Dots.get(i).r.contains(e.getPoint())) {
        						showFupLabDialog(i, false);
        						return;
        					}
        				}
        				// is-dot sökes
        				for (int i=0; i<isDots.size(); i++) {
        					if (isDots.get(i).r.contains(e.getPoint())) {
        						showFupIsDialog(i);
        						return;
        					}
        				}
        				return;
        			} else if (maxKrea>0) {
        				// Rounds the scale up to a whole hundred before stepping, e.g. 437 gives
        				// 100*(436/100+1) = 500, and stepping down then gives 400.
        				maxKrea = 100*((maxKrea-1)/100 + 1);
        				maxKrea=maxKrea+(mAdjNer ? -100:100);
        				// The scale bounces between 100 and 1200: reaching 100 switches to
        				// stepping up, and reaching 1200 switches back to stepping down.
        				if (maxKrea == 100) {
        					mAdjNer = false;
        				} else if (maxKrea == 1200) {
        					mAdjNer = true;
        				}
        			} else {
        				// With no creatinine maximum, a click starts a 100 scale so that ticks can
        				// be drawn.
        				maxKrea = 100;
        			}
                    repaint();
        		}
        	}
        });
        // The popup shown on right click depends on where the pointer is; popupId avoids
        // reattaching the same menu on every move.
        addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// labdata-menu
				if (labRect.contains(e.getPoint())) {
					if (popupId!=1) {
						setComponentPopupMenu(mLabMenu);
						popupId = 1;
					}
				// is-menu
				} else if (isRect.contains(e.getPoint())) {
					if (popupId!=2) {
						setComponentPopupMenu(mIsMenu);
						popupId = 2;
					}
				// y2-menu
				} else if (Y2Rect.contains(e.getPoint())) {
					if (popupId!=3) {
						setComponentPopupMenu(mY2axelMenu);
						popupId = 3;
					}
				} else {
					if (popupId!=0) {
						setComponentPopupMenu(null);
						popupId = 0;
					}
				}
			}
        });
        // right y2-axel menu
        mY2axelMenu = new JPopupMenu();
        JMenuItem itm = mY2axelMenu.add("");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("tacro-konc");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("cya-konc C0");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("cya-konc C2");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("GFR");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("BK-PCR");
        itm.setFont(mF2);
        itm.addActionListener(this);
        itm = mY2axelMenu.add("CMV-PCR");
        itm.setFont(mF2);
        itm.addActionListener(this);
		// init done
        _init=true;
	}
	/**
	 * Call whenever the owner's follow-up rows change. The fresh menus are replaced again on the
	 * next paint. The maxima are refreshed only when a transplant date is found, so otherwise they
	 * keep their earlier values.
	 */
	public void reset() {
        mLabMenu = new JScrollPopupMenu();
        mIsMenu = new JScrollPopupMenu();
        // there is data?
        hasData =  getFupLabRows()>0;
        if (!hasData) hasData = getFupIsRows()>0;
        if (hasData) {
    		if (pType == PANEL.NJTXRECIPIENT) {
    			curId = njPanel.idStr;
    			curTxno = njPanel.mPar.curTxno;
    			// curTxno counts from 1, so the transplant row index is curTxno-1.
    			txDate = db.dateToInt(njPanel.mPar.getDataDesc().findChildData("txDate", "smart_tx", curTxno-1));
    		} else if (pType == PANEL.PATXRECIPIENT) {
    			curId = paPanel.idStr;
    			curTxno = paPanel.mPar.curTxno;
    			txDate =  db.dateToInt(paPanel.mPar.getDataDesc().findChildData("txDate", "pancreas_tx", curTxno-1));    			    			
    		}
    		if (txDate>0) findMaxValues();
        }
		repaint();
	}
	/**
	 * A gray area means there are no lab or "is" rows; otherwise the whole chart is redrawn on
	 * each paint.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!hasData) {
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, wW,wH);
		} else {
            g.setColor(new Color(200,220,220));
            g.fillRect(0, 0, wW,wH);
	    	makeKreaGraf(g);
		}
	}
	/**
	 * Rebuilds the menus and dot lists, draws the axes (which sets maxY2), plots the lab rows and
	 * "is" rows, and then shows and stores the slope index. The order matters because the
	 * right-axis points need the maxY2 computed by makeAxlar.
	 */
	public void makeKreaGraf(Graphics g) {
        // define popup-menu for lab and add actionListeners
		mLabMenu = new JScrollPopupMenu();
		mLabMenu.addPopupMenuListener(this);
        mIsMenu = new JScrollPopupMenu();
        mIsMenu.addPopupMenuListener(this);
		// Attaches the lab menu by default without changing popupId; the next mouse move over
		// another region swaps it.
		setComponentPopupMenu(mLabMenu);
		// make axis
		makeAxlar(g);
		g.drawImage(menuBut, Y2Rect.x, Y2Rect.y,16,16,this);
		// make krea-data
        kreaDots = new ArrayList<labDot>();
        y2Dots = new ArrayList<labDot>();
        isDots = new ArrayList<labDot>();
        // Previous point of each series for joining lines; -1 means no point has been drawn yet,
        // so the first one stands alone.
        int s_x=-1, s_y=-1, s_x2=-1, s_y2=-1;
		int z,z1,z2,y_min;
		int krea;
		int rows;
        String ps;
		JMenuItem itm; 
		// Top pixel row of the plot; values above the scale are clipped to it.
		y_min = K_ORIGO.y-K_LEN.y;
        rows = getFupLabRows();
		// Rows are visited last to first, so menu items come in reverse row order; dots are kept in date order.
		for (int i=rows-1; i>=0; i--) {
			z = getFupLabParRow(i);
        	ps=db.removeNonNumbers(findData("date", z, "smart_fu_lab"));
        	// Rows whose date has fewer than six digits get neither a menu item nor a dot.
        	if (ps.length()>=6) {
        		// lab-menu
        		itm = new JMenuItem(date.formatDate(ps, 1));
        		itm.setFont(mF2);
        		itm.addActionListener(this);
        		mLabMenu.add(itm);
        		// data-points
                z1 = K_ORIGO.x + getPixTid(ps);
                krea = toInt(findData("krea",z,"smart_fu_lab"));   
                if (krea>0 && maxKrea>0) {
                    // For example, krea 250 on a 500 scale gives y = 130 - 250*110/500 = 75.
                    z2 = K_ORIGO.y-(krea*K_LEN.y)/maxKrea;
                    if (z2<y_min) z2=y_min;
    		        g.setColor(Color.blue);
    		        g.fillOval(z1-2, z2-2, 4, 4);
    		        if (s_x>-1) g.drawLine(z1, z2, s_x, s_y); 
    			    s_x=z1;
    			    s_y=z2;
                    // Inserting at index 0 while walking rows backwards keeps kreaDots in
                    // ascending date order; calcKreaRegr treats the last entry as the latest.
                    kreaDots.add(0, new labDot(new Rectangle(z1-4, z2-4, 8, 8),db.dateToInt(ps), krea, z));    	
                }
                // Runs only after makeAxlar has set a non-zero maxY2 in this same paint.
                if(mYaxelMode>0 && maxY2>0) {
                	if (mYaxelMode==1) {
                		// The value is scaled to tenths to match maxY2 = 10*maxTacro. For example,
                		// 7.3 gives (int)(73+0.5) = 73.
                		z2 = (int)(10*toFloat(findData("konc_tacro",z,"smart_fu_lab"))+0.5);
                	} else if(mYaxelMode==2) {
                		// A missing value reads as -1, which maps at or just below the baseline
                		// and is then skipped by the check below.
                		z2 = toInt(findData("konc_cya",z,"smart_fu_lab"));
                	} else if (mYaxelMode==3) { 
                		z2 = toInt(findData("konc_cyaC2",z,"smart_fu_lab"));
                	} else if(mYaxelMode==4) {
                		z2 = toInt(findData("GFR",z,"smart_fu_lab"));
                	} else if(mYaxelMode==5) {
                		z2 = toInt(findData("BKpcr",z,"smart_fu_lab"));
                	} else if(mYaxelMode==6) {
                		z2 = toInt(findData("CMVpcr",z,"smart_fu_lab"));
                	} else {
                		z2 = 0;
                	}
                	z2 = K_ORIGO.y-(z2*K_LEN.y)/maxY2;
                    // Zero or missing values are not drawn, and the line joins the neighbouring
                    // drawn points across them.
                    if (z2<K_ORIGO.y) {
                        if (z2<y_min) z2=y_min;
        		        g.setColor(Color.darkGray);
        		        g.fillOval(z1-2, z2-2, 4, 4);
        		        if (s_x2>-1) g.drawLine(z1, z2, s_x2, s_y2); 
        			    s_x2=z1;
        			    s_y2=z2;       		        
	                    // Appended in reverse row order, unlike kreaDots; val is stored as 0.
	                    y2Dots.add(new labDot(new Rectangle(z1-4, z2-4, 8, 8), db.dateToInt(ps),0, z));    	        		        
                    }
                }
        	}	
        }
        // is-data
        rows = getFupIsRows();
        // "is" markers are 4x7 bars standing on the plot top, inside isRect.
        int z0 = K_ORIGO.y-K_LEN.y;
		for (int i=rows-1; i>=0; i--) {
			z = getFupIsParRow(i);
			ps = db.removeNonNumbers(findData("date",z,"smart_fu_is"));
            // Rows with no date digits are skipped; there is no six-digit check here, unlike the
            // lab rows.
            if (ps.length()==0) continue;
    		// is-menu
    		itm = new JMenuItem(date.formatDate(ps, 1));
    		itm.setFont(mF2);
    		itm.addActionListener(this);
    		mIsMenu.add(itm);
    		// data-points
            z1 = K_ORIGO.x + getPixTid(ps);
            g.setColor(Color.gray);
            g.fillRect(z1-2, z0-7, 4, 7);
            isDots.add(new labDot(new Rectangle(z1-2, z0-7, 4, 7), db.dateToInt(ps), 0, z));
        }
        // write relative kreatinin-lutning 
        float rgr = calcKreaRegr(kreaDots, txDate);
        // -1000000 is the value calcKreaRegr returns when it cannot compute a slope. The shown
        // text truncates to three decimals, e.g. 0.12345 gives 123/1000 = 0.123; a rising index is
        // drawn red.
        if (rgr!=-1000000f) {
        	String _s="index="+String.valueOf((int)(rgr*1000)/1000f);
        	int _len = getFontMetrics(mF1).stringWidth(_s);
        	if (rgr>0) 
            	g.setColor(Color.red);
        	else
            	g.setColor(Color.blue);
            g.setFont(mF2);
        	g.drawString(_s, wW-_len-10, 12);
        }
        // förändrad kreaLut?
        String p1, p2;
        // Both sides are compared in three-decimal form, so the store is called only on a real
        // change; this also runs when no index was computed.
        p1 = rasDB.floatToString(rgr,3);
        p2 = getKreaRegr();
        if (p2.length()>0) p2 = rasDB.floatToString(Float.parseFloat(p2),3);
        if (!p1.equals(p2)) {
        	updateKreaRegr(rasDB.floatToString(rgr,3));
        }
	}
	/**
	 * maxDate becomes the later of the last "is" row date and the last lab row date. The
	 * per-column maxima start at 0, so a missing value (-1) never wins. mAdjNer is set so that the
	 * first scale click steps down.
	 */
	private void findMaxValues() {
		mAdjNer = true;
		int rows, pR, z, d, maxkrea=0, maxgfr=0, maxbkpcr=0, maxcmvpcr=0, maxcya0=0, maxcya2=0;
		float f;
		float maxtacro=0;
        rows = getFupIsRows();
        if (rows>0) {
        	pR = getFupIsParRow(rows-1);
        	maxDate = db.dateToInt(findData("date", pR, "smart_fu_is"));
        }
        rows = getFupLabRows();
        if (rows>0) {
        	pR = getFupLabParRow(rows-1);
        	d = db.dateToInt(findData("date", pR, "smart_fu_lab"));
        	if (d>maxDate) {
        		maxDate = d;
        	}
        }
        for (int i=0; i<rows; i++) {
        	pR = getFupLabParRow(i);
        	z = toInt(findData("krea",pR,"smart_fu_lab"));
        	if (z>maxkrea) maxkrea=z;
        	z = toInt(findData("GFR",pR,"smart_fu_lab"));
        	if (z>maxgfr) maxgfr=z;
        	z = toInt(findData("BKpcr",pR,"smart_fu_lab"));
        	if (z>maxbkpcr)  maxbkpcr=z;
        	z = toInt(findData("CMVpcr",pR,"smart_fu_lab"));
        	if (z>maxcmvpcr) maxcmvpcr=z;
        	z = toInt(findData("konc_cya",pR,"smart_fu_lab"));
        	if (z>maxcya0) maxcya0=z;
        	z = toInt(findData("konc_cyaC2",pR,"smart_fu_lab"));
        	if (z>maxcya2) maxcya2=z;
        	f = toFloat(findData("konc_tacro",pR,"smart_fu_lab"));
        	if (f>maxtacro) maxtacro=f;        	
        }

        // calc max-level
        maxKrea = maxkrea;
        maxGFR = maxgfr;
        maxBKpcr = maxbkpcr;
        maxCMVpcr = maxcmvpcr;
        maxCya0 = maxcya0;
        maxCya2 = maxcya2;
        maxTacro = maxtacro;
	}
	/**
	 * Draws the title, the left axis with a tick every 100 up to maxKrea, the date ticks and
	 * labels, and the right axis; it also sets maxY2 for the plotting that follows.
	 */
	private void makeAxlar(Graphics g) {
		g.setFont(new Font("Calibri", Font.PLAIN, 10));
		g.setColor(Color.darkGray);
		g.drawString(getText(1),2,10);
		// vänster axel
		g.setColor(Color.gray);
		g.drawLine(K_ORIGO.x, K_ORIGO.y, K_ORIGO.x+K_LEN.x, K_ORIGO.y);
		g.drawLine(K_ORIGO.x, K_ORIGO.y, K_ORIGO.x, K_ORIGO.y-K_LEN.y);
        int fheight = getFontMetrics(mF1).getHeight();
        int kmax = maxKrea;
        g.setFont(mF1);
		// With maxKrea 0 the loop does not run, so there is no division by zero; on a 500 scale
		// the ticks fall 22 px apart.
		for (int i=100; i<=kmax; i+=100) {
            g.setColor(Color.gray);
            g.drawLine(K_ORIGO.x, K_ORIGO.y-(i*K_LEN.y)/kmax, K_ORIGO.x-5, K_ORIGO.y-(i*K_LEN.y)/kmax);
            g.setColor(Color.darkGray);
            g.drawString(String.valueOf(i), K_ORIGO.x-23, (K_ORIGO.y-(i*K_LEN.y)/kmax)+(fheight/2-2));
		}	
		// horisontell axel
		g.setColor(Color.gray);
		g.drawLine(K_ORIGO.x, K_ORIGO.y, K_ORIGO.x, K_ORIGO.y+4);
		String s = getDStr(db.intToDate(txDate));
        int strlen = getFontMetrics(mF1).stringWidth(s);
		g.setColor(Color.darkGray);
		g.drawString(s, K_ORIGO.x-strlen/2, K_ORIGO.y+15);
		// free_x is the leftmost x where the next label may start. A label that would overlap the
		// previous one, with a 10 px gap, is skipped while its tick is still drawn.
		int free_x = K_ORIGO.x+strlen/2 + 10, z, d, w, rows;
        // lab-datum
        rows = getFupLabRows();
		for (int i=0; i<rows; i++) {
            w = getFupLabParRow(i);
			s = findData("date",w,"smart_fu_lab");
			z = getPixTid(s);
			g.drawLine(K_ORIGO.x+z, K_ORIGO.y, K_ORIGO.x+z, K_ORIGO.y+4);
			s = getDStr(s);
	        strlen = getFontMetrics(mF1).stringWidth(s);
	        d = K_ORIGO.x+z - strlen/2;
	        if (d>free_x) {
	        	g.setColor(Color.darkGray);
		        g.drawString(s, d, K_ORIGO.y+15);
	        	g.setColor(Color.gray);
	        	free_x = K_ORIGO.x+z+strlen/2 +10;
	        }
		}
		// höger axel
		if (mYaxelMode>0) {
			maxY2 = 0;
			switch (mYaxelMode) {
			case 1: maxY2 = (int)(10*maxTacro); break;
			case 2: maxY2 = maxCya0; break;
			case 3: maxY2 = maxCya2; break;
			case 4: maxY2 = maxGFR; break;
			case 5: maxY2 = maxBKpcr; break;
			case 6: maxY2 = maxCMVpcr; break;
			default: maxY2 = 0;
			}               
			// No value for the chosen series: no right axis, and makeKreaGraf then draws no
			// right-axis points.
			if (maxY2==0) return;
			if (mYaxelMode==4 && maxY2<=50) {
				maxY2=50; 
			} else if (mYaxelMode==5 && maxY2<=1000) {
				maxY2=1000; 
			} else if (mYaxelMode==2 && maxY2>300) {
				maxY2=300;
			} else if (maxY2<=100) {
				maxY2=100; 
			} else if (maxY2<=150) {
				maxY2=150; 
			} else if (maxY2<=200) {
				maxY2=200; 
            } else if (maxY2<=500) {
				maxY2=500;
            } else if (maxY2<=1000) {
            	maxY2=1000;
            } else if (maxY2<=5000) {
            	maxY2=5000;
            } else if (maxY2<=10000) {
            	maxY2=10000;
            } else if (maxY2<=50000) {
            	maxY2=50000;
            } else if (maxY2<=100000) {
            	maxY2=100000;
            } else if (maxY2<=500000) {
            	maxY2=500000;
            } 
            g.setColor(Color.gray);
            g.drawLine(K_ORIGO.x + K_LEN.x+6, K_ORIGO.y, K_ORIGO.x + K_LEN.x+6, K_ORIGO.y-K_LEN.y);
    		// Five ticks at fifths of the scale, e.g. 30, 60, 90, 120, 150 for a 150 scale.
    		for (int i=(maxY2/5); i<=maxY2; i+=(maxY2/5)) {
                g.setColor(Color.gray);
                g.drawLine(K_ORIGO.x + K_LEN.x+6, K_ORIGO.y-(i*K_LEN.y)/maxY2, K_ORIGO.x + K_LEN.x+11, K_ORIGO.y-(i*K_LEN.y)/maxY2);
                if (mYaxelMode==1) {
                	// Tacrolimus ticks are stored in tenths and are shown divided by 10, e.g. 150
                	// gives "15.0".
                	s = String.valueOf((float)(i/10));
                } else {
                	if (i==1000000) {
                		s="1 milj";
                	} else {
                		s=String.valueOf(i);
                	}
                }
                g.setColor(Color.darkGray);
                g.drawString(s, K_ORIGO.x+K_LEN.x+13, K_ORIGO.y-(i*K_LEN.y)/maxY2+(fheight/2-2));
    		}
		}
	}
    /**
     * Maps a date linearly onto 0..400 px between txDate and maxDate, e.g. 300 units after txDate
     * in a 1200-unit range gives 400*300/1200 = 100. maxDate must differ from txDate, or the
     * integer division throws ArithmeticException. An empty string gives -1.
     */
    private int getPixTid(String date) {
        if (date.length() == 0) return -1;
        return (K_LEN.x * (db.dateToInt(date) - txDate)) / (maxDate - txDate);
    }
    /**
     * Keeps only the digits and drops the first two, so an eight-digit date keeps its last six.
     */
    private String getDStr(String d) {
    	d = rasDB.removeNonNumbers(d);
    	if (d.length()<2) return "";
        return d.substring(2);
    }
	/**
	 * list must be in ascending date order, and its last entry gives the reference date and value.
	 * Exactly -1000000 is returned for a null or empty list, for no baseline, or for fewer than
	 * two points in the slope window. Only points later than txDate+90 are used.
	 */
	public static float calcKreaRegr(ArrayList<labDot> list, int txDate) {
		float result = -1000000;
		int count, maxT, lastKrea;
		float s1, s2, s3, s4;
		labDot rec;
		if (list != null) {
			count = list.size();
			if (count == 0) return result;
			rec = list.get(count-1);
			maxT = rec.date;
			lastKrea = rec.val;
			// check date
			int noOver90d=0, noLast2y=0, noLast3y=0;
			for (int i = 0; i < count; i++) {
				rec = list.get(i);
				int g1=maxT-730;
				int g2=maxT-1095;
				if (rec.date>txDate+90) {
					noOver90d++;
					if (rec.date>g1) noLast2y++;
					if (rec.date>g2) noLast3y++;
				}
			}
			// hitta baskrea, take at least 3
			noOver90d = noOver90d/4;
			if (noOver90d<3) noOver90d=3; 
			// hitta antal år för lutning
			int lutnNoAr;
			// The slope window is 2 years if the last 730 units hold four or more points, 3 years
			// if the last 1095 do, and otherwise 4 years, counted as lutnNoAr*365.
			if (noLast2y>=4) {
				lutnNoAr=2;
			}else if (noLast3y>=4) {
				lutnNoAr=3;
			}else {
				lutnNoAr=4;
			}
			s1=0; s2=0; s3=0; s4=0;
			// meanValue for last [lutnNoAr] years
			int n=0;
			int bas_krea = 0, bas_no = 0, cc=0;
			for (int i = 0; i < count; i++) {
				rec = list.get(i);
				// take at least 2 years to calc regression
				if (rec.date>maxT-lutnNoAr*365 && rec.date>txDate+90) {
					s1 += rec.date;
					n++;
				}
				// Because the list is ascending, the baseline is the mean of the earliest
				// qualifying values.
				if (rec.date>txDate+90 && cc<noOver90d) {
					bas_krea += rec.val;
					bas_no++;
					cc++;
				}
			}
			if (bas_krea==0 || bas_no==0 || n<2) return result;
			bas_krea = bas_krea/bas_no;
            // Relative rise of the latest value, e.g. a baseline of 100, 110, 120 (mean 110) and a
            // last value of 165 give 1.5.
            float index1 = (float)lastKrea/bas_krea;
            
			float mX = s1/n;
			s1=0;
			n=0;
			int g1=maxT-lutnNoAr*365;
			for (int i = 0; i < count; i++) {
				rec = list.get(i);
				// take at least 2 years to calc regression
				if (rec.date>g1 && rec.date>txDate+90) {
					s1 += rec.val;
					s2 += rec.date;
					s3 += rec.date * rec.val;
					// s3 - s1*s2/n is the cross-deviation sum and s4 the squared date deviation,
					// so their ratio is the least-squares slope. For points (0,100), (10,110),
					// (20,120): 3500 - 330*30/3 = 200, and 200/200 gives 1.0.
					s4 += (rec.date-mX) * (rec.date-mX);
					n++;
				}
			}
			if (n>1 && s4>0) {
				result = (s3 - s1*s2/n)/s4;
			}
			// The slope is scaled by the relative rise, so the sign still tells whether values are
			// climbing.
			return result*index1;
		}
		return result;
	}
    private String getText(int z) {
		switch(z) {
		case 1: if (App.langStr.equals("SWE")) return "Kreatinin"; else return "Creatinine";
		}
		return "";
    }
	/**
	 * Empty gives -1 as the "missing" value; any other text that is not an integer throws
	 * NumberFormatException.
	 */
	private int toInt(String s) {
		if (s.length()>0) {
			return Integer.parseInt(s);
		} 
		return -1;
	}
	private float toFloat(String s) {
		if (s.length()>0) {
			return Float.parseFloat(s);
		} 
		return -1;
	}    
	/**
	 * Reads the stored index from the current transplant row.
	 */
	public String getKreaRegr() {
		if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.getDataDesc().findChildData("kreaRegr", "smart_tx", curTxno-1);
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.getDataDesc().findChildData("kreaRegr", "pancreas_tx", curTxno-1);
		}
		return "";
	}
	/**
	 * Only the kidney panel receives the value; other panel types do nothing.
	 */
	public void updateKreaRegr(String s) {
		if (pType == PANEL.NJTXRECIPIENT) {
			njPanel.updateKreaRegr(s);
		}
		return;
	}
	public int getFupLabRows() {
		if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.arrayFupLab.size();
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.arrayFupLab.size();
		} 
		return 0;
	}
	public int getFupIsRows() {
		if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.arrayFupIs.size();
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.arrayFupIs.size();
		} 
		return 0;
	}
	/**
	 * For NTXDIALOG the position is the data row itself; otherwise the owner's list maps display
	 * position to data row.
	 */
	public int getFupLabParRow(int i) {
		if (pType == PANEL.NTXDIALOG) {
			return i;
		} else if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.arrayFupLab.get(i); 
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.arrayFupLab.get(i); 
		} 
		return 0;
	}
	public int getFupIsParRow(int i) {
		if (pType == PANEL.NTXDIALOG) {
			return i;
		} else if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.arrayFupIs.get(i); 
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.arrayFupIs.get(i); 
		} 
		return 0;
	}
	public String findData(String col, int row, String tabl) {
		if (pType == PANEL.NJTXRECIPIENT) {
			return njPanel.getDataDesc().findChildData(col,tabl,row); 
		} else if (pType == PANEL.PATXRECIPIENT) {
			return paPanel.getDataDesc().findChildData(col,tabl,row); 
		} 
		return "";
	}
	/**
	 * z indexes the dot lists built at the last paint; the dialog opens on that dot's source row.
	 */
	public void showFupLabDialog(int z, boolean iskrea) {
		labDot dot = iskrea ? kreaDots.get(z) : y2Dots.get(z);
		if (pType == PANEL.NJTXRECIPIENT) {
        	njPanel.mPar.mFupLabDialog.initW(dot.pRow, null, njPanel.curIdStr);
		} else if (pType == PANEL.PATXRECIPIENT) {
        	paPanel.mPar.mFupLabDialog.initW(dot.pRow, null, paPanel.curIdStr);
		}
	}
	/**
	 * Finds the first lab row whose date digits equal the digits of the menu text; with no match
	 * nothing opens.
	 */
	public void showFupLabDialog(String d) {
		d = db.removeNonNumbers(d);
		int cc =-1;
        String ps;
		for (int i=0; i<getFupLabRows(); i++) {
			int z = getFupLabParRow(i);
        	ps=db.removeNonNumbers(findData("date", z, "smart_fu_lab"));
        	if (ps.length()<6) continue;
        	if (ps.equals(d)) {
        		cc = z;
        		break;
        	}
        }
		if (cc == -1) return;
		if (pType == PANEL.NJTXRECIPIENT) {
        	njPanel.mPar.mFupLabDialog.initW(cc, null, njPanel.curIdStr);
		} else if (pType == PANEL.PATXRECIPIENT) {
        	paPanel.mPar.mFupLabDialog.initW(cc, null, paPanel.curIdStr);
		}		
	}
	public void showFupIsDialog(int z) {
		labDot dot = isDots.get(z);
		if (pType == PANEL.NJTXRECIPIENT) {
        	njPanel.mPar.mFupIsDialog.initW(dot.pRow, njPanel.curIdStr);
		} else if (pType == PANEL.PATXRECIPIENT) {
        	paPanel.mPar.mFupIsDialog.initW(dot.pRow, paPanel.curIdStr);
		}
	}
	/**
	 * Matches against the "is" markers from the last paint; when dates repeat, the last match is
	 * used.
	 */
	public void showFupIsDialog(String d) {
    	int fD = date.dateToInt(d);
    	int cc = -1;
		for (int i=0; i<isDots.size(); i++) {
    		if (fD==isDots.get(i).date) {
    			cc = i;
    		}
    	}
    	if (cc==-1) return;
    	cc = isDots.get(cc).pRow;
		if (pType == PANEL.NJTXRECIPIENT) {
        	njPanel.mPar.mFupIsDialog.initW(cc, njPanel.curIdStr);
		} else if (pType == PANEL.PATXRECIPIENT) {
        	paPanel.mPar.mFupIsDialog.initW(cc, paPanel.curIdStr);
		}
	}
	/**
	 * Detaching the menu and clearing popupId lets the next mouse move attach a menu for the
	 * pointer's region again.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		popupId=0;
		setComponentPopupMenu(null);
	}
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}
	/**
	 * popupId tells which menu produced the action: 3 changes the right-axis series and repaints,
	 * which recomputes maxY2, while 1 and 2 open the dialog for the chosen date.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (popupId == 3) {
			if (e.getActionCommand().equals("tacro-konc")) {
				mYaxelMode = 1;
			} else if (e.getActionCommand().equals("cya-konc C0")) {
				mYaxelMode = 2;				
			} else if (e.getActionCommand().equals("cya-konc C2")) {
				mYaxelMode = 3;				
			} else if (e.getActionCommand().equals("GFR")) {
				mYaxelMode = 4;				
			} else if (e.getActionCommand().equals("BK-PCR")) {
				mYaxelMode = 5;				
			} else if (e.getActionCommand().equals("CMV-PCR")) {
				mYaxelMode = 6;				
			} else {
				mYaxelMode = 0;
			}
	        repaint();
	    } else if (popupId == 1) {
			showFupLabDialog(e.getActionCommand());
		} else if (popupId == 2) {
			showFupIsDialog(e.getActionCommand());
		}
	}
}
