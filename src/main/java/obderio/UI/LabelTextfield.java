/*
 * A right-aligned row holding a label and a grey-bordered text field, with helpers to enable,
 * restyle, space and read the field. Reading can pass the text through db.adjustMacString before
 * cutting it to a maximum length.
 */
package obderio.UI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import obderio.db;

public class LabelTextfield extends Panel
{
	private static final long serialVersionUID = 3334293850530592549L;
		public Label label;
		public TextField text;
	
		public LabelTextfield(String labelstr, Font f){
			init(labelstr,f);
		}
		
		public LabelTextfield(String labelstr, Font f, Dimension dim){
			init(labelstr,f);
			// The size is set after init because the text field only exists once init has run.
			text.setPreferredSize(dim);
		}
	
		void init(String s, Font f){
			setOpaque(false);
			FlowLayout lo = new FlowLayout();
			lo.setAlignment(FlowLayout.TRAILING);
			setLayout(lo);
			this.add(label=new Label(s,f,false));
			this.add(text=new TextField(f,false,false,this,false));
			text.setBorder(Color.gray,1);
		}
		
		public void doEnable(boolean enable, boolean editable){
			label.setEnabled(enable);
			text.setEnabled(enable);
			text.setEditable(editable);
			// Disabling also clears the field, so stale input is not kept while it is greyed out.
			if(!enable) 
				text.setText("");
			if(editable)
				text.requestFocusInWindow();
		}
		
		public void setFont(Font labelFont, Font textFont){
			if(labelFont!=null)
				label.setFont(labelFont);
			if(textFont!=null)
				text.setFont(textFont);
			text.adjustW();
		}

		public void setGap(int x, int y){
			FlowLayout lo = ((FlowLayout)this.getLayout());
			// -1 for either gap leaves that gap unchanged.
			if(x!=-1) lo.setHgap(x);
			if(y!=-1) lo.setVgap(y);
		}
		
		/**
		 * get truncated text field
		 * @param max	maximum length
		 * @param adjMac	adjust the text with db.adjustMacString first
		 * @return the text, cut to at most max characters
		 */
		public String getTruncatedText(int max, boolean adjMac)
		{
			String s = text.getText();
			if(adjMac)
				s = db.adjustMacString(s);
			// Truncation comes after the adjustment, so the limit applies to the adjusted text;
			// with max 5, "abcdefg" becomes "abcde".
			if(s.length()>max)
				s = s.substring(0, max);
			return s;
		}
}
