/*
 * Panel that shows a column of advert slots, each one a child JPanel that cycles through images
 * loaded from the network. The constructor starts a thread that loads the logo and builds the
 * slots in index order. A 15-second Swing timer then rotates the images while the panel is active.
 * updateAnnonser turns the adverts on for one SQL server name only, and clearAnnonser turns them
 * off again. Mouse listeners open a slot's link on click and show a hand cursor over slots that
 * have a link.
 */
package ismart.base;

import ismart.app.App;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import obderio.db;
import obderio.gui;

public class AnnonsPanel  extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1510756979011697676L;	
	boolean showAnnonser=false;
	
	public static  int  SIZE_STANDARD=1;
	public static  int  SIZE_SECOND=2;

	public static   int	noAnnonser =2;
	JPanel[] annonsPanel;
	List<ArrayList<String>> annonsLinks;
	List<ArrayList<BufferedImage>> annonsImages; 
	String[] extLink;
	int[] annons_cc;
	Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	BufferedImage homeImage = null;	
	
	Timer timer;  // for Annonser

	public AnnonsPanel(int x,int y) {
		setLocation(x,y);
		setSize(App.scale(600),App.scale(800)); // höjd och bredd bestäms av reklam
		setLayout(null); 
	   	setOpaque(false); 	 
		TitledBorder bord = BorderFactory.createTitledBorder("");
		bord.setTitleFont(App.mF10);
		annonsPanel=new JPanel[noAnnonser];
		annons_cc=new int[noAnnonser];
		extLink=new String[noAnnonser];
		annonsLinks=new ArrayList<ArrayList<String>>();
		for (int i=0;i<noAnnonser;i++) {
			annonsLinks.add(new ArrayList<String >());
		}
		annonsImages=new ArrayList<ArrayList<BufferedImage>>();
		for (int i=0;i<noAnnonser;i++) {
			annonsImages.add(new ArrayList<BufferedImage >());
		}
		// Loading runs off the event thread so the constructor returns at once. homeImage must be
		// loaded before constructAnnons runs, because every new slot first shows it.
		new Thread(()-> {
			try {
				homeImage =ImageIO.read(getClass().getResource("/img/logga2.png"));
				homeImage = gui.scaleBufferedImage(homeImage, App.screenScaling);
	                
				String[] images=new String[]{};
				constructAnnons(0,App.scale(SIZE_STANDARD),images, "https://www.homesite.example");
				images=new String[]{"https://adsite.example/img/mlm1.jpg",
						"https://adsite.example/img/mlm2.jpg",
						"https://adsite.example/img/mlm3.jpg",
						"https://adsite.example/img/mlm4.jpg"};
				constructAnnons(1,0,images, "https://adsite.example");
	  		} catch (IOException e) {
				db.message("CATCH "+e.toString());
			}
		}).start(); 
	  	addMouseListener(new MouseListener() {
        	@Override 
            public void mouseClicked(MouseEvent e ){
        		if (!showAnnonser) return;
        		Point pt = e.getPoint();
        		String s="";
               	for (int i=0;i<noAnnonser;i++) {
               		// The first slot whose bounds contain the click point wins. An empty link
               		// means the click is ignored.
               		if (annonsPanel[i].getBounds().contains(pt)) {
               			s=extLink[i];
               			break;
               		}
               	}
               	if (s.length()==0) return;
              try {
					Runtime.getRuntime().exec("cmd /c start "+s);
				} catch (IOException e1) {
				}
        	}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {
			}  
			@Override
			public void mousePressed(MouseEvent arg0) {
			}  
			@Override
			public void mouseReleased(MouseEvent arg0) {
			} 
        });

	  	addMouseMotionListener(new MouseMotionListener() {	 
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}
            // The hand cursor shows only over a slot with a non-empty link. Everywhere else the
            // default cursor comes back.
            public void mouseMoved(MouseEvent e) {
        		if (!showAnnonser) return;           		          		
            	for (int i=0;i<noAnnonser;i++) {
            		if (annonsPanel[i].getBounds().contains(e.getPoint())) {
            			if (extLink[i].length()>0) {
            				setCursor(handCursor);
            				return;
            			}
            		}
            	} 
            	setCursor(Cursor.getDefaultCursor());
            }  	    	 
        });       
	  		
		// An initial delay of 1 ms makes the first tick almost immediate. Later ticks come every
		// 15 s.
		timer = new Timer(15000, this); 	
		timer.setInitialDelay(1);
		timer.start();		
 	}

	/**
	 * Sizes and places slot no. A standard slot is 600×160 (scaled). Any other size gives width
	 * 400 and height w/1.618, so 400 gives 247, and the slot is centred horizontally. Slots stack
	 * downward 10 px apart, so slot no-1 must already exist.
	 */
	private void constructAnnons(int no,int size,String[] imglist,String xLink) {
	  	int w=(size==SIZE_STANDARD ? 600 : 400);
	  	w=App.scale(w);
 	  	int h=(size==SIZE_STANDARD ? App.scale(160) : (int)(w/1.618)); // gyllene snittet
	  	int x=0;
	  	if (w<App.scale(600)) x=(App.scale(600)-w)/2;
	  	int y=App.scale(20);
	  	if (no>0) y=annonsPanel[no-1].getY()+annonsPanel[no-1].getHeight()+App.scale(10);	
  	  	annonsPanel[no]=new JPanel();
  	  	annonsPanel[no].setSize(w,h);
  	  	annonsPanel[no].setLocation(x,y);
  	  	annonsPanel[no].setLayout(new BorderLayout());
  	  	annonsPanel[no].setBackground(Color.LIGHT_GRAY);         		
  	  	annonsPanel[no].setOpaque(false);
   	  	add(annonsPanel[no]);
  		annonsLinks.get(no).clear();
  		annonsImages.get(no).clear();
  		for (int i=0;i<imglist.length;i++) {
  			annonsLinks.get(no).add(imglist[i]);
  		}
  		makeImages(no,annonsLinks.get(no),annonsImages.get(no),xLink);
  		changeImage(annonsPanel[no],homeImage);
  		// The counter starts at the last index loaded so far. The next timer tick wraps it to 0.
  		annons_cc[no]=annonsImages.get(no).size()-1;
 		extLink[no]=xLink;
	}

   /**
    * showAnnonser stays false when the server name does not match, so clicks, cursor changes and
    * rotation all stay off. On a match every slot shows its first image and rotation restarts from
    * index 0.
    */
   public void updateAnnonser() {
  		showAnnonser=false;
       	if (!iSmartApp.getSQLserver().equals("RC Syd")) return;
  		for (int i=0;i<noAnnonser;i++) {
  			if (annonsImages.get(i).size()>0) changeImage(annonsPanel[i],annonsImages.get(i).get(0));
  			annons_cc[i]=0;
  		}
  		showAnnonser=true;
  		setVisible(true);
    }	
	/**
	 * Puts the logo back in every slot and turns off interaction and rotation.
	 */
	public void clearAnnonser() {
		showAnnonser=false;
		for (int i=0;i<noAnnonser;i++) {
			changeImage(annonsPanel[i],homeImage);
	 		annons_cc[i]=0;
	 	}
	 }
	/**
	 * Each URL is fetched on its own thread. Images are added to imgs as each download finishes,
	 * so their order follows completion, not the list. The panel size is read once, before any
	 * thread starts.
	 */
	private void makeImages(int no,ArrayList<String> list,ArrayList<BufferedImage> imgs,String xLink) {
		int pW=annonsPanel[no].getWidth();
		int pH=annonsPanel[no].getHeight();
		for (int i=0;i<list.size();i++) {
			String url=list.get(i);
			new Thread(()-> {
				BufferedImage image = null;
				try {
					image = ImageIO.read(new URL(url)); 
					int w=image.getWidth();
					int h=image.getHeight();
					if (w>pW) {
					   // Images no wider than the slot are used as they are. Wider ones are scaled
					   // to fill the slot and the overflow is cut off by the canvas. For example,
					   // 800×400 into 400×247: the aspect 2 is not below 1.62, so sc = 247/400 =
					   // 0.6175. That gives 494×247, and the right side is cropped.
					   float sc=((float)w/h<(float)pW/pH ? (float)pW/w : (float)pH/h);
					   AffineTransform at = new AffineTransform();
					   at.scale(sc, sc);
					   BufferedImage after = new BufferedImage(pW,pH, BufferedImage.TYPE_INT_ARGB);
					   AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
					   image = scaleOp.filter(image, after); 						
					}
					imgs.add(image);  					   
		   		} catch (IOException e) {
					db.message("CATCH "+e.toString());
				}
			}).start();
		}
  		annonsPanel[no].updateUI();
	}
	private void changeImage(JPanel pan,BufferedImage img) {  		 
  		// A null image, such as a logo that never loaded, leaves the slot's current content in
  		// place.
  		if (img==null) return;
  		pan.removeAll();
  		pan.add(new JLabel(new ImageIcon(img))); 
  		pan.updateUI(); 
  	}	
  	  
 	/**
 	 * Rotation happens only when the first application tab is selected and adverts are on. Each
 	 * slot with two or more images moves to its next image and wraps to 0 after the last one.
 	 * Slots with zero or one image are left unchanged.
 	 */
 	public void actionPerformed(ActionEvent e) {
 		if (e.getSource() == timer) {
 			if (App.mApp.mAppTab.getSelectedIndex()!=0) return;
 			if (!showAnnonser) return;
 			int no;	
 			for (int i=0;i<noAnnonser;i++) {
 				no=annonsImages.get(i).size();
 				if (no>1) {
 	 				if (annons_cc[i]<no-1) annons_cc[i]++;
 	 				else annons_cc[i]=0;
 	 		 		changeImage(annonsPanel[i],annonsImages.get(i).get(annons_cc[i]));
 				}
 			}
 			return;
 		}
	}

}
