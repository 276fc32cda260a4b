/*
 * Modal dialog that shows the given strings as checkboxes, all ticked, and unticks and disables
 * the ones whose indices are passed in. Its constructor blocks until the save button disposes it.
 * Afterwards getData reports the choices as a string of J/N flags in list order.
 */
package obderio.UI;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SpringLayout;

import obderio.gui;

public class CheckboxChoiceDialog extends JDialog {
	private static final long serialVersionUID = -3668598386621626841L;

	Font curFont;
	Container contentPane;
	Panel panel;
	Button mOK;
	ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
	
	public CheckboxChoiceDialog(String txt, ArrayList<String> list, int[] disable, Font f) {
		JCheckBox box;
		String s;
		
		setTitle(txt);			
		curFont = f;
		setModal(true);
		setResizable(true);
		contentPane = getContentPane();		

		contentPane.setLayout(new SpringLayout());
		contentPane.add(panel = new Panel());
		panel.setLayout(new GridBagLayout());
				
		GridbagConstraints c=new GridbagConstraints();
		c.anchor(GridbagConstraints.LINE_START);
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.insets = new Insets(0,0,0,0);
		
		int cc=0;
		for (int i=0;i<list.size();i++) {
			s = list.get(i);
			// Each checkbox goes into its own row, cc, in column 0. GridBagLayout copies the
			// constraints when a component is added, so one constraints object can be reused with
			// a new row each time.
			panel.add(box = new JCheckBox(s), c.position(0, cc++));
			box.setFont(curFont);
			box.setSelected(true);
			boxes.add(box);			
		}	
		// A null disable array means no item is disabled.
		if(disable==null) disable = new int[] {};
		for (int i=0;i<disable.length;i++) disableItem(disable[i]);
		
		contentPane.add(mOK = new Button("save", curFont, true));
		mOK.addActionListener( (e)->{
			dispose();
		});
				
		LayoutManager loy = contentPane.getLayout();
		if (loy instanceof SpringLayout) {
			SpringLayout lo = (SpringLayout) loy;
			rSpringLayout.setConstraints(lo, panel, rSpringLayout.SIDE.LEFT, this, rSpringLayout.SIDE.LEFT, 10, this, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 10);
			rSpringLayout.setConstraints(lo, mOK, rSpringLayout.SIDE.RIGHT, panel, rSpringLayout.SIDE.RIGHT, 0, panel, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.BOTTOM, 0);
		}
		
		pack();
		// The size is set after pack, so component bounds are known. The width is the panel plus
		// 40 px, and the height reaches the save button's bottom edge plus 50 px.
		setSize(panel.getWidth()+40, mOK.getY() + mOK.getHeight() +50);
		gui.centerOnScreen(this);
		setAlwaysOnTop(true);
		setVisible(true);		
	}
	
	public void disableItem(int z) {
		if(z<boxes.size()) {
			boxes.get(z).setSelected(false);
			boxes.get(z).setEnabled(false);
		}
	}
	/**
	 * Returns one character per checkbox in list order: J if ticked, N if not. For example, three
	 * items with index 1 disabled give JNJ.
	 */
	public String getData() {
		String retur = "";
		for (int i=0;i<boxes.size();i++) {
			retur += (boxes.get(i).isSelected() ? "J" : "N");
		}
		return retur;
	}
}
