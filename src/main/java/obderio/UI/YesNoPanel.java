/*
 * Labelled pair of yes/no radio buttons held in one ButtonGroup, so at most one is selected.
 * Clicks go to clicked, which passes the button and "ON" or "OFF" to the optional listener.
 * showData and set select a button from a stored code ("Y", "J" or "N"), and getChoice and
 * getChoiceStr read the selection back.
 */
package obderio.UI;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import obderio.R_string;
import obderio.interfaces.VarUIListener;

public class YesNoPanel extends Panel{
  private static final long serialVersionUID = 3891061724004247181L;
  Label label;
  JRadioButton butYes;
  JRadioButton butNo;
  ButtonGroup butgrp;
  public Font curFont;     //current font
  private VarUIListener eventListener=null;
  /** label, font, enabled, event listener 
   */
  public YesNoPanel(String s, Font f, boolean enable, VarUIListener list){
    curFont=f;
    eventListener=list;
    setLayout(new FlowLayout(FlowLayout.LEADING));
    add(label=new Label(s,curFont,true));
    add(butYes=new JRadioButton("yes"));
    butYes.addActionListener(e -> {clicked(butYes);});
    butYes.setFont(curFont);
    add(butNo=new JRadioButton("no"));
    butNo.addActionListener(e -> {clicked(butNo);});
    butNo.setFont(curFont);
    butgrp=new ButtonGroup();
    butgrp.add(butYes);
    butgrp.add(butNo);
    doEnable(enable);
    setOpaque(false);
  }
  @Override
  public void setFont(Font f){
    // Returns early for calls made before the constructor has created label, and also ignores null
    // fonts.
    if ((f==null)||(label==null)) return;
    curFont=f;
    label.setFont(f);
    butYes.setFont(f);
    butNo.setFont(f);
  }
  @Override
  public void setOpaque(boolean b){
    super.setOpaque(b);
    // Guard for calls made before the buttons exist; once they do, they follow the panel's
    // opacity.
    if (butYes==null) return;
    butYes.setOpaque(b);
    butNo.setOpaque(b);
  }
  public void setText(String yTxt, String nTxt){
    butYes.setText(yTxt);
    butNo.setText(nTxt);
  }
  /** set button text to lang 
   */
  public void setText(R_string rstr){
    // The texts come from the language table and are lowercased to match the default "yes"/"no".
    butYes.setText(rstr.get("yes").toLowerCase());
    butNo.setText(rstr.get("no").toLowerCase());
  }
  public void setLocationSize(int x, int y, int w, int h){
    setLocation(x,y);
    setSize(w,h);
  }
  public void doEnable(boolean b){
    label.setEnabled(b);
    butYes.setEnabled(b);
    butNo.setEnabled(b);
  }
  /** return 'Y' or 'N' or ' ' 
   */
  public char getChoice(){
    if (butYes.isSelected()) return 'Y';
    if (butNo.isSelected()) return 'N';
    return ' ';
  }
  public String getChoiceStr(){
    if (butYes.isSelected()) return "Y";
    if (butNo.isSelected()) return "N";
    return "";
  }
  public void showData(String data){
    // Clearing first means any code other than "Y", "J" or "N" leaves nothing selected. "J" also
    // counts as yes.
    butgrp.clearSelection();
    if ((data.equals("Y"))||(data.equals("J")))         butYes.setSelected(true);
    else if (data.equals("N"))          butNo.setSelected(true);
  }
  public void clicked(JRadioButton gui){
    if (eventListener==null) return;
    String s="";
    // Reports the clicked button's selection state after the click.
    s=(gui.isSelected())?"ON":"OFF";
    eventListener.onUIChange(gui, s);
  }
  public void clear(){butgrp.clearSelection(); }
  public void set(String s){
    // Unlike showData, it accepts null and treats null or empty as clearing the selection.
    if ((s==null)||(s.length()==0)) butgrp.clearSelection();
    else if ((s.equals("Y"))||(s.equals("J")))      butYes.setSelected(true);
    else if (s.equals("N"))                         butNo.setSelected(true);
    else                                            butgrp.clearSelection();
  }
}
