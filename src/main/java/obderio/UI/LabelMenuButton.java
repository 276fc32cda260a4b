/*
 * A panel pairing a label with a small icon button that opens a popup menu just below itself.
 * Items added directly or into submenus all report a selection to the single ActionListener given
 * at construction, with the item's position as the event id and its text as the command. Submenus
 * made by addSubMenu are kept in a list, so items can later be added to them by index, and that
 * index comes back as the event's modifiers.
 */
package obderio.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * label
 * button (as pull down menu)
 *
 */
public class LabelMenuButton extends Panel
{
	private static final long serialVersionUID = -3715408147442983625L;
	ActionListener actionListener;
	public Label label;	// label 
	public Button but;	// button
	public JPopupMenu menu; // pull down menu
	
	/**
	 * Submenus in the order addSubMenu created them; the position here is the idx that
	 * addSubMenuItem(String, int, Font) expects.
	 */
	ArrayList<JMenu> subMenus = new ArrayList<>();
	
	public LabelMenuButton(String labelstr, Font f, ImageIcon icon, ActionListener action)
	{
		actionListener = action;
		setOpaque(false);
		FlowLayout lo = new FlowLayout();
		lo.setAlignment(FlowLayout.TRAILING);
		setLayout(lo);
		label = new Label(labelstr,f,false,this);
		menu = new JPopupMenu();
		
		but = new Button();
		but.setIcon(icon);
		but.setPreferredSize(new Dimension(20,20));
		add(but);
		but.addActionListener((e)->{
			Component comp = (Component)e.getSource();
			Point p = comp.getLocationOnScreen();

			// show needs an invoker-relative position, so the popup is shown at the panel origin
			// and then moved to the button's bottom-left corner in screen coordinates. For
			// example, a 20 pixel high button at screen (400,300) puts the popup at (400,320).
			menu.show(this, 0,0);
			menu.setLocation(p.x, p.y+but.getHeight());
		});	
	}
	
	public JMenuItem addMenuItem(String s, Font f){
		JMenuItem item = new JMenuItem(s);
		item.setFont(f);
		menu.add(item);
		item.addActionListener((e)->{
			Object o = e.getSource();
			if(o instanceof JMenuItem){
				JMenuItem cItem = (JMenuItem)o;
				// The index counts every popup component, submenus included, so an item added
				// after one submenu and one item gets 2.
				int selidx = menu.getComponentIndex(cItem);
				actionListener.actionPerformed(new ActionEvent(this, selidx, cItem.getText()));
			}
		});
		return item;
	}
	
	public void removeAllMenuItems(){
		menu.removeAll();
	}

	/*
	 * Store a submenu
	 */
	public JMenu addSubMenu(String s, Font f){
		JMenu submenu = new JMenu(s);
		submenu.setFont(f);
		menu.add(submenu);
		subMenus.add(submenu);
		return submenu;
	}
	
	/*
	 * Add a MenuItem to a Submenu identifiably by its index 
	 */
	public void addSubMenuItem(String s, int idx, Font f){
		JMenu m = subMenus.get(idx);
		JMenuItem item = new JMenuItem(s);
		item.setFont(f);
		m.add(item);
		item.addActionListener((e)->{
			Object o = e.getSource();
			if(o instanceof JMenuItem){
				JMenuItem cItem = (JMenuItem)o;
				// An item inside a JMenu is held by that menu's popup, so the parent cast gives
				// the submenu's own item list.
				JPopupMenu popupMenu = (JPopupMenu) cItem.getParent();
				int selidx = popupMenu.getComponentIndex(cItem);
				// The submenu's list index is passed as modifiers so the listener can tell which
				// submenu an item belongs to; the event id is the item's position inside that
				// submenu.
				actionListener.actionPerformed(new ActionEvent(this, selidx, cItem.getText(),idx));
			}
		});
	}

	/*
	 * add a JMenuItem to an already instantiated JMenu
	 */
	public void addSubMenuItem(String s, JMenu m, Font f){
		JMenuItem item = new JMenuItem(s);
		item.setFont(f);
		m.add(item);
		item.addActionListener((e)->{
			Object o = e.getSource();
			if(o instanceof JMenuItem){
				JMenuItem cItem = (JMenuItem)o;
				JPopupMenu popupMenu = (JPopupMenu) cItem.getParent();
				int selidx = popupMenu.getComponentIndex(cItem);
				// The source is the submenu itself and modifiers are always 0, so listeners must
				// tell these menus apart by source.
				actionListener.actionPerformed(new ActionEvent(m, selidx, cItem.getText(),0));
			}
		});
	}

	/*
	 * return the index of a subMenu
	 */
	 int findSubMenuIndex(JMenu menu) {
		// Menus are matched by identity; -1 means the menu was not created through addSubMenu.
		for(int i=0;i<subMenus.size();i++){
			if(subMenus.get(i) == menu)
				return i;
		}
		return -1;
	 }
	 
	 int findMenuComponentIndex(JMenuItem item){
		 item.getParent();
		 
		 return -1;
	 }
	 
	public void doEnable(boolean b){
		label.setEnabled(b);
		but.setEnabled(b);
	}
	

	/*
	 * set font for label/button
	 */
	public void setFont(Font labelFont, Font butFont){
		// A null font leaves that component's font as it is.
		if(labelFont!=null)
			label.setFont(labelFont);
		if(butFont!=null)
			but.setFont(butFont);
		// Only top-level popup entries get the new font; a submenu's header changes, but not the
		// items inside it.
		for(int i=0;i<menu.getComponentCount();i++){
			Component c = menu.getComponent(i);
			if(c instanceof JMenuItem)
				((JMenuItem)c).setFont(butFont);
		}
	}

	public void enableMenuItem(int idx, boolean b){
		int tot = menu.getComponentCount();
		// idx uses the same numbering as the event id from addMenuItem; values at or past the
		// component count are ignored.
		if(idx<tot){
			JMenuItem item = (JMenuItem) menu.getComponent(idx);
			if(item != null){
				item.setEnabled(b);
			}
		}
	}

}
