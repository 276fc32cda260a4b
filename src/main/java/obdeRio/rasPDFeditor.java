package obdeRio;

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
import ismart.base.iSmartApp;
import ismart.coord.AdPanelBas;
import ismart.coord.AdPanelFlik02;
import ismart.coord.AdPanelFlik07;
import ismart.coord.AdPanelFlik09;
import ismart.coord.AdPanelFlik10;
import ismart.coord.ExaminPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import obderio.R_string;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class rasPDFeditor extends JDialog
{
	private static final long serialVersionUID = -2653320857519726788L;
	
	Object par=null;
	
	// edit history, last element is the current image
	private LinkedList<BufferedImage> result_img= new LinkedList<BufferedImage>();
	
	private String mDokid;
	private String mExamid;
	private String mDoktyp;
	private String mDB;
	
	private String[] hideData=null;
	private String[] ownerData=null;
	
	private String mId=null;
	private boolean maysave;
	
	private PDFhandler pdf_handler;

	private int _x1,_y1;
	
	private JPanel mPanel;
	private JScrollPane sc1;
	
	private JComboBox<String> mFonts;
	private JComboBox<String> mSize;
	private JButton undoButton,saveButton,deleteButton,printButton;
	
	private JPanel modePanel;
	private ButtonGroup grMode;
	private JRadioButton[] mode; 
	
	public rasPDFeditor(String dokid,String doktyp,String examid,String[] owData,String[] hData,boolean msave,Object p)
	{
		par=p;
		mDokid=dokid;
		mExamid=examid;
		mDoktyp=doktyp;
		ownerData=owData;
		
		mDB=(ownerData!=null && ownerData[0].length()!=0?ownerData[0]:App.getDB());
		
	    hideData=hData;
	    if (hideData!=null && hideData.length>0) mId=hideData[0]; 
		maysave=msave;
		initPDFeditor();
	}

	public boolean initPDFeditor()
	{
		if (mDokid.length()==0)
		if (maysave==false)
		{
			if (maysave==false) db.message("Behörighet saknas");
			return false;
		}
	
		makeGUI();
		String _path="";
		
		if (mDokid.length()==0)
		{
			FileDialog dDial=new FileDialog(this);
		    dDial.setVisible(true);
		    String _fname=dDial.getFile();
		    if (_fname==null) return false;
		    _path=dDial.getDirectory()+_fname;
		    
			if (setImage(_path)==false) return false;
		}
		else
		{
			rasMessage me=new rasMessage("LADDAR BILD - VÄNTA...",0);
			String s="select content,ftyp,type,id,owned,anv,tstamp from "+mDB+".dbo.general_docs where uid="+mDokid;
			s=App.sendDatabase(s);
			if (db.gotERROR(s)) return false;
	
			if (s.startsWith("OK"))
			{
				me.destroy();
				db.message("Hittar inte filen");
				return false;
			}
			
			db _db=new db(s);
			
			String fTyp=_db.getField(0,1);
			byte b[]=crypt.convertStringToBinary(_db.getField(0,0));
			
			String idStr=_db.getField(0,3);
			if (mId!=null && idStr.equals(mId)==false) 
			{
				db.message("Id-nummer stämmer inte!");
				return false;
			}
			mId=idStr;
			
			String ownedStr=_db.getField(0,4);

		    if (fTyp.length()==0) fTyp="PDF";
			if (fTyp.toUpperCase().equals("PDF"))
			{
				File f3;
				try
				{
					f3=File.createTempFile("tmp", ".pdf");
					f3.deleteOnExit();

					RandomAccessFile f=new RandomAccessFile(f3,"rw");
					f.write(b);
					f.close();
	
					_path=f3.getAbsolutePath();
					if (setImage(_path)==false) return false;					
				}
		    	catch(IOException e) 
				{ 
					db.message(e.toString());
				}		
			}
			else
			{
				if (fTyp.toUpperCase().equals("IMG"))
				{
					BufferedImage img=makeImageFromBytes(b);
					if (img==null) return false;
					result_img.add(img);
					updateImage();					
				}
			}
			
			boolean maydelete=maysave;
			if (maydelete && ownedStr.length()>0 && ownedStr.charAt(0)=='J') 
			{
				if (par instanceof AdPanelBas) 
				{
					if (ownerData!=null && ownerData[1].equals("ddonor_bas")) maydelete=true; else maydelete=false;
				}
				else if (par instanceof ExaminPanel)
				{
					if (ownerData!=null && ownerData[1].equals("ddonor_bas")) maydelete=true; else maydelete=false;
				}
				else if (par instanceof rasExaminPanel)
				{
					if (ownerData!=null && ownerData[1].equals("examins")) maydelete=true; else maydelete=false;
				}
				else maydelete=false;
			}
			deleteButton.setEnabled(maydelete);
		
			me.destroy();
		}
		
		setModal(true);
		setVisible(true);	
		return true;
	}
	
	private void insertGeneralDoc()
	{
		int len=mDoktyp.length(); 
		if (len==0) 
		{
			db.message("No type");
			return;		
		}
		if (len>16) mDoktyp=mDoktyp.substring(0,16);
		if (mDB.length()==0) mDB="PU";

		String ownedStr=(hasOwnerData() ? "'J'":"'N'");
		
		String s="set nocount off;";
		s+="insert into "+mDB+".dbo.general_docs ";			
		s+="(id,type,owned,tstamp,anv) values (";
		s+=mId+",'"+mDoktyp.replace("'","''")+"',"+ownedStr+",(select getdate()),'";
		s+=App.getFullUser().replace("'","''")+"');";
		
		s+="select scope_identity();";
		s=App.sendDatabase(s);
		if (db.EMPTY(s)) s=App.sendDatabase("select scope_identity()");
		if (db.ERROR(s,true,"") || db.removeNonNumbers(s).length()==0) return;
		
		mDokid=s.trim();		
		updateGeneralDoc(getImageBytes(result_img.peekLast()));
	}
	
	private void updateGeneralDoc(byte[] b)
	{
		rasMessage me=new rasMessage("SPARAR BILD - VÄNTA...",0);
		
		String data=crypt.convertBinaryToString(b);
		String s="SQLLIST",t="";
			
		t="\u0001update "+mDB+".dbo.general_docs set content='"+data;
		t+="', ftyp='IMG' where uid="+mDokid+'\u0002';
		s+=t;
		
		if (hasOwnerData())
		{
			t="\u0001update "+mDB+".dbo."+ownerData[1]+" set "+ownerData[2]+"="+mDokid+" where id="+mId;
			if (mExamid.length()>0) t+=" and no="+mExamid;
			t+='\u0002';
			s+=t;
		}
		
		s+=updateParentCC();
		
		s=App.sendDatabase(s);
		me.destroy();
		
		gotUpdateDoc(s);
	}

	private void gotUpdateDoc(String s)
	{
		db.ERROR_multi(s,true);
		
		if (par instanceof rasIdDocuments) ((rasIdDocuments) par).panel.getData();
	else if (par instanceof AdPanelBas) ((AdPanelBas) par).getData();
	else if (par instanceof AdPanelFlik02) ((AdPanelFlik02) par).mAdPar.getData();
	else if (par instanceof ExaminPanel) ((ExaminPanel) par).getData();
	else if (par instanceof rasExaminPanel) ((rasExaminPanel) par).getData();
	}
	
	private void deleteGeneralDoc()
	{
		String s="SQLLIST";
		String t="\u0001delete from "+mDB+".dbo.general_docs where uid="+mDokid+" and id="+mId+'\u0002';
		s+=t;
		
		if (hasOwnerData())
		{
			t="\u0001update "+mDB+".dbo."+ownerData[1]+" set "+ownerData[2]+"=null where id="+mId;
			if (mExamid.length()>0) t+=" and no="+mExamid;
			t+='\u0002';
			s+=t;
		}
		
		s+=updateParentCC();
		
		s=App.sendDatabase(s);
		setVisible(false);
		gotUpdateDoc(s);
	}
	
	private boolean hasOwnerData()
	{
		if (ownerData!=null && ownerData.length>=3 && ownerData[1].length()!=0 && ownerData[2].length()!=0) return true;
		return false;
	}
	
	private String updateParentCC()
	{
		String cId="";
		
		if (par instanceof AdPanelBas) return "\u0001update PU.dbo.ddonor_bas set doccc=doccc+1 where id="+((AdPanelBas) par).curId+'\u0002';
		else if (par instanceof rasIdDocuments)
		{
			rasIdDocuments _p=(rasIdDocuments) par;
			if (_p.par instanceof AdPanelBas) cId=((AdPanelBas) _p.par).curId;
			if (cId.length()==0) return "";
			return "\u0001update PU.dbo.ddonor_bas set doccc=doccc+1 where id="+cId+'\u0002';						
		}
		else if (par instanceof ExaminPanel)
		{
			if (((ExaminPanel) par).par instanceof AdPanelFlik07) cId=((AdPanelFlik07) ((ExaminPanel) par).par).mAdPar.curId; else 
			if (((ExaminPanel) par).par instanceof AdPanelFlik09) cId=((AdPanelFlik09) ((ExaminPanel) par).par).mAdPar.curId; else
			if (((ExaminPanel) par).par instanceof AdPanelFlik10) cId=((AdPanelFlik10) ((ExaminPanel) par).par).mAdPar.curId; else return "";
			if (cId.length()==0) return "";
			
			return "\u0001update PU.dbo.ddonor_bas set doccc=doccc+1 where id="+cId+'\u0002';						
		}
		
		return "";
	}
	
	public boolean setImage(String _path)
	{
		pdf_handler=new PDFhandler(_path);
		if (pdf_handler==null) return false;
		
		int no=pdf_handler.getNoPages();
		if (no==0) return false;
		
		BufferedImage before_img = pdf_handler.getPageImage(0);
		int h=before_img.getHeight();
	    int w=before_img.getWidth();
	    
	    Runtime.getRuntime().gc();
	    BufferedImage after_img=null;
	    
	    try
	    {
	    	after_img = new BufferedImage(w,h*no, BufferedImage.TYPE_INT_ARGB);
	    }
	    catch(OutOfMemoryError e)
	    {
    		db.message("Pdf-filen är för stor - prova att dela upp den i delar");
    		return false;	    	
	    }
	    
	    Graphics2D g2 = after_img.createGraphics();
	    
	    Color oldColor = g2.getColor();
	    g2.setPaint(Color.WHITE);
	    g2.fillRect(0,0,w,no*h);
	    g2.setColor(oldColor);
	
	    for (int i=0;i<no;i++)
	    {
    		before_img=pdf_handler.getPageImage(i);
    		g2.drawImage(before_img, null, 0, i*h);
	    }
	    
	    g2.dispose();
	    
	    float sc=1;
	    if (w>975) sc=(float) 975.0/w;
    	w=(int) (w*sc);
	    h=(int) (h*no*sc);
	    BufferedImage bi = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
	    AffineTransform at = new AffineTransform();
	    at.scale(sc,sc);	
	    AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	    bi = scaleOp.filter(after_img, bi);

	    result_img.add(bi);
	    updateImage();
		return true;
	}

	public byte[] getImageBytes(BufferedImage img)
	{
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        ImageIO.write(img, "png", baos);
	        baos.flush();
	        byte[] imageInByte = baos.toByteArray();
	        baos.close();
	        return imageInByte;
	    } 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	public BufferedImage makeImageFromBytes(byte[] b)
	{	
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            BufferedImage img= ImageIO.read(bais);
            bais.close();
            return img;
        }
        catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	private void hideSensitiveData(int x1,int y1,int x2,int y2)
	{
		int x_len=x2-x1; if (x_len<0) { x_len=-x_len; x1=x2; }
		int y_len=y2-y1; if (y_len<0) { y_len=-y_len; y1=y2; }
		
		if (x_len<=10 || y_len<=10) return;
		
		boolean b1=mode[0].isSelected();
		
		Font f=new Font((String) mFonts.getSelectedItem(),Font.BOLD,Integer.parseInt((String) mSize.getSelectedItem()));
		String s1="",s2="",s3="";

		if (hideData!=null)
		{
			if (hideData.length>0) s1="Id: "+hideData[0];
			if (hideData.length>1) s2="Födelsedata: "+hideData[1];
			if (hideData.length>2) s3="Scandianr: "+hideData[2];
		}
		
		int width,height,minH,h;
			
		height = getFontMetrics(f).getHeight();
		width=10+getFontMetrics(f).stringWidth(s2);
		
		minH=height+6;
		if (b1)
		{
			if (s2.length()>0) minH+=height+3;
			if (s3.length()>0) minH+=height+3;
		}
		
    	h=10+getFontMetrics(f).stringWidth(s1);
    	if (h>width) width=h;
    	h=10+getFontMetrics(f).stringWidth(s3);
    	if (h>width) width=h;
				
		if (b1 && x_len<width) x_len=width;
    	if (y_len<minH) y_len=minH;
    	
    	if (x1+x_len+10>result_img.peekLast().getWidth()) x1=result_img.peekLast().getWidth()-x_len-10;

	    BufferedImage hide_img = new BufferedImage(x_len,y_len, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = hide_img.createGraphics();
	    
	    g2.setPaint(Color.WHITE);
	    g2.fillRect(0,0,x_len,y_len);

	    if (b1)
	    {
		    g2.setColor(Color.BLACK);
		    g2.setFont(f);
		    g2.drawString(s1,10,3+height);
		    g2.drawString(s2,10,6+height*2);
		    g2.drawString(s3,10,9+height*3);
	    }
	    	    
	    // make a result_img based on image and positioned hide_img
    	BufferedImage combined_img = new BufferedImage(result_img.peekLast().getWidth(), result_img.peekLast().getHeight(), BufferedImage.TYPE_INT_ARGB);

    	// paint both images, preserving the alpha channels
	    Graphics g = combined_img.getGraphics();
	    g.drawImage(result_img.peekLast(), 0, 0, null);
	    g.drawImage(hide_img, x1, y1, null);	  
    	g.dispose();
    	
    	result_img.add(combined_img);
	    updateImage();
	}

	private void updateImage()
	{
	    undoButton.setEnabled(result_img.size()>1);
	    
	    ImageIcon imgIcon=new ImageIcon(result_img.peekLast());
	    JLabel pic_label = new JLabel(imgIcon);
	    mPanel.setVisible(false);
	    mPanel.removeAll();
	    mPanel.add(pic_label);
	    sc1.getVerticalScrollBar().setUnitIncrement(16);
	    mPanel.setVisible(true);
	}
	
	public void printImage()
	{
	    BufferedImage img=result_img.peekLast();
	    
	    PrinterJob pjob = PrinterJob.getPrinterJob();
	    pjob.setJobName("Printing...");
	
	    PageFormat pFormat = new PageFormat();
	    Paper pap = new Paper();
	    pap.setSize(595.44,841.68);
	    pFormat.setPaper(pap);
		pFormat.setOrientation(PageFormat.PORTRAIT); //landscape or portrait
		
		float scale = (float) pFormat.getImageableWidth() / img.getWidth();
	    float f=img.getHeight()*scale;
		f=(float) (f / pFormat.getImageableHeight());
		f=(float) (f-0.05);
		final int pages=(int)(f)+1;
		
	    BufferedImage[] imglist = new BufferedImage[pages];
		
		for (int i=0; i<pages; i++) 
		{
    		int _y=img.getHeight()/pages;
    	    imglist[i]= new BufferedImage(img.getWidth(),_y, BufferedImage.TYPE_INT_ARGB);
    	    Graphics g = imglist[i].getGraphics();
    	    g.drawImage(img, 0, 0, img.getWidth(),_y, 0,i*_y,img.getWidth(),i*_y+_y,null);
		    g.dispose();
		}
		
	    Printable pDoc = new Printable() 
	    {
	      public int print(Graphics pg, PageFormat pageFormat, int pageno) throws PrinterException
	      {       
	        if (pageno<0 || pageno>=pages) return NO_SUCH_PAGE;
	        
	        Graphics2D g2 = (Graphics2D) pg;     
	        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
           	g2.scale(pageFormat.getImageableWidth() / img.getWidth(),pageFormat.getImageableWidth() / img.getWidth());
	        
	        g2.drawImage(imglist[pageno], 0, 0, null);
	        
	        return PAGE_EXISTS;
	      }
	    };
	    pjob.setPrintable(pDoc,pFormat);
	
	    if (pjob.printDialog() == false) return;
	
	    try 
	    {
	      pjob.print();
	    }
	    catch (PrinterException ex) 
	    {
	      JOptionPane.showMessageDialog(this, "ERROR PRINTING"+ex.toString());
	    }
	}
	
	public static void addParagraph(String s,Document d) throws DocumentException
	{
		Paragraph p = new Paragraph();
		p.setIndentationLeft(20);
		p.setFirstLineIndent(-10);
		addChunk(p,"",App.pdf_f1,s,App.pdf_f2,0,0);
		d.add(p);
	}

	public static void addParagraph(String s,ArrayList<Paragraph> list)
	{
		Paragraph p = new Paragraph();
		p.setIndentationLeft(20);
		p.setFirstLineIndent(-10);
		addChunk(p,"",App.pdf_f1,s,App.pdf_f2,0,0);
		list.add(p);
	}

	public static String toJaNej(String s)
	{
		if (s.length()>0 && s.charAt(0)=='N') return App.localize(R_string.R.NO); 
		else if (s.length()>0 && s.charAt(0)=='J') return  App.localize(R_string.R.YES); 
		return "";
	}
	
	private void makeGUI()
	{
		setLayout(null);
		setBounds(0,0,1200,700);
		mPanel=new JPanel();
		mPanel.setSize(1000,660);

		Toolkit toolkit =  Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		setLocation(dim.width/2-this.getWidth()/2, dim.height/2-this.getHeight()/2);
		
		mPanel.setLayout(new  BorderLayout());
		
		mPanel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e) 
			{
				_x1=e.getX(); _y1=e.getY();				
			}
			@Override
			public void mouseReleased(MouseEvent e) 
			{
				hideSensitiveData(_x1,_y1,e.getX(),e.getY());
			}
		});
		
		// Add listener
		mPanel.addMouseMotionListener(new MouseMotionListener()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
				Graphics g = mPanel.getGraphics();
				g.drawImage(result_img.peekLast(), 0, 0,null);
				
    			//gets the value of x1 and y1 from the class
    			//	e.getX() and e.getY() are the currently dragged mouse coordinates
				g.drawRect(_x1,_y1, e.getX()-_x1, e.getY()-_y1);
				g.dispose();
			}
			@Override
			public void mouseMoved(MouseEvent arg0) {}
		});
		
		sc1 =new JScrollPane(mPanel);
		sc1.getVerticalScrollBar().setUnitIncrement(16);
		gui.makeJPanel(0,0,1000,660,null,this,'B').add(sc1);
		
		int y=10;
		GraphicsEnvironment graphEnviron= GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] allFonts = graphEnviron.getAvailableFontFamilyNames();
		
	    mFonts = new JComboBox<String>(allFonts);
		mFonts.setSize( 160, 18 );
		mFonts.setFont(App.mF10);
		mFonts.setLocation(1010,y);
		mFonts.setVisible(true);
	    this.mSize = new JComboBox<String>(new String[] {"8", "9", "10", "12", "14", "18", "24","30"});
		mSize.setSize( 50, 18 );
		mSize.setFont(App.mF10);
		mSize.setLocation(1010,y+=20);
		mSize.setVisible(true);
		mSize.setSelectedIndex(4); // default font size = 14
	    add(mSize);
		
		int tot=mFonts.getItemCount();
		int i=0;
		while (i<tot && mFonts.getItemAt(i).equals("Verdana")==false) i++; // default system font
		if (i==tot) i=0;
	    mFonts.setSelectedIndex(i);
	    add(mFonts);

	    TitledBorder bord=BorderFactory.createTitledBorder(getText(15));
	    bord.setTitleFont(App.mF10b);
		modePanel = gui.makeJPanel(1010,y+=30,160,75,bord,this,'n');
		modePanel.setEnabled(true);
	
	    grMode=new ButtonGroup();
	    mode=new JRadioButton[3];
	    for (int j = 0; j < 3; j++)
	    	mode[j]=gui.makeJRadioButton(getText(20+j),10,16+j*17,-1,18,App.mF9,true,grMode,modePanel,null,null);

	    mode[0].setSelected(true);
	    mode[2].setEnabled(false);
	    
	    undoButton=gui.makeJButton("Ångra",1010,y+=(modePanel.getHeight()+25),160,18,App.mF10,true,this,null,null);
	    undoButton.addActionListener(e-> 
	    {
	    	if (result_img.size()<=1) return;
	    	
	    	result_img.removeLast();
	    	updateImage();
	    });

	    saveButton=gui.makeJButton("Spara",1010,y+=50,160,18,App.mF10,true,this,null,null);
	    saveButton.setEnabled(maysave);
	    saveButton.addActionListener(e-> 
	    {
			if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
			if (mDokid.length()==0)
			{
				insertGeneralDoc();
			}
			else updateGeneralDoc(getImageBytes(result_img.peekLast()));
			setVisible(false);	    	
	    });
	    
	    deleteButton=gui.makeJButton("Ta bort",1010,y+=20,160,18,App.mF10,false,this,null,null);
	    deleteButton.addActionListener(e-> 
	    {
			if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(104,""),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
			deleteGeneralDoc();
	    });

	    printButton=gui.makeJButton("Skriv ut",1010,y+=50,160,18,App.mF10,true,this,null,null);
	    printButton.addActionListener(e-> 
	    {
	    	printImage();
	    });
	}
	
	public static void addChunk(Paragraph p,String t1,com.itextpdf.text.Font f1,String t2,com.itextpdf.text.Font f2,int addTab,int newLine)
	{
		while (addTab>0) { p.add(Chunk.TABBING); --addTab;  }
		while (newLine>0) {p.add(Chunk.NEWLINE); --newLine; }
		p.add(new Chunk(t1, f1));
		p.add(new Chunk(t2 , f2));
	}

	public static void add1stRow(PdfPTable t,String[] s)
	{
		Stream.of(s)
		.forEach(columnTitle -> 
		{
			PdfPCell header = new PdfPCell();
			header.setHorizontalAlignment(Element.ALIGN_CENTER);
			header.setBackgroundColor(BaseColor.LIGHT_GRAY);
			header.setBorderWidth(.5f);
			Phrase frais=new Phrase(columnTitle,FontFactory.getFont("Courier",8f, BaseColor.BLACK));
			header.setPhrase(frais);
			
			t.addCell(header);
		});

	}
	
	public static String getText(int z)
	{
		String s="";
		String lang=App.loginData.language;
		
		switch(z)
		{
			case 15:
				if (lang.equals("SWE")) return "Hantering av dold area";
				return "Handling of hidden area";
			case 20:
				if (lang.equals("SWE")) return "visa id,fdag,scandianr";
				return "show id,bdate,scandianr";					
			case 21:
				if (lang.equals("SWE")) return "tom vit yta";
				return "empty white area";
			case 22:
				if (lang.equals("SWE")) return "text nedan";
				return "text below";
		}
		return s;
	}
}
