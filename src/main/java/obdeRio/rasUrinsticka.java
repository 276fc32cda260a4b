/*
 * Builds a titled panel of seven text fields, each paired with a two-letter tag from label.
 * setData splits a string of "TAGvalue;" segments into the fields, and getData rebuilds that same
 * format from what the fields now hold, so the two round-trip. dimGUI, clearGUI and
 * getTextForPrinting walk the fields in tag order.
 */
package obdeRio;

import ismart.app.App;

import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obderio.gui;

public class rasUrinsticka extends rasPanel {
	private static final long serialVersionUID = -947426499997225554L;
	
	String mData;
	JLabel[] mLabel;
	JTextField[] mText;

	/**
	 * Tag order fixes field order: entry i is shown with caption getText(i+1). Every tag has two
	 * characters, which setData relies on when it skips start+2.
	 */
	public static String[] label={"GL","PH","KE","ER","LP","NI","AL"};
	
	public rasUrinsticka(int w, int h) {
		
		TitledBorder bord = BorderFactory.createTitledBorder("Urinsticka");
    	bord.setTitleFont(App.mF10b);
		setBorder(bord);
		setLocation(w,h);
		setLayout(null);
		
		int no=label.length, maxW=0, _x;
		FontMetrics fm=this.getFontMetrics(App.mF9);
		for (int i=1; i<no + 1 ; i++ ) {
			_x=fm.stringWidth(getText(i));
			if (_x>maxW)
				maxW=_x;
		}
		// The widest caption plus 40 pixels becomes the x position of every text field, so the
		// fields form one column to the right of the captions.
		maxW += 40;
		int y=0;
		mLabel=new JLabel[no];
		mText=new JTextField[no];
		for (int i=0; i<no; i++) {
			// y grows by 15 before each row, so the rows sit at 15, 30 and so on up to 105, and
			// the panel height becomes 105+20.
			mLabel[i]=gui.makeJLabel(getText(1+i),10,y+=15,-1,15,App.mF9,true,this,null);
			mText[i]=gui.makeJTextField(maxW,y,50,16,App.mF9,true,this,null,null);
		}
		
		setSize(maxW+mLabel[0].getWidth()+25,y+20);	
		setVisible(true);
		
	}
	
	@Override
	public void dimGUI(boolean flag) {
		
		setEnabled(!flag);
		for (int i=0; i<label.length; i++) {
			mLabel[i].setEnabled(!flag);
			mText[i].setEditable(!flag);
		}
	}
	
	@Override
	public void clearGUI() {
		for (int i=0; i<label.length; i++) 
			mText[i].setText("");
	}
	
	public void setData(String data,String tip) {
		
		mData=data;
		int start, stop;
		for (int i=0; i<label.length; i++) {
			mText[i].setText("");
			mText[i].setToolTipText(null);
			// Each tag is searched anywhere in the string, and its value runs to the next ';'. For
			// example, "PH6;AL1;" fills PH with "6" and AL with "1". A missing tag leaves its
			// field empty with no tooltip.
			start=mData.indexOf(label[i]);
			if (start == -1)
				continue;
			stop=mData.indexOf(';', start);
			if (stop > start) {
				mText[i].setText(mData.substring(start+2,stop));
				mText[i].setToolTipText(tip);
			}
		}
		
	}
	
	public String getData() {
		
		compileData();
		return mData;
	}
	
	private void compileData() {
	
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<label.length; i++) {
			String ps=mText[i].getText();
			// Only non-empty fields are written, each as tag, value and ';'. The joined string is
			// then cut to 100 characters.
			if (ps.length() > 0) {
				buf.append(label[i]+ps + ';');	
			}
		}
		
		mData=buf.toString();
		if (mData.length()>100)
			mData=mData.substring(0,100);
	}
	
	public String getTextForPrinting() {
		String ps="";
		for (int i=0; i<label.length; i++)
			ps=ps+mLabel[i].getText()+ ":"+mText[i].getText()+"   ";
		return ps;
	}
	
	public static String getText(int flag) {

    	String s, lang=App.loginData.language;

    	switch (flag) {
    	case 1:
    		s= lang.equals("SWE")? "Glukos" : "Glucose"; break;
    	case 2:
    		s= lang.equals("SWE")? "pH" : "pH"; break;
    	case 3:
    		s= lang.equals("SWE")? "Ketoner" : "Ketons?"; break;
    	case 4:
    		s= lang.equals("SWE")? "Ery" : "Ery"; break;
    	case 5:
    		s= lang.equals("SWE")? "Lpk" : "Lpk"; break;
    	case 6:
    		s= lang.equals("SWE")? "Nitrit" : "Nitrit"; break;
    	case 7:
    		s= lang.equals("SWE")? "Albumin" : "Albumin"; break;
    	case 10:
    		s= lang.equals("SWE")? "Urinsticka" : "Urinary stick"; break;
    	default:
    		s="";	
    	}
    	return s;
    	
    }

}
