/*
 * Modal dialog for choosing a destination unit and a cause from code lists 501 and 500. The two
 * editable combos build the text "destination [cause]" in a read-only area. The constructor fills
 * the combos, splits any earlier text back into its two parts, and then blocks in setVisible(true)
 * until OK or Cancel closes the dialog. After that, getData returns the text, or "CLOSE" if the
 * choice was cancelled.
 */
package ismart.coord;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;

import java.awt.Dialog;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obderio.gui;
import obderio.lang;

public class ExportInput extends JDialog implements ItemListener {
  private static final long serialVersionUID = 3344273915148031798L;
  JPanel              txtPanel;
  private JTextArea   mText;
  private JComboBox<String> mTxunits;
  private JComboBox<String> mOrsak;
  private JButton     mOK;
  private JButton     mClose;
  private String      textStr;

  boolean confirm = false;
  boolean _init  = false; // Förhindra att olika events nås vid fönsterskapande

  /**
   * Konstruktor
   * @param oldstr - tidigare val på formen "destination [orsak]"
   */
  public ExportInput(String oldstr) {
    setLayout(null);
    setTitle(getText(1));
    setSize(300, 110);
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setResizable(false);
    ArrayList<String> txunits = CodeSystemPanel.getTextList(501, -1, false);
    ArrayList<String> causes = CodeSystemPanel.getTextList(500, -1, false);
    // This dialog is passed in as the item listener, so every change in either combo reaches
    // itemStateChanged.
    mTxunits = gui.makeJComboBox(2, 0, 110, 18, App.mF9,
        true, true, this, this, null);
    mTxunits.setMaximumRowCount(30);
    mTxunits.addItem("");
    for (int i = 0; i < txunits.size(); i++) {
      mTxunits.addItem(txunits.get(i));
    }
    mOrsak = gui.makeJComboBox(114, 0, 170, 18, App.mF9,
        true, true, this, this, null);
    mOrsak.setMaximumRowCount(30);
    mOrsak.addItem("");
    for (int i = 0; i < causes.size(); i++) {
      mOrsak.addItem(causes.get(i));
    }
    mText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, true, this,
        false, null);
    mText.setLineWrap(true);
    mText.setWrapStyleWord(true);
    JScrollPane sc1 = new JScrollPane(mText);
    sc1.setEnabled(true);
    txtPanel = gui.makeJPanel(2, 20, getWidth()-20, getHeight()-70, null, this, 'B');
    txtPanel.add(sc1);
    mText.setText(textStr);
    mText.setEditable(false);

    mOK = gui.makeJButton("OK", 0, 0, 96, 18, App.mF9, true, this, null, null);
    mOK.addActionListener(e -> { confirm = true; setVisible(false); });

    mClose = gui.makeJButton( lang.get( lang.CANCEL ), 0, 0, 96, 18, App.mF9, true, this, null, null);
    mClose.addActionListener(e -> setVisible(false) );
    
    updateGUI( );
    gui.centerOnScreen(this);
    setAlwaysOnTop(true);

    addComponentListener(new ComponentListener() {
      public void componentResized(ComponentEvent e) { updateGUI( ); }
      public void componentMoved(ComponentEvent e) {}
      public void componentShown(ComponentEvent e) {}
      public void componentHidden(ComponentEvent e) {}
    });
    
    // Set before the earlier choice is restored, so those selections fire itemStateChanged and
    // rebuild the text area.
    _init = true;
    // Slutställ
    if (oldstr.length()>0) {
      int z;
      String s1;
      // For "Oslo [Retransplant]", '[' is at 5, so the unit is "Oslo" and the cause is
      // "Retransplant" once the text after the last ']' is cut off. With no '[' the whole trimmed
      // string is the unit.
      z = oldstr.indexOf('[');
      s1 = (z>0)?oldstr.substring(0,z).trim():oldstr.trim();
      mTxunits.setSelectedItem(s1);
      if(z!=-1) {
        s1 = oldstr.substring(z+1);
        z = s1.lastIndexOf(']');
        if(z!=-1)
          s1 = s1.substring(0,z);
        mOrsak.setSelectedItem(s1);
      }
    }
    // Because the dialog is application-modal, this call returns only after the dialog is hidden.
    setVisible(true);
  }

  public void updateGUI( ) {
    // Sizes follow from the cause combo's right edge. With x 114 and width 170, w is 304 and the
    // text panel is 284 wide, ending at 286. OK is placed at x 89 and Cancel at x 189, both at y
    // 40, and the dialog becomes 304 × 102.
    int w = mOrsak.getX( )+mOrsak.getWidth( )+20;
    txtPanel.setSize(w-20,20);
    int x = txtPanel.getX()+txtPanel.getWidth();
    int y = txtPanel.getY()+txtPanel.getHeight();
    mOK.setLocation(x-197,y);
    mClose.setLocation(x-97,y);
    setSize(w, mClose.getY()+mClose.getHeight()+44);
  }

  /**
   * Hämta angiven str
   * @return String
   */
  public String getData() {
    // Only OK sets confirm. Cancel or closing the window returns the marker "CLOSE", so callers
    // can tell a cancelled choice from an empty one.
    if (confirm) {
      String s = mText.getText();
      if (s.equals("[]"))
        s="";
      return s;
    }
    else
      return ("CLOSE");
  }

  protected String getText(int z) {
    switch (z) {
      case 1:
        if (App.langStr.equals("SWE"))
          return ("Välj eller ange destination och orsak");
        else
          return ("Choose or type destination and cause");
      default:
        return ("");
    }
  }
  
  public void itemStateChanged(ItemEvent e) {
    if (!_init)
      return;
    // Builds the same "destination [cause]" form that the constructor parses.
    if(e.getSource()==mTxunits || e.getSource()==mOrsak)
      mText.setText(
          (String)mTxunits.getSelectedItem() +
          " [" + (String)mOrsak.getSelectedItem()+"]"
          );
  }

}
