/*
 * Builds a row of input widgets, each added through one shared GridBag constraints object at the
 * next pos value. Every add method disables the whole panel, so callers enable it with
 * doEnable(true). That call also reports the current radio selection and every menu to the
 * VarUIListener under mName. Radio clicks and combo selections are forwarded to the same listener,
 * while check boxes and text fields register no listener here.
 */
package obderio.UI;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import obderio.interfaces.VarUIListener;

/**
 * Will display a variable number of strings of different types.
 * Radiobutton will get mutual exclusion grouping.
 */
public class varUI extends Panel implements ActionListener, ItemListener {
  private static final long serialVersionUID = -1232631448534872997L;
  private VarUIListener uiListener = null;
  public String mName = "";
  public Label label; // only one allowed
  public ArrayList<ButtonGroup> butgrps = new ArrayList<ButtonGroup>();
  public ArrayList<JRadioButton> radios = new ArrayList<JRadioButton>();
  public ArrayList<LabelTextfield> texts = new ArrayList<LabelTextfield>();
  public ArrayList<LabelCombobox> menus = new ArrayList<LabelCombobox>();
  public ArrayList<JCheckBox> checks = new ArrayList<JCheckBox>();
  /**
   * Next position handed to each added component; it is only ever incremented, so widgets appear
   * in the order the add methods are called.
   */
  int pos = 0;
  GridbagConstraints c;

  ArrayList<String> instructions = new ArrayList<String>();
  ArrayList<Object> dimmer = new ArrayList<Object>();
  ArrayList<int[]> dimItems = new ArrayList<int[]>();

  // *************************************************
  // constructor
  // *************************************************

  public varUI(final Font f) {
    // With no listener, mName stays empty and uiListener null, so this panel reports no changes.
    setFonts(f);
    init();
  }

  public varUI(final Font f, final String name, final VarUIListener list) {
    mName = name;
    uiListener = list;
    setFonts(f);
    init();
  }

  public void init() {
    this.setOpaque(false);
    this.setLayout(new GridBagLayout());
    c = new GridbagConstraints();
    c.anchor(GridBagConstraints.LINE_START);
  }

  //************************************************
  // methods
  //************************************************

  public void addLabel(final String s) {
    if (s == null) return;
    add(label = new Label(s, curFont, false), c.position(pos++, 0));
    doEnable(false);
  }

  public void addRadios(final String[] s) {
    if (s == null) return;
    // Each call gets its own ButtonGroup, so only radios from the same call exclude one another.
    final ButtonGroup grp = new ButtonGroup();
    butgrps.add(grp);
    for (int i = 0; i < s.length; i++) {
      final JRadioButton radio;
      add(radio = new JRadioButton(s[i], false), c.position(pos++, 0));
      radio.setOpaque(false);
      radio.setFont(curFont);
      radio.addActionListener(this);
      grp.add(radio);
      radios.add(radio);
    }
    doEnable(false);
  }

  public void addTextfields(final String[] s) {
    if (s == null) return;
    // Insets are set once on the shared constraints object c before its fields are added.
    c.insets(new Insets(2, 5, 2, 2));
    for (int i = 0; i < s.length; i++) {
      final LabelTextfield text;
      add(text = new LabelTextfield(s[i], curFont), c.position(pos++, 0));
      text.setFont(curFont);
      texts.add(text);
    }
    doEnable(false);
  }

  public void addMenus(final String[] s) {
    if (s == null) return;
    c.insets(new Insets(2, 5, 2, 2));
    for (int i = 0; i < s.length; i++) {
      final LabelCombobox box;
      add(box = new LabelCombobox(s[i], curFont), c.position(pos++, 0));
      box.box.setFont(curFont);
      box.box.setBorder(BorderFactory.createEtchedBorder());
      // The combo box itself, not the LabelCombobox wrapper, is what uiListener later receives as
      // the source.
      box.box.addItemListener(this);
      menus.add(box);
    }
    doEnable(false);
  }

  public void addCheckboxes(final String[] s) {
    if (s == null) return;
    c.insets(new Insets(2, 5, 2, 2));
    for (int i = 0; i < s.length; i++) {
      final JCheckBox check;
      add(check = new JCheckBox(s[i]), c.position(pos++, 0));
      check.setOpaque(false);
      check.setFont(curFont);
      checks.add(check);
    }
    doEnable(false);
  }

  /**
   * Sets the enabled state of the panel and every collected widget. When enabling with a listener
   * present, it sends each selected radio and each menu's combo box to onUIChange, so the listener
   * learns the values current at that moment.
   */
  public void doEnable(final boolean b) {
    setEnabled(b);
    if (label != null) label.setEnabled(b);
    for (int i = 0; i < radios.size(); i++) radios.get(i).setEnabled(b);
    for (int i = 0; i < texts.size(); i++) texts.get(i).doEnable(b, b);
    for (int i = 0; i < menus.size(); i++) menus.get(i).doEnable(b);
    for (int i = 0; i < checks.size(); i++) checks.get(i).setEnabled(b);
    if (b && uiListener != null) {
      for (int i = 0; i < radios.size(); i++)		// inform new (enabled) items
        if (radios.get(i).isSelected()) uiListener.onUIChange(radios.get(i), mName);
      for (int i = 0; i < menus.size(); i++) uiListener.onUIChange(menus.get(i).box, mName);
    }
  }

  public void setFonts(final Font f) {
    curFont = f;
  }

  /**
   * An idx at or beyond the number of menus is ignored, and items are appended after any entries
   * that combo box already holds.
   */
  public void addMenuItems(final int idx, final String[] items) {
    if (menus.size() <= idx) return;
    for (int i = 0; i < items.length; i++) menus.get(idx).box.addItem(items[i]);
  }

  // *************************************************
  // listeners
  // *************************************************

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Runs the inherited Panel handling first, then reports the source, which within this class
    // can only be a radio since only radios register this listener here.
    super.actionPerformed(e);		// radio buttons
    if (uiListener != null) uiListener.onUIChange(e.getSource(), mName);
  }

  @Override
  public void itemStateChanged(final ItemEvent e) {
    // A combo box fires DESELECTED for the old item and SELECTED for the new one, so forwarding
    // only SELECTED reports each change once.
    if (e.getStateChange() == ItemEvent.SELECTED)
      if (uiListener != null) uiListener.onUIChange(e.getSource(), mName);
  }
}
