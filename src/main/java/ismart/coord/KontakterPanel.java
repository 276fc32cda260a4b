package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;

import ismart.app.App;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.TitledBorder;

import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;

import obderio.db;
import obderio.gui;

public class KontakterPanel extends rasPanel 
{
	private static final long serialVersionUID = 8456714559820018393L;
	
	public final static int DEFAULTWIDTH=320;
	Object par=null;

	public static String[] tableCols={"kontakt_koord", "kontakt_dr", "kontakt_ssk", "kontakt_utjour", "kontakt_tplab", "kontakt_virol", "kontakt_njbak", "kontakt_livbak", "kontakt_livan", "kontakt_thutjour", "kontakt_thbak", "kontakt_than", "kontakt_res1", "kontakt_res2", "kontakt_res3", "kontakt_res4"};
	ArrayList<String> freeCols=null;

	rasDataDescriptor datadesc=null;
	String curId;
	boolean isInit=false;
	boolean _editing=false;
	public ArrayList<KontaktMenuItemPanel> mItems;
	public JButton mAdd;
	
	public KontakterPanel(Object par, int x, int y)
	{
		this.par=par;
		if (par instanceof AdPanelFlik04)
			datadesc=((AdPanelFlik04) par).mAdPar.mDataDesc;
		setLocation(x,y);
		setLayout(null);
		TitledBorder bord=BorderFactory.createTitledBorder(EditKontakter.getText(15));
		bord.setTitleFont(App.mF9b);
		setBorder(bord);
		mItems=new ArrayList<>();
		mAdd=gui.makeJButton(EditKontakter.getText(50),8,18,130,18,App.mF9,false,this,null,null);
		mAdd.addActionListener(e -> 
		{
				new EditKontakter(KontakterPanel.this,null);
		});
		setSize(DEFAULTWIDTH, 30+22*mItems.size());
		isInit=true;
		setEnabled(false);
		reset();
	}

	
	public void reset()
	{
		if (datadesc==null)
			return;
		curId=datadesc.findData("id");
		updateKontaktListor();
		resizeKontaktPanel();
	}
	
	public rasDataDescriptor getDataDesc()
	{
		return datadesc;
	}

	private String findData(String col)
	{
		if (datadesc==null)
			return "";
		return datadesc.findChildData(col,"PU.dbo.ddonor_kontakt");
	}
	
	public ArrayList<String> getFreeCols()
	{
		return freeCols;
	}
	
	public void updateKontaktListor()
	{
		if (datadesc==null)
			return;
		int x;	
		String ps;
		isInit=false;
		for (x=0;x<mItems.size();x++)
		{
			KontaktMenuItemPanel p=mItems.get(x);
			p.setVisible(false);
			remove(p);
		}
		repaint();
		mItems=new ArrayList<KontaktMenuItemPanel>();	
		freeCols=new ArrayList<String>();
		for (String rep : tableCols)
		{
			ps=findData(rep);
			if (ps.length()>0)
			{
				KontaktMenuItemPanel item=new KontaktMenuItemPanel(this,ps,rep,8,0);
				mItems.add(item);
				add(item);
			}
			else
				freeCols.add(rep);
		}
		updateUI();
		isInit=true;
	}
	
	protected void resizeKontaktPanel()
	{
		String[] allLabels;
		int x,y,tot;
		int labelW,boxW,w;
		tot=mItems.size();
		y=0;
		w=DEFAULTWIDTH;
		if (tot>0)
		{
			allLabels=new String[tot];
			for (x=0;x<tot;x++)
				allLabels[x]=mItems.get(x).getLabel();
			labelW=gui.findLongestText(allLabels,App.mF9)+10;
			boxW=150;
			for (x=0;x<tot;x++)
			{
				w=mItems.get(x).getBoxWidth()+30;
				if (w>boxW)
					boxW=w;
			}
			for (x=0;x<mItems.size();x++)
			{
				KontaktMenuItemPanel panel=mItems.get(x);
				int px=panel.getX();
				y+=22;
				panel.setLocation(px, y);
				panel.label.setSize(labelW, 20);
				panel.box.setSize(boxW, 20);
				panel.box.setLocation(labelW+10, mItems.get(x).box.getY());
				panel.setSize(panel.box.getX()+panel.box.getWidth()+10,panel.getHeight());			
			}
			w=15+mItems.get(0).getWidth();
			if (w<DEFAULTWIDTH)
				w=DEFAULTWIDTH;
		}
		if (freeCols.size()>0)
		{
			x=mAdd.getX();
			y+=25;
			mAdd.setLocation(x, y);
			mAdd.setVisible(true);
		}
		else
			mAdd.setVisible(false);
		setSize(w,y+30);
		updateUI();
		if (par instanceof AdPanelFlik04)
			((AdPanelFlik04) par).resizeFlik04();
	}
	
	public void dimGUI(boolean dim)
	{
		setEnabled(dim);
		mAdd.setEnabled(dim);
	}
	
	public void saveKontaktData(String data, String col, String label)
	{
		int z;
		z=data.indexOf((char)8364);
		if (z!=-1)
			data=data.substring(0,z);
		if (data.length()==0)
			_editing=true;			// Borttagning räknas som ändring
		if ((label.length()>0) && (label.charAt(0)!=';'))
			data+=(char)8364+label;
		data=db.adjustMacString(data);
		String s="SQLLIST"+'\u0001';
		s=s+"if not exists (select id from PU.dbo.ddonor_kontakt where id="+curId+") insert into PU.dbo.ddonor_kontakt (id,cc) values ("+curId+",1)";
		s=s+'\u0002';
		String s1="update PU.dbo.ddonor_kontakt set "+col+"=";
		s1+=data.length()==0?"null":"'"+data+"'";
		s1+=",cc=cc+1,tstamp=(select getdate()),anv='";
		s1+=App.getFullUser()+"' where id="+curId;
		s+='\u0001'+s1+'\u0002';
		s1="update PU.dbo.ddonor_bas set kcc=kcc+1 where id="+curId;
		s+='\u0001'+s1+'\u0002';
		if (par instanceof AdPanelFlik04)
		{
			s=App.sendDatabase(s);
			db.ERROR_multi(s,true);
			((AdPanelFlik04) par).mAdPar.getData();
			reset();
		}
	}	

	public String printInfo(String id)
	{
		StringBuilder nStr;
		String ps,labelStr;
		int x;
		String rs=rasHtmlViewer.addStringForPrinting(EditKontakter.getText(15)+":","",true,2);
		int tot=tableCols.length;
		for (x=0;x<tot;x++)
		{
			ps=findData(tableCols[x]);
			labelStr="";
			if (ps.length()>0)
			{
				ps=db.restoreMacString(ps);
				int cc,z;
				z=ps.indexOf((char)8364);
				if (z!=-1)
				{
					labelStr=ps.substring(z+1);
					ps=ps.substring(0,z);
				}
				nStr=new StringBuilder(ps);
				
				// Byt ut ; mot omväxlande : och ' '
				cc=0;
				for (int j=0;j<nStr.length();j++)
					if (nStr.charAt(j)==';')
						nStr.setCharAt(j,cc++%2==0?':':' ');
				
				rs+=rasHtmlViewer.addTabForPrinting(1);
				rs+=rasHtmlViewer.addStringForPrinting(labelStr+": ",nStr.toString(),false,2);
			}
		}
		rs+=rasHtmlViewer.addParagraphForPrinting();
		return rs;
	}

	public void addPdf(Document d) throws DocumentException
	{
		Font f1=App.pdf_f1;
		Font f2=App.pdf_f2;
		StringBuilder nStr;
		String ps,labelStr;
		int x,tot;
		Paragraph p=new Paragraph();

		rasPDFeditor.addChunk(p,EditKontakter.getText(15)+":",f1,"",f2,0,1);
		d.add(p);

		tot=tableCols.length;
		for (x=0;x<tot;x++)
		{
			ps=findData(tableCols[x]);
			labelStr="";
			if (ps.length()>0)
			{
				ps=db.restoreMacString(ps);
				int cc,z;
				z=ps.indexOf((char)8364);
				if (z!=-1)
				{
					labelStr=ps.substring(z+1);
					ps=ps.substring(0,z);
				}
				nStr=new StringBuilder(ps);
				
				// Byt ut ; mot omväxlande : och ' '
				cc=0;
				for (int j=0;j<nStr.length();j++)
					if (nStr.charAt(j)==';')
						nStr.setCharAt(j,cc++%2==0?':':' ');
				
				p=new Paragraph();
				p.setIndentationLeft(20);
				p.setFirstLineIndent(-10);
				rasPDFeditor.addChunk(p,labelStr+":  ",f1,nStr.toString(),f2,0,0);
				d.add(p);
			}
		}
	}

	static Hashtable<String, String>translate=null;
	public static Hashtable<String,String> getTranslateHash(String dbName)
	{
		if (translate==null)
		{
			translate=new Hashtable<String,String>();
			translate.put(App.getDB()+".dbo.ddonor_kontakt","KONTAKTINFORMATION");
			App.addStandardTranslate(translate);

			translate.put("no","NUMMER");
		
			translate.put("kontakt_dr","LÄKARE IVA");
			translate.put("kontakt_ssk","SJUKSKÖTERSKA IVA");
			translate.put("kontakt_koord","KOORDINATOR");
			translate.put("kontakt_utjour","UTTAGSJOUR");
			translate.put("kontakt_tplab","TRANSPLANTATIONSLAB");
			translate.put("kontakt_virol","VIRUSLAB");
			translate.put("kontakt_njbak","NJURBAKJOUR");
			translate.put("kontakt_livbak","LEVERBAKJOUR");
			translate.put("kontakt_livan","LEVERANESTESIOLOG");
			translate.put("kontakt_thutjour","THORAX UTTAGSJOUR");
			translate.put("kontakt_thbak","THORAX BAKJOUR");
			translate.put("kontakt_than","THORAX ANESTESIOLOG");
			translate.put("kontakt_res1","RESERVKONTAKT 1");
			translate.put("kontakt_res2","RESERVKONTAKT 2");
			translate.put("kontakt_res3","RESERVKONTAKT 3");
			translate.put("kontakt_res4","RESERVKONTAKT 4");

		}
		return translate;
	}
	
	public static String printConvert(String colname, String data)
	{
		if (data.length()==0)
			return data;
		if (colname.startsWith("kontakt_"))
		{
			int z=data.indexOf("€");
			String namn=z!=-1?data.substring(z+1):"";
			String ps=z!=-1?data.substring(0,z):data;
			String[] p=ps.split(";");
			ps="";
			for (int i=0;i<p.length;i++)
			{
				ps=ps+p[i];
				if (i<p.length-1)
					ps+=i%2==0?" ":", ";
			}
			data+=" [="+ps+" Roll: "+namn+"]";
		}
		return data;
	}
	
}
