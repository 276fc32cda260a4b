/*
 * Modal dialog that collects a surname and first name for the id chosen through the embedded
 * PersonId component. The owning rasBokningsBok calls reset to clear the fields and show the
 * dialog. idSet stores the chosen id and enables the name fields and the Boka button. Pressing
 * Boka saves the id and both names and hides the dialog, after which getData returns them.
 */
package ismart.base;

import ismart.app.App;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.PersonId;

import obderio.Privileges;
import obderio.gui;

class BokaDialog extends JDialog  implements ActionListener {
	private static final long serialVersionUID = -7152017933933640166L;
	rasBokningsBok mPar;
	String mPriv; 
	private PersonId mPid;   //namn igenkänning
	private JLabel mEnamnTxt,mFnamnTxt;    
	private JTextField mEnamn,mFnamn;   
	private JButton mBoka;	
	private String curId=""; 
	private String[] rStr=null;;
	
	
     public BokaDialog(rasBokningsBok p) {
    	 mPar=p;
    	 init();
    } 
    
      
    private void init() {
    	makeGUI();
    	// PersonId gets select and insert rights from the same privilege, so it follows the user's
    	// rights for that area.
    	mPid.setPRIVILEGES(App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NTXUTRED),
    		 						 App.privileges.mayInsert(Privileges.PRIVILEGES.PRIV_NTXUTRED)); //all inclusive	
    	 mPid.makeActive(true); 
        setModal(true);    
 		setVisible(false);
      }
     
    /**
     * Clears the previous result before showing the dialog. Because the dialog is modal,
     * setVisible blocks until it is hidden again, so getData called afterwards returns null unless
     * Boka was pressed.
     */
    public void reset() {
       rStr=null;
       curId="";
       mPid.makeActive(true); 
       mEnamnTxt.setEnabled(true);
       mEnamn.setText("");
       mFnamn.setText("");
       setVisible(true);
    }

    /**
     * The id is stored even when it is empty. In that case the fields and the button keep their
     * current enabled state.
     */
    public void idSet (String id,boolean tableCreated) {
    	curId=id;
    	if (id.length()==0) return;
       	mEnamnTxt.setEnabled(true);
 	    mEnamn.setEditable(true);
	    mFnamnTxt.setEnabled(true);
	    mFnamn.setEditable(true);
	    mBoka.setEnabled(true);
	    mEnamn.requestFocusInWindow();
    }
    
    public String[] getData() {
    	return rStr;
    }
    protected void saveData() {
  		// The result holds the id first, then the surname and first name exactly as typed, with no
  		// check for empty text.
  		rStr=new String[]{curId,mEnamn.getText(),mFnamn.getText()};
  		setVisible(false);
    }
    
    protected void makeGUI() {
		Toolkit toolkit;
		Dimension dim;
		toolkit =  Toolkit.getDefaultToolkit ();
		dim = toolkit.getScreenSize();
		setLayout(null);
		setResizable(false);
		setVisible(false);
		int x=15,y=15;
		// The name row is placed below PersonId at x=15. Each label's width moves the x position
		// of the field after it.
		mPid=new PersonId(15,15,this,null,mPar,0);
        String text=iSmartApp.getText(21,"");
        x=15;y+=22;
        mEnamnTxt=gui.makeJLabel(text,15,y,-1,18,App.mF2,false,this,null); 
        mEnamn=gui.makeJTextField(x+=mEnamnTxt.getWidth()+5,y+1,120,18,App.mF9,false,this,null,null);
        text=iSmartApp.getText(22,"");
        x+=130;
        mFnamnTxt=gui.makeJLabel(text,x,y,-1,18,App.mF2,false,this,null); 
        mFnamn=gui.makeJTextField(x+=mFnamnTxt.getWidth()+5,y+1,100,18,App.mF9,false,this,null,null);
 
        text=getText(10);  // Boka
        x+=10;y+=25;
  		mBoka=gui.makeJButton(text,x,y,90,16,App.mF2,false,this,this,null);   
      	setSize(x+120, y+70);
		setLocation(dim.width / 2 - getWidth() / 2, dim.height / 2 - getHeight() / 2);
    }
   	public static String getText(int textId) {
		String t;
		String lang=App.langStr;
		switch (textId) {
		case 10:
			if (lang.equals("SWE")) t= "Boka";else t= "Book";
			break; 
		default:
			t = "";
			break;
		} 
		return t;	
	}
	public void actionPerformed(ActionEvent e)  {
		if (e.getSource()==mBoka) {
			saveData();
		}
	}
	
	
}
