/*
 * One row of an HLA entry form, made of a label plus either one or two combo boxes of allowed
 * locus values, or two free text fields. Each constructor places its widgets in the given Panel at
 * columns pos to pos+2 of the given row. Each combo box reports its changes to the owning
 * nHLADialog with box number 1 or 2. showData, hasChanged and lock read box1 and box2, which only
 * the combo constructor sets.
 */
package ismart.tx;

import ismart.app.App;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;

import obderio.UI.ComboBox;
import obderio.UI.GridbagConstraints;
import obderio.UI.Label;
import obderio.UI.Panel;
import obderio.UI.TextField;

class HLAlocus extends Component {
	private static final long serialVersionUID = 4171475187175534124L;
	nHLADialog par;
    public Label label;
    public ComboBox box1,box2;
    public TextField text1,text2; 
	
    HLAlocus(String t,String d,Panel p,int w,GridbagConstraints c,int row, int pos,Font f, nHLADialog _par) {
    	par=_par;
    	p.add(label=new Label(t,f,true),c.insets(new Insets(0,10,0,0)).position(pos,row));
    	p.add(box1=new ComboBox(f,true,!App.isYaswaLogin),c.insets(new Insets(0,4,0,0)).position(pos+1,row));
    	// Passing this row and the number 1 lets the dialog tell which row and which box fired.
    	box1.addActionListener(e -> par.boxChanged(this, 1));
    	// A d that begins with "LIST:" carries its own space-separated values. substring(6) skips
    	// the five-character prefix and one more character, so "LIST: A B" gives {"A","B"}. Any
    	// other d is passed to yaswa_getLocusArray.
    	if (d.startsWith("LIST:"))
    		adjBox(box1,d.substring(6).split(" ",-1),w);
    	else
    		adjBox(box1,d,w);
    	// The second box is only created when d is non-empty, so an empty d leaves box2 null.
    	if (d.length()>0) {
    		p.add(box2=new ComboBox(f,true,!App.isYaswaLogin),c.insets(new Insets(0,2,0,0)).position(pos+2,row));
    		box2.addActionListener(e -> par.boxChanged(this, 2));
    		if (d.startsWith("LIST:"))
    			adjBox(box2,d.substring(6).split(" ",-1),w);
    		else
    			adjBox(box2,d,w);
    	}
    }
    
    HLAlocus(String t,Panel p,int w,GridbagConstraints c,int row, int pos,Font f) {
     	p.add(label=new Label(t,f,true),c.insets(new Insets(0,10,0,0)).position(pos,row));
    	text1=new TextField(f,true,false,p,c.insets(new Insets(0,4,0,0)).position(pos+1,row));
    	text1.setSize(new Dimension(w,22));
    	text2=new TextField(f,true,false,p,c.insets(new Insets(0,2,0,0)).position(pos+2,row));
    	text2.setSize(new Dimension(w,22));
    }
    
    
    void adjBox(ComboBox box,String label,int w) { 
    	// A width of -1 selects the default of 72 pixels.
    	if (w==-1)
    		w=72;
    	box.setPreferredSize(new Dimension(w,22));
    	box.setMaximumRowCount(35);
    	addList(box,label);
    }
    
    /**
     * A null string or a null locus list leaves the box unchanged. Otherwise the box is cleared
     * and refilled with a leading empty entry, followed by each trimmed, non-blank value.
     */
    public void addList(ComboBox box,String s) {
     	if (s==null)
    		return;
    	ArrayList<String> list=nHLADialog.yaswa_getLocusArray(s); 
   	    if (list==null) return;
    	box.removeAllItems();
    	box.addItem("");
    	for (int i=0;i<list.size();i++) {
    		String ps=list.get(i).trim();
    		if (ps.length()>0)
    			box.addItem(ps);
    	}    	
    }
    
    void adjBox(ComboBox box, String []list, int w) { 
    	if (box==null)
    		return;
    	if (w==-1)
    		w=72;
    	box.setPreferredSize(new Dimension(w,22));
    	box.setMaximumRowCount(35);
    	addList(box,list);
    }

    
    public void addList(ComboBox box,String [] list) {
    	if (list==null)
    		return;
    	box.removeAllItems();
    	box.addItem("");
    	for (int i=0;i<list.length;i++) {
    		String ps=list[i].trim();
    		if (ps.length()>0)
    			box.addItem(ps);
    	}
    }
    
	void showData(String[] data) {
		// A missing entry in data selects the empty item that addList puts first.
		box1.setSelectedItem((data.length>0)?data[0]:"");
		box2.setSelectedItem((data.length>1)?data[1]:"");
	}
 	
	/**
	 * Null old data counts as changed. Only the positions present in oldData are compared, so a
	 * one-element array ignores box2.
	 */
	boolean hasChanged(String[] oldData) {
		if (oldData==null)
			return true;
		if (oldData.length>0 && !((String)box1.getSelectedItem()).equals(oldData[0]))
			return true;
		if (oldData.length>1 && !((String)box2.getSelectedItem()).equals(oldData[1]))
			return true;
		return false;
	}

	boolean hasChanged(String oldData) {
		if (oldData==null)
			return true;
		if (!((String)box1.getSelectedItem()).equals(oldData))
			return true;
		return false;
	}

	/**
	 * Locking only turns off text editing in the boxes. box2 is checked for null because rows
	 * built from an empty d have none.
	 */
	void lock(boolean lock) {
		box1.setEditable(!lock);
		if (box2!=null)
			box2.setEditable(!lock);	
	}

    public void setFonts(Font f) {
    	label.setFont(f);
    	if (box1!=null)
    		box1.setFont(f);
    	if (box2!=null)
    		box2.setFont(f);
    	if (text1!=null)
    		text1.setFont(f);
    	if (text2!=null)
    		text2.setFont(f);
    }
			
}
