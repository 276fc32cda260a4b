package ismart.coord;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class IVAgraf extends JPanel  implements ActionListener, ItemListener, MouseMotionListener
{
	private static final long serialVersionUID = -4635531067079834759L;
	String curId;
	AdPanelFlik03 mPar;
	rasDataDescriptor parDesc, mDataD;

	boolean _init = false, isnew = false;
	
	int wW, wH, startDate, stopDate, startTime, totmin, curNo, bltr_max, bltr_min, diures_max, diures_min;
	Point x_start, x_end, bltr_start, bltr_end, diures_start, diures_end, temp_start, temp_end;
	float temp_max, temp_min;
	float pixPerMin, pixPerBltr;

    
    ArrayList <tooltipItem> tooltipList = new ArrayList<tooltipItem> ();
    ArrayList <xlabItem> satData = new ArrayList <> ();
    ArrayList <xlabItem> cvpData = new ArrayList <> ();
	
	JPanel indataPanel;
	JLabel mIVAbltrTxt, mIVAsepTxt, mIVAmapTxt, mIVApulsTxt, mCvpTxt, mIVAdiuresTxt, mIVAtempTxt, mSatTxt, mPeepTxt;
	JTextField mIVAsystol, mIVAdiastol, mIVAmap, mIVApuls, mCvp, mIVAdiures, mIVAtemp, mSat, mPeep;
	JButton mIVAsave, mIVAdel, mIVAnew;
	JComboBox <String> mDateList;
	rasTidpunkt tidpIva;
	JPopupMenu ivadataPopup;

    JMenu yaswaMenuIva;

	String pendingDateTime = "";
	int pendingRow;
	GetScandiaAuth.ACTION pendingAction;

	public IVAgraf(AdPanelFlik03 par, int x, int y)
	{
		mPar = par;
		parDesc = mPar.mAdPar.mDataDesc;
		mDataD = parDesc.getChildDescriptor("PU.dbo.ddonor_ivadata");
		setLocation(x, y);
		setSize(400, 175);
		wW = getWidth();
		wH = getHeight();
		makeGUI();
        updatePositions();
        addMouseMotionListener(this);
		_init = true;
	}
	
	public void showData()
	{
		curId = parDesc.findData("id");
		if (calc())
			repaint();
        yaswaMenuIva.setEnabled(mPar.mAdPar.scandia_valid(false));
	}
	
	
	private void updatePositions()
	{
		this.setSize(wW,wH);
		x_start = new Point(25, wH -20);
		x_end = new Point(wW-15, wH -20);
		bltr_start = new Point(20, 5);
		bltr_end = new Point(20, (int) (wH*.35));
		diures_start = new Point(20, (int)(wH*.4));
		diures_end = new Point(20, (int)(wH*.6));
		temp_start = new Point(20, (int)(wH*.65));
		temp_end = new Point(20, (int)(wH*0.85));
	}
	
	protected void paintComponent(Graphics g)
	{
		if (mDataD.countRows() == 0)
		{
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0,0,wW,wH);
		}
		else
		{
			g.setColor(new Color(200,220,220));
			g.fillRect(0,0,wW,wH);
			_makeXaxel(g);
			_makeYaxels(g);
			_drawData(g);
		}
	}
	
	public void clear()
	{
		curNo = -1;
		repaint();
	}
	
	private int _getPixFromStart(int dat, int min)
	{
		int z = min - startTime;
		z += (dat - startDate)*24*60;
		float f = z*pixPerMin;
		return (int)f;
	}
	
	private int _getPixBltr(int bltr)
	{
		int z = bltr_max-bltr_min;
		int px=bltr_end.y-bltr_start.y;
		
		float f = px/(float)z;
		
		return (int)(f*(bltr-bltr_min));
	}
	
	private int _getPixDiures(int diures)
	{
		int z = diures_max-diures_min;
		int px=diures_end.y-diures_start.y;
		
		float f = px/(float)z;
		
		return (int)(f*(diures-diures_min));
	}
	
	private int _getPixTemp(double d)
	{
		float z = temp_max-temp_min;
		int px=temp_end.y-temp_start.y;
		
		float f = px/z;
		
		return (int)(f*(d-temp_min));
	}
	
	private boolean calc()
	{
		if (!_init)
			return false;
		mDateList.removeAllItems();
		if (mDataD.countRows() == 0)
			return false;
		
		String ps;
		int rdate, rtime, rsystol, rdiast, rmap, rpuls, rdiures;
		float rtemp;
		bltr_max=120;
		bltr_min=80;
		diures_max=150;
		diures_min=0;
		temp_max=38;
		temp_min=36;
		int stopTime = 0;
		for (int cc=0; cc < mDataD.countRows(); cc++)
		{
			ps = mDataD.findData("dat_tid", cc);
			if (ps.length() < 16)
				break;
			rdate = db.dateToInt(ps.substring(0,10));
			ps = rasDB.removeNonNumbers(ps.substring(11,16));
			rtime = Integer.parseInt(ps);
			rtime = (rtime / 100) * 60 + rtime % 100;
			
			ps = mDataD.findData("systol", cc);
			rsystol = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("diastol", cc);
			rdiast = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("map", cc);
			rmap = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("puls", cc);
			rpuls = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("diures", cc);
			rdiures = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("temp", cc);
			rtemp = ps.length() > 0 ? Float.parseFloat(ps) : -1;
		    
			if (rsystol > bltr_max)
				bltr_max=rsystol;
			if (rsystol < bltr_min)
				bltr_min=rsystol;
			if (rmap > bltr_max)
				bltr_max=rmap;
			if (rmap > 0 && rmap < bltr_min)
				bltr_min=rmap;
			if (rdiast > bltr_max)
				bltr_max=rdiast;
			if (rdiast > 0 && rdiast < bltr_min)
				bltr_min=rdiast;
			if (rpuls > bltr_max)
				bltr_max=rpuls;
			if (rpuls > 0 && rpuls < bltr_min)
				bltr_min=rpuls;
			
			if (rdiures> diures_max)
				diures_max=rdiures;
			if (rdiures> 0 && rdiures < diures_min)
				diures_min=rdiures;
			
			if (rtemp >temp_max)
				temp_max=rtemp;
			if (rtemp >0 && rtemp < temp_min)
				temp_min=rtemp;

            int tim;

			ps = db.formatDate(db.intToDate(rdate), 1) + "  ";
			tim = rtime / 60;
			String p1 = String.valueOf(tim);
			if (p1.length() == 1) p1 = "0" + p1;
			ps += p1;
			ps += ":";
			p1 = String.valueOf(rtime- (tim * 60));
			if (p1.length() == 1) p1 = "0" + p1;
			ps += p1;
			mDateList.addItem(ps);

			if (cc == 0)
			{
				startDate=rdate;
				startTime=rtime;
			}
			if (cc == mDataD.countRows()-1)
			{
				stopDate=rdate;
				stopTime=rtime;
			}
		}
		int z = mDateList.getItemCount();
		if (z > 0)
			mDateList.setSelectedIndex(z-1);
		while (bltr_max % 10 != 0)
			bltr_max++;
		while (bltr_min % 10 != 0)
			bltr_min--;
		while (diures_max% 100 != 0)
			diures_max++;
		while (diures_min% 100 != 0)
			diures_min--;
		int tmp = (int)(temp_max * 10);
		
		while (tmp % 10 != 0)
			tmp++;
		temp_max = tmp/10;
		tmp = (int)(temp_min * 10);
		while (tmp % 10 != 0)
			tmp--;
		temp_min = tmp/10;
		if (stopDate == startDate)
			totmin=stopTime-startTime;
		else
		{
			totmin= (stopDate - startDate - 1) * 24 * 60 + (24 * 60 - startTime) + stopTime;
		}

        pixPerMin= (x_end.x-x_start.x) / (float)totmin;
        if (pixPerMin > 1)
			pixPerMin=1;
		return true;
	}
	
	private void _makeXaxel(Graphics g)
	{
		g.setColor(Color.gray);
		g.drawLine(x_start.x, x_start.y, x_end.x, x_end.y);
		int days=stopDate - startDate + 1;
		int x=x_start.x,lastDate=-100,lastHour=-100;
		int y=x_start.y;
		
		Font f = new Font("Tahoma", Font.PLAIN, 8);
		int x2, hLen = gui.findTextLength("22",f), dLen = gui.findTextLength("2017-10-10",f);
		
		for (int i=0; i < days; i++)
		{
			g.setColor(Color.gray);
			g.drawLine(x,y,x,y+5);
			g.setFont(f);
			if (x > lastDate+dLen+5)
			{
				g.setColor(Color.darkGray);

                String dat = date.formatDate(date.intToDate(startDate + i), 1);
				g.drawString(dat, x - dLen / 2, y + 18);
				lastDate = x;
			}
			for (int k= i == 0 ? 1+(startTime/60) : 1; k < 24; k++)
			{
				x2 = x_start.x + _getPixFromStart(startDate + i, k*60);
				if (x2 > x_end.x)
					break;
				if (k % 3 == 0 && x2 > lastHour+hLen+5)
				{
					g.setColor(Color.gray);
					g.drawLine(x2,y,x2,y+3);
					g.setColor(Color.darkGray);

                    String ps = String.valueOf(k);
					if (ps.length() == 1) ps = "0" + ps;
					g.drawString(ps,x2-4,y+11);
					lastHour = x2;
				}
			}
			x = x_start.x + _getPixFromStart(startDate + i + 1, 0);
		}
	}
	
	private void _makeYaxels(Graphics g)
	{
		int z, y, step;
		g.setFont(new Font("Calibri", Font.PLAIN, 9));
		g.setColor(Color.gray);
		g.drawLine(bltr_start.x, bltr_start.y, bltr_end.x, bltr_end.y);
		g.drawString(getText(1),bltr_start.x+2,bltr_start.y+2);
		g.drawLine(diures_start.x, diures_start.y, diures_end.x, diures_end.y);
		g.drawString(getText(2),diures_start.x+2,diures_start.y+2);
		g.drawLine(temp_start.x, temp_start.y, temp_end.x, temp_end.y);
		g.drawString(getText(3),temp_start.x+2,temp_start.y+2);
		g.setFont(new Font("Calibri", Font.PLAIN, 8));
		step = (bltr_max - bltr_min) < 160 ? 20 : 40;
		z = bltr_min;
		y = bltr_end.y - _getPixBltr(100);
		g.setColor(Color.lightGray);
		g.drawLine(x_start.x-3, y, x_end.x, y);
		while (z <=bltr_max)
		{
			y = bltr_end.y - _getPixBltr(z);
			g.drawLine(bltr_start.x-3, y, bltr_start.x, y);
			g.setColor(Color.darkGray);
			g.drawString(String.valueOf(z),4,y+3);

            z = z + step;
		}
		
		step = (diures_max - diures_min) < 500 ? 100 : 200;
		z = diures_min;
		y = diures_end.y -_getPixDiures(100);
		g.setColor(Color.lightGray);
		g.drawLine(x_start.x-3, y, x_end.x, y);
		while (z <= diures_max)
		{
			y = diures_end.y -_getPixDiures(z);
			g.drawLine(diures_start.x-3, y, diures_start.x, y);
			g.setColor(Color.darkGray);
			g.drawString(String.valueOf(z),4,y+3);

            z = z + step;
		}
		step = (temp_max - temp_min) < 4 ? 1 : 2;
		z = (int)temp_min;
		y = temp_end.y -_getPixTemp(37);
		g.setColor(Color.lightGray);
		g.drawLine(x_start.x-3, y, x_end.x, y);
		while (z <= temp_max)
		{
			y = temp_end.y -_getPixTemp(z);
			g.drawLine(temp_start.x-3, y, temp_start.x, y);
			g.setColor(Color.darkGray);
			g.drawString(String.valueOf(z),4,y+3);

            z = z + step;
		}
	}
	
	private void _drawData(Graphics g)
	{
		tooltipList = new ArrayList<> ();
		String ps;
		int rdate, tot, rtime, rsystol, rdiast, rmap, rpuls, rdiures, saturation, cvp;
		float rtemp;
		int _x, _y1;
		
		if (mDataD.countRows() == 0)
			return;
		
		int s_pls_x=-1;
		int s_pls_y=-1;
		int s_diu_x=-1;
		int s_diu_y=-1;
		int s_tmp_x=-1;
		int s_tmp_y=-1;
		tot = mDataD.countRows();
		for (int cc=0; cc < tot; cc++)
		{
			ps = mDataD.findData("dat_tid", cc);
			rdate = db.dateToInt(ps.substring(0,10));
			ps = rasDB.removeNonNumbers(ps.substring(11,16));
			rtime = Integer.parseInt(ps);
			rtime = (rtime / 100) * 60 + rtime % 100;
			
			ps = mDataD.findData("systol", cc);
			rsystol = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("diastol", cc);
			rdiast = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("map", cc);
			rmap = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("puls", cc);
			rpuls = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("diures", cc);
			rdiures = ps.length() > 0 ? Integer.parseInt(ps) : -1;
			ps = mDataD.findData("temp", cc);
			rtemp = ps.length() > 0 ? Float.parseFloat(ps) : -1;
            ps = mDataD.findData("saturation", cc);
			saturation = ps.length() > 0 ? Integer.parseInt(ps) : -1;
            ps = mDataD.findData("cvp", cc);
			cvp = ps.length() > 0 ? Integer.parseInt(ps) : -100;
            _x = x_start.x + _getPixFromStart(rdate, rtime);
            if (rsystol >= 0)
			{
				_y1 = bltr_end.y - _getPixBltr(rsystol);
				int _y2 = rdiast > 0 ? bltr_end.y - _getPixBltr(rdiast) : _y1 + 10;
				g.setColor(Color.red);
				g.drawLine(_x, _y1, _x, _y2);
				g.drawLine(_x - 2, _y1, _x + 2, _y1);
				if (rdiast > 0) g.drawLine(_x - 2, _y2, _x + 2, _y2);
			}
			
			if (rmap >= 0)
			{
				_y1 = bltr_end.y - _getPixBltr(rmap);
				g.setColor(Color.red);
				g.fillOval(_x - 2, _y1 - 2, 4, 4);
				tooltipList.add(new tooltipItem(new Rectangle(_x - 3, _y1 - 3, 6, 6), "map " + String.valueOf(rmap)));
			}
			if (rpuls >= 0)
			{
				_y1 = bltr_end.y - _getPixBltr(rpuls);
				g.setColor(Color.gray);
				g.fillOval(_x - 2, _y1 - 2, 4, 4);
				if (s_pls_y >= 0)
					g.drawLine(s_pls_x, s_pls_y, _x, _y1);
				s_pls_x = _x;
				s_pls_y = _y1;
			}
			if (rdiures >= 0)
			{
				_y1 = diures_end.y - _getPixDiures(rdiures);
				g.setColor(Color.orange);
				g.fillOval(_x - 2, _y1 - 2, 4, 4);
				if (s_diu_y >= 0)
					g.drawLine(s_diu_x, s_diu_y, _x, _y1);
				s_diu_x = _x;
				s_diu_y = _y1;
				tooltipList.add(new tooltipItem(new Rectangle(_x - 3, _y1 - 3, 6, 6), "diures "+ String.valueOf(rdiures)));
			}
			if (rtemp >= 20)
			{
				_y1 = temp_end.y - _getPixTemp(rtemp);
				g.setColor(Color.blue);
				g.fillOval(_x - 2, _y1 - 2, 4, 4);
				if (s_tmp_y >= 0)
					g.drawLine(s_tmp_x, s_tmp_y, _x, _y1);
				s_tmp_x = _x;
				s_tmp_y = _y1;
				tooltipList.add(new tooltipItem(new Rectangle(_x - 3, _y1 - 3, 6, 6), "temp " + String.valueOf(rtemp)));
			}
			if (saturation >= 0)
			{
				_y1 = bltr_end.y - _getPixBltr(saturation);
				g.setColor(Color.blue);
				g.fillRect(_x - 2, _y1 - 2, 4, 4);
				tooltipList.add(new tooltipItem(new Rectangle(_x - 3, _y1 - 3, 6, 6), "saturation "+ String.valueOf(saturation)));
			}
			if (cvp != -100)
			{
				g.drawString(String.valueOf(cvp), _x - 3, bltr_end.y);
				tooltipList.add(new tooltipItem(new Rectangle(_x - 3, bltr_end.y - 3, 6, 6), "CVP " + String.valueOf(cvp)));
                }
			}
		satData = MakeIVADataFromLab("Saturation");
		for (int i=0; i < satData.size(); i++)
		{
			xlabItem item = satData.get(i);
			int [] dt = convertDateTime(item.tidp);
			if (dt != null)
			{
				 _x = x_start.x + pixels_from_start(dt[0],dt[1]);
				if (_x >= 0)
				{
					_y1 = bltr_end.y - _getPixBltr(item.val);
					g.setColor(Color.blue);
					g.fillRect(_x-2, _y1-2,4,4);
					tooltipList.add(new tooltipItem(new Rectangle(_x-3,_y1-3,6,6), "saturation "+ String.valueOf(item.val)));
				}
			}
		}
		cvpData = MakeIVADataFromLab("CVP");
		for (int i=0; i < cvpData.size(); i++)
		{
			xlabItem item = cvpData.get(i);
			int [] dt = convertDateTime(item.tidp);
			if (dt != null)
			{
				 _x = x_start.x + pixels_from_start(dt[0],dt[1]);
				if (_x >= 0)
				{
					_y1 = bltr_end.y - _getPixBltr(item.val);
					g.setColor(Color.blue);
					g.drawString(String.valueOf(item.val), _x-3,bltr_end.y);
					tooltipList.add(new tooltipItem(new Rectangle(_x-3,bltr_end.y-3,6,6), "CVP " + String.valueOf(item.val)));
				}
			}
		}
	}

	private ArrayList<xlabItem> MakeIVADataFromLab(String labtype)
	{
		ArrayList<xlabItem> result = new ArrayList<> ();

		String blgasdata=db.restoreMacString(mPar.mAdPar.findData("blgasdata"));
		blgasdata=db.demaskTabReturn(blgasdata);
		db blgasDb=new db (blgasdata);
		int datR=-1;
		int tidR=-1;
		int satR=-1;
		
		for (int i=0;i<blgasDb.countRows();i++)
		{
			String s = blgasDb.getField(i,0);
			if (s.equals("Datum"))
				datR=i;
			else if (s.equals("Tid"))
				tidR = i;
			else if (s.equals(labtype))
				satR=i;
		}
		for (int j=1;j<blgasDb.countFields(0);j++)
		{
			String ps = blgasDb.getField(satR,j);
			if (ps.length() > 0)
			{
				String datetid = blgasDb.getField(datR,j) + blgasDb.getField(tidR,j);
				Boolean isneg = ps.charAt(0) == '-';
				ps= db.removeNonNumbers(ps);
				if (isneg)
					ps="-"+ps;
				result.add(new xlabItem(datetid,Integer.parseInt(ps)));
			}
		}
		return result;
	}
	
	public static int [] convertDateTime(String d)
	{
		int [] dt = new int [] {-1,-1};
		if (d==null)
			return null;
		
		String ps = db.removeNonNumbers(d);
		if (ps.length() < 12)
			return null;
		dt[0] = date.dateToInt(ps.substring(0,8));
		ps = db.removeNonNumbers(ps.substring(8,12));
		dt[1] = Integer.parseInt(ps);
		dt[1] = (dt[1] / 100) * 60 + dt[1] % 100;
		if (dt[0] != -1 && dt[1] != -1)
			return dt;
		return null;
	}

    private int pixels_from_start(int dat, int min)
	{
		int z = min - startTime;
		z += (dat - startDate)*24*60;
		float f = z*pixPerMin;
		return (int)f;
	}
	
	private void _showOldData(int z)
	{
		if (!_init)
			return;
		
		clearIVAdataGUI(true,true);
		if (z >= 0 && mDataD != null && z < mDataD.countRows())
		{
			curNo = z;
			String ps = mDataD.findData("dat_tid", z);
			tidpIva.showData(db.formatDate(ps.substring(0,10),1), ps.substring(11,16));
			tidpIva.doEnable(false);
			tidpIva.doDim(false);
			int zz = Integer.parseInt(mDataD.findData("id",z));
			int tim = zz / 60;
			String p1 = String.valueOf(tim);
			if (p1.length() == 1) p1 = "0" + p1;
			String p2 = String.valueOf(zz - (tim * 60));
			if (p2.length() == 1) p2 = "0" + p2;
			
			mIVAsystol.setText(mDataD.findData("systol", z));
			mIVAdiastol.setText(mDataD.findData("diastol", z));
			mIVAmap.setText(mDataD.findData("map", z));
			mIVApuls.setText(mDataD.findData("puls", z));
            mCvp.setText(mDataD.findData("cvp", z));
            mIVAdiures.setText(mDataD.findData("diures", z));
			mIVAtemp.setText(rasDB.floatToString(mDataD.findData("temp", z),1));
			mSat.setText(mDataD.findData("saturation",z));
			mPeep.setText(mDataD.findData("PEEP", z));
			mIVAsave.setEnabled(true);
			mIVAdel.setEnabled(true);
			rasDB.JTextField_selectAll(mIVAsystol);
			isnew = false;
		}
		else
			mIVAsave.setEnabled(false);
	}
	
	public void saveIvaData()
	{
		String uidStr="";
		
		String systStr = rasDB.removeNonNumbers(mIVAsystol.getText());
		String diastStr= rasDB.removeNonNumbers(mIVAdiastol.getText());
		String mapStr=rasDB.removeNonNumbers(mIVAmap.getText());
		String pulsStr = rasDB.removeNonNumbers(mIVApuls.getText());
        // CVP may be negative, so keep a leading minus sign
        String cvpStr = rasDB.removeNonNumbers(mCvp.getText());
        if (cvpStr.length() > 0 && mCvp.getText().trim().startsWith("-"))
            cvpStr = "-" + cvpStr;
        String diuresStr = rasDB.removeNonNumbers(mIVAdiures.getText());
		String tempStr=rasDB.removeNonNumbersKeepKommaToPunkt(mIVAtemp.getText());
		String satStr= rasDB.removeNonNumbers(mSat.getText());
		String peepStr=rasDB.removeNonNumbers(mPeep.getText());
		
		boolean empty = systStr.length() == 0 && diastStr.length() == 0 && mapStr.length() == 0 && pulsStr.length() == 0 
                       && diuresStr.length() == 0 && tempStr.length() == 0 && cvpStr.length() == 0 && satStr.length() == 0 && peepStr.length() == 0;
        String s = "";
		if (isnew)
		{
			if (empty)
				return;
			String tidStr = tidpIva.makeTidpunktStr();
			if (tidStr.length() == 0)
				return;
			s = "set nocount off;";
			s += "insert into PU.dbo.ddonor_ivadata (id,dat_tid) values (";
			s += curId + ",'" + tidStr + "');";
			uidStr = "(select scope_identity())"; 
		}
		else
			uidStr = mDataD.findData("no", curNo);
		
		s += "update PU.dbo.ddonor_ivadata set ";
		s += "systol=" + (systStr.length() == 0 ? "null" : systStr);
		s += ",diastol=" + (diastStr.length() == 0 ? "null" : diastStr);
		s += ",map=" + (mapStr.length() == 0 ? "null" : mapStr);
		s += ",puls=" + (pulsStr.length() == 0 ? "null" : pulsStr);
        s += ",cvp=" + (cvpStr.length() == 0 ? "null" : cvpStr);
        s += ",diures=" + (diuresStr.length() == 0 ? "null" : diuresStr);
		s += ",temp=" + (tempStr.length() == 0 ? "null" : tempStr);
		s += ",saturation=" + (satStr.length() == 0 ? "null" : satStr);
		s += ",PEEP=" + (peepStr.length() == 0 ? "null" : peepStr);
		s += ",tstamp=(select getdate()),anv='" + App.getFullUser();
		s += "' where no=" + uidStr + " and id=" + curId + ";";
		s+="update PU.dbo.ddonor_bas set iva_cc=iva_cc+1 where id=" + curId + ";";
		
		s=App.sendDatabase(s);
		if (db.ERROR(db.extractSqlAnswer(s,0),true," updating icu data"))
			return;
		parDesc.refreshChildData("PU.dbo.ddonor_ivadata");
		String n = parDesc.findData("iva_cc");
		if (n.length() > 0)
			n="1";
		int curIVAcc = n.length() == 0 ? 1 : Integer.parseInt(n);
		parDesc.setData("iva_cc", String.valueOf(curIVAcc + 1));
		showData();
	}
	
	public void delIvaData()
	{
	if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(104,""), "", JOptionPane.YES_NO_OPTION)	!= 0)
			return;
		String s = "delete from PU.dbo.ddonor_ivadata where no=";
		s += mDataD.findData("no",curNo) + " and id=" + curId;
		// statement list: each statement framed by control characters 1 and 2
		s = "SQLLIST\u0001" + s + '\u0002';
		s += "\u0001update PU.dbo.ddonor_bas set iva_cc=iva_cc+1 where id=" + curId + '\u0002';
	
		s = App.sendDatabase(s);
		if (db.ERROR(db.extractSqlAnswer(s,0),true," updating icu data"))
			return;
		
		parDesc.refreshChildData("PU.dbo.ddonor_ivadata");
		String n = parDesc.findData("iva_cc");
		if (n.length() > 0)
			n="1";
		int curIVAcc = n.length() == 0 ? 1 : Integer.parseInt(n);
		parDesc.setData("iva_cc", String.valueOf(curIVAcc + 1));
		showData();
	}
	
	public void clearIVAdataGUI(boolean all, boolean keeplist)
	{
		curNo = -1;
		if (all)
		{
			tidpIva.clearGUI();
			mIVAsave.setEnabled(false);
			if (!keeplist)
			{
				mDateList.removeAllItems();
				mDateList.addItem("");
				mIVAdel.setEnabled(false);
			}
		}
		mIVAsystol.setText("");
		mIVAdiastol.setText("");
		mIVAmap.setText("");
		mIVApuls.setText("");
        mCvp.setText("");
        mIVAdiures.setText("");
		mIVAtemp.setText("");
		mSat.setText("");
		mPeep.setText("");
	}
	
	public void enableIvaGUI(boolean enabl)
	{
		mIVAsystol.setEditable(enabl);
		mIVAdiastol.setEditable(enabl);
		mIVAmap.setEditable(enabl);
		mIVApuls.setEditable(enabl);
		mDateList.setEnabled(enabl);
		mIVAbltrTxt.setEnabled(enabl);
		mIVAsepTxt.setEnabled(enabl);
		mIVAmapTxt.setEnabled(enabl);
		mIVApulsTxt.setEnabled(enabl);
        mCvpTxt.setEnabled(enabl);
        mCvp.setEditable(enabl);
        mIVAdiuresTxt.setEnabled(enabl);
		mIVAdiures.setEditable(enabl);
		mIVAtempTxt.setEnabled(enabl);
		mIVAtemp.setEditable(enabl);
		mIVAnew.setEnabled(enabl);
		mSatTxt.setEnabled(enabl);
		mSat.setEditable(enabl);
		mPeepTxt.setEnabled(enabl);
		mPeep.setEditable(enabl);
		indataPanel.setEnabled(enabl);
	}
	
	public void newIvaData()
	{
		isnew = true;
		clearIVAdataGUI(false,true);
		tidpIva.doEnable(true);
		tidpIva.doDim(false);
		tidpIva.showNow();
		mIVAsave.setEnabled(true);
		mIVAdel.setEnabled(false);
		mIVAsystol.requestFocusInWindow();
	}
	
	static Hashtable <String, String> translate = null;
	public static Hashtable <String,String> getTranslateHash(String s)
	{
		if (translate == null)
		{
			translate = new Hashtable <String,String> ();
			translate.put("PU.dbo.ddonor_ivadata","VITALA PARAMETRAR IVA");
			App.addStandardTranslate(translate);

			translate.put("systol", "SYSTOLISKT BLODTRYCK");
			translate.put("diastol","DIASTOLISKT BLODTRYCK");
			translate.put("map", "MEDEL ARTÄRBLODTRYCK");
			translate.put("puls", "HJÄRTFREKVENS");
			translate.put("diures", "URINVOLYM PER TIMME");
			translate.put("temp", "TEMPERATUR");
			translate.put("saturation","SYREMÄTTNAD");
		}
		return translate;
	}
	private void makeGUI()
	{
		Font mF = new Font("Verdana", Font.PLAIN, 9);
		int x, y;
		
		TitledBorder bord = BorderFactory.createTitledBorder(getText(15));
		bord.setTitleFont(App.mF9b);
		indataPanel = gui.makeJPanel(410, 15, 300, 174, bord, mPar, 'n');

        x = 10;
		y = 20;
		tidpIva = new rasTidpunkt(getText(4) + ":", true, x, y, indataPanel, mF,null);

        String s = getText(5) + ":";
		x = 10;
		y = y + 19;
		mIVAbltrTxt = gui.makeJLabel(s, 10, y, -1, 18, mF, false, indataPanel, null);

        x = x + mIVAbltrTxt.getWidth() + 5;
		y = y + 1;
		mIVAsystol = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);
		
		x = x + 40;
		
		mIVAsepTxt = gui.makeJLabel("/", x, y - 1, -1, 18, mF, false, indataPanel, null);
		
		x = x + mIVAsepTxt.getWidth() + 5;
		mIVAdiastol = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(6) + ":";
		x = x + mIVAdiastol.getWidth() + 5;
		mIVAmapTxt = gui.makeJLabel(s, x, y - 1, -1, 18, mF, false, indataPanel, null);
		x = x + mIVAmapTxt.getWidth() + 5;
		mIVAmap = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(7) + ":";
		x = x + 40;
		mIVApulsTxt = gui.makeJLabel(s, x, y, -1, 18, mF, false, indataPanel, null);
		x = x + mIVApulsTxt.getWidth() + 5;
		y = y + 1;
		mIVApuls = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(11) + ":";
        x = x + 40;
        mCvpTxt = gui.makeJLabel(s, x, y, -1, 18, mF, false, indataPanel, null);
        x = x + mIVApulsTxt.getWidth() + 5;
        y = y + 1;
        mCvp = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);
        indataPanel.setSize(mCvp.getX() + mCvp.getWidth() + 10, indataPanel.getHeight());

        s = getText(2) + ":";
        x = 10;
		y = y + 19;
		mIVAdiuresTxt = gui.makeJLabel(s, 10, y, -1, 18, mF, false, indataPanel, null);
		x = x + mIVAdiuresTxt.getWidth() + 5;
		mIVAdiures = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(3) + ":";
		x = x + 40;
		mIVAtempTxt = gui.makeJLabel(s, x, y, -1, 18, mF, false, indataPanel, null);
		x = x + mIVAtempTxt.getWidth() + 5;
		y = y + 1;
		mIVAtemp = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(8) + ":";
		x = x + 40;
		mSatTxt = gui.makeJLabel(s, x, y, -1, 18, mF, false, indataPanel, null);
		x = x + mSatTxt.getWidth() + 5;
		y = y + 1;
		mSat = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

        s = getText(9) + ":";
		x = x + 40;
		mPeepTxt = gui.makeJLabel(s, x, y, -1, 18, mF, false, indataPanel, null);
		x = x + mPeepTxt.getWidth() + 5;
		y = y + 1;
		mPeep = gui.makeJTextField(x, y, 35, 18, mF, false, indataPanel, null, null);

		y = y + 6 + 18;
		x = 10;
		mDateList = gui.makeJComboBox(x,y,140,18,mF,false,false,indataPanel,this,null);
		mDateList.addItem("");
		mIVAdel = gui.makeJButton("X", x+142, y + 1, 40, 16, mF, true, indataPanel, this, null);
		mIVAdel.setToolTipText(getText(20));

        x=indataPanel.getWidth() - 190;
		y=indataPanel.getHeight()-25;
		mIVAsave = gui.makeJButton( App.localize(R_string.R.SAVE), x, y, 90, 16, mF, false, indataPanel, this, null);
		s = getText(10);
		x = x + 92;
		mIVAnew = gui.makeJButton(s, x, y, 90, 16, mF, false, indataPanel, this, null);
		
		yaswaMenuIva = GetScandiaAuth.makeYaswaMenu();
		yaswaMenuIva.getItem(0).addActionListener((e) -> getYaswaIvaData(GetScandiaAuth.ACTION.INSERT));
		yaswaMenuIva.getItem(1).addActionListener((e) -> getYaswaIvaData(GetScandiaAuth.ACTION.DELETE));
		yaswaMenuIva.getItem(2).addActionListener((e) -> getYaswaIvaData(GetScandiaAuth.ACTION.CHECK));

		ivadataPopup=new JPopupMenu();
		ivadataPopup.add(yaswaMenuIva);
		indataPanel.setComponentPopupMenu(ivadataPopup);
	}

	private void getYaswaIvaData(GetScandiaAuth.ACTION action)
	{
		if (!mPar.mAdPar.scandia_valid(true))
			return;

		String updstr="";
		updstr = sql.updSQLstr_str(updstr,"systol",mDataD.findData("systol",curNo),mIVAsystol.getText());
		updstr = sql.updSQLstr_str(updstr,"diastol",mDataD.findData("diastol",curNo),mIVAdiastol.getText());
		updstr = sql.updSQLstr_str(updstr,"map",mDataD.findData("map",curNo),mIVAmap.getText());
		updstr = sql.updSQLstr_str(updstr,"puls",mDataD.findData("puls",curNo),mIVApuls.getText());
        updstr = sql.updSQLstr_str(updstr, "cvp", mDataD.findData("cvp",curNo), mCvp.getText());
        updstr = sql.updSQLstr_str(updstr,"diures",mDataD.findData("diures",curNo),mIVAdiures.getText());
		updstr = sql.updSQLstr_str(updstr,"temp",mDataD.findData("temp",curNo),rasDB.removeNonNumbersKeepKommaToPunkt(mIVAtemp.getText()));
		if (updstr.length() > 0)
		{
			db.message("Spara data innan du synkroniserar med YASWA");
			return;
		}

		String date = tidpIva.getDate();
		String time = tidpIva.getTime();
		if (date == null || date.length() == 0 || time == null || time.length() == 0)
		{
			db.message("Datum och/eller tidpunkt saknas");
			return;
		}
		if (action == GetScandiaAuth.ACTION.DELETE)
		{
			if (JOptionPane.showConfirmDialog(this, GetScandiaAuth.getText(10), "", JOptionPane.YES_NO_OPTION)	!= 0)
				return;
		}
		pendingDateTime = GetScandiaAuth.scandiaDateFormat(date,time);
		pendingRow=curNo;
		pendingAction = action;
		SOAPMessage msg = GetScandiaAuth.getDiffGram("donorMedicalInfo","DONORNUMBER",mPar.mAdPar.findData("scandianr"),false,true,mPar.mAdPar.sessionId);
		GetScandiaAuth.callScandia(msg,this,GetScandiaAuth.Q.GET_IVADATA);
	}

	public void gotYaswaIvaData(SOAPMessage response)
	{
		String column_datetime = pendingDateTime;
		pendingDateTime="";
		NodeList scandia_donorMedicalInfo;
		if (GetScandiaAuth.decodeError(response))
		{
			GetScandiaAuth.closeMessage();
			GetScandiaAuth.writeToString(response, true);
			return;
		}
		try
		{
			if (mPar.mAdPar.sessionId.length() == 0)
				mPar.mAdPar.sessionId = GetScandiaAuth.extractSessionId(response);

			int isocount = 0;
			String s = "/" + GetScandiaAuth.local_name("diffgram");
			Element element=(Element) XPathFactory.newInstance().newXPath().evaluate(s, response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
			if (element != null)
			{
				isocount = GetScandiaAuth.getIsoCount(element);
				if (isocount > 0)
				{
					scandia_donorMedicalInfo = element.getElementsByTagName("donorMedicalInfo");
					Element beforeData=null;
					int curNo=-1;
					for (int i=0; i < scandia_donorMedicalInfo.getLength(); i++)
					{
						String datestr = GetScandiaAuth.getFieldValue(scandia_donorMedicalInfo, i, "REGISTRATION_DATE");
						datestr = GetScandiaAuth.convertZuluToLocal(datestr);

						if (db.removeNonNumbers(datestr).equals(db.removeNonNumbers(column_datetime)))
						{
							curNo=i;
							beforeData = (Element) scandia_donorMedicalInfo.item(i);
						}
					}
					if (pendingAction == GetScandiaAuth.ACTION.INSERT)
					{
						pendingAction= curNo == -1 ? GetScandiaAuth.ACTION.INSERT : GetScandiaAuth.ACTION.UPDATE;
					}
					SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject",mPar.mAdPar.sessionId);
					if (msg == null)
						return;
					SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
					SOAPPart updPart = response.getSOAPPart();
					Element diffgram = GetScandiaAuth.construct_diffgram(updPart, "donorMedicalInfo");
					Element isodata = GetScandiaAuth.construct_isodata(diffgram, updPart);
					Element before = GetScandiaAuth.construct_before(diffgram, updPart);

					Element ivadata=null;
					if (pendingAction == GetScandiaAuth.ACTION.DELETE)
					{
						if (beforeData == null)
						{
							GetScandiaAuth.closeMessage();
							db.message("Denna kolumn finns inte i YASWA");
							return;
						}
						ivadata = (Element) beforeData.cloneNode(false);
						before.appendChild(ivadata.cloneNode(false));
					}
					else if (pendingAction == GetScandiaAuth.ACTION.CHECK)
					{
						if (beforeData == null)
						{
							GetScandiaAuth.closeMessage();
							db.message("Dessa IVA-data finns inte i YASWA");
							return;
						}
						ivadata = (Element) beforeData.cloneNode(false);

						String checkStr = checkYASWA(ivadata);
						GetScandiaAuth.closeMessage();
						db.message(checkStr.length() == 0 ? "Data stämmer med YASWA!" : checkStr);
						return;
					}
					else
					{
						if (pendingAction == GetScandiaAuth.ACTION.INSERT)
						{
							ivadata = GetScandiaAuth.construct_newdata(isodata, updPart, "donorMedicalInfo");

							ivadata.setAttribute("DONORNUMBER", mPar.mAdPar.findData("scandianr"));
							ivadata.setAttribute("REGISTRATION_DATE", GetScandiaAuth.convertLocalToZulu(column_datetime));
						}
						else
						{
							ivadata = GetScandiaAuth.construct_newdata(isodata, before, beforeData);
						}

						GetScandiaAuth.setAttrData(ivadata, "SYSTOLIC_BLOOD_PRESSURE", mDataD.findData("systol",pendingRow), pendingAction);
						GetScandiaAuth.setAttrData(ivadata, "DIASTOLIC_BLOOD_PRESSURE", mDataD.findData("diastol",pendingRow), pendingAction);
						GetScandiaAuth.setAttrData(ivadata, "MAP", mDataD.findData("map",pendingRow), pendingAction);
						GetScandiaAuth.setAttrData(ivadata, "PULSE_RATE", mDataD.findData("puls",pendingRow), pendingAction);
						GetScandiaAuth.setAttrData(ivadata, "DIURESIS", mDataD.findData("diures", pendingRow), pendingAction);
                        GetScandiaAuth.setAttrData(ivadata, "CVP", mDataD.findData("cvp", pendingRow), pendingAction);
                        GetScandiaAuth.setAttrData(ivadata, "TEMPERATURE", mDataD.findData("temp",pendingRow), pendingAction);

                    }
					objUpdate.addChildElement((SOAPElement) diffgram);
					msg.saveChanges();
					GetScandiaAuth.callScandia(msg,this,GetScandiaAuth.Q.SAVE_IVADATA);
				}
				GetScandiaAuth.closeMessage();
			}
		}
		catch (XPathExpressionException e)
		{
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
			return;
		}
		catch (SOAPException e)
		{
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
			return;
		}
	}

	public String checkYASWA(Element ivadata)
	{
		String checkStr="";

		String v1 = ivadata.getAttribute("SYSTOLIC_BLOOD_PRESSURE");
		String v2 = mDataD.findData("systol",pendingRow);
		checkStr += StatFunc.checkLab("Systoliskt blodtryck",v2,v1 , StatFunc.DATATYPE.FLOAT,0);

		v1 = ivadata.getAttribute("DIASTOLIC_BLOOD_PRESSURE");
		v2 = mDataD.findData("diastol",pendingRow);
		checkStr += StatFunc.checkLab("Diastoliskt blodtryck",v2,v1 , StatFunc.DATATYPE.FLOAT,0);

		v1 = ivadata.getAttribute("MAP");
		v2 = mDataD.findData("map",pendingRow);
		checkStr += StatFunc.checkLab("Medelartärtryck",v2,v1 , StatFunc.DATATYPE.FLOAT,0);

		v1 = ivadata.getAttribute("PULSE_RATE");
		v2 = mDataD.findData("puls",pendingRow);
		checkStr += StatFunc.checkLab("Puls",v2,v1 , StatFunc.DATATYPE.FLOAT,0);

        v1 = ivadata.getAttribute("DIURESIS");
        v2 = mDataD.findData("diures", pendingRow);
        checkStr += StatFunc.checkLab("Diures", v2, v1, StatFunc.DATATYPE.FLOAT, 0);

        v1 = ivadata.getAttribute("CVP");
        v2 = mDataD.findData("cvp", pendingRow);
        checkStr += StatFunc.checkLab("CVP", v2, v1, StatFunc.DATATYPE.FLOAT, 0);

        v1 = ivadata.getAttribute("TEMPERATURE");
		v2 = mDataD.findData("temp",pendingRow);
		checkStr += StatFunc.checkLab("Temperatur",v2,v1 , StatFunc.DATATYPE.FLOAT,1);

        return checkStr;
	}


	public void dataSavedInYaswa(SOAPMessage response)
	{
		if (GetScandiaAuth.decodeError(response))
		{
			GetScandiaAuth.writeToString(response, true);
			return;
		}
		db.message("Data uppdaterades i YASWA");
		GetScandiaAuth.ACTION action = GetScandiaAuth.ACTION.DELETE;
	}
	
	static public String getText(int z)
	{
		String langStr = App.langStr;
		switch (z)
		{
			case 1: return langStr.equals("SWE") ? "Blodtryck/puls" : "Blood pressure/pulse";
			case 2: return langStr.equals("SWE") ? "Diures" : "Diuresis";
            case 3: return langStr.equals("SWE") ? "Temp" : "Temperature";
            case 4: return langStr.equals("SWE") ? "Tid" : "Time";
            case 5: return langStr.equals("SWE") ? "Blodtryck" : "Blood pressure";
            case 6: return langStr.equals("SWE") ? "MAP" : "MAP";
            case 7: return langStr.equals("SWE") ? "Puls" : "Pulse";
            case 8: return langStr.equals("SWE") ? "Saturation" : "Saturation";
            case 9: return langStr.equals("SWE") ? "PEEP" : "PEEP";
            case 10: return langStr.equals("SWE") ? "Nya data" : "New data";
            case 11: return langStr.equals("SWE") ? "CVP" : "CVP";
            case 15: return langStr.equals("SWE") ? "Indata IVA" : "Input data ICU";
			case 20: return langStr.equals("SWE") ? "Ta bort iva-datapost" : "Remove icu data record";
		}
		return "";
	}

	public void itemStateChanged(ItemEvent e)
	{
		if (!_init || e.getStateChange() != 1)
			return;
		
		if (e.getSource() == mDateList)
			_showOldData(mDateList.getSelectedIndex());
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mIVAnew)
			newIvaData();
		else if (e.getSource() == mIVAsave)
			saveIvaData();
		else if (e.getSource() == mIVAdel)
			delIvaData();
	}

	public void mouseDragged(MouseEvent e)
	{}

	@Override
	public void mouseMoved(MouseEvent mm)
	{
		for (int i=0; i < tooltipList.size(); i++)
		{
			tooltipItem item = tooltipList.get(i);
			Point pt = new Point(mm.getX(),mm.getY());
			if (item.r.contains(pt))
			{
				setToolTipText(item.tip);
				return;
			}
			setToolTipText(null);
		}
	}
}
