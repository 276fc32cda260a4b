/*
 * Swing combo box configured by init with a font and the enabled and editable flags, optionally
 * placed in a container. It can also detach all of its item listeners and re-attach them later.
 */
package obderio.UI;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class ComboBox extends JComboBox<Object> {
	
	private static final long serialVersionUID = 5411983313633749882L;
	
	ItemListener[] itemListeners = null;
	
	public ComboBox() {		
	}
	public ComboBox(Font font, boolean enabled, boolean editable) {
		init(font, enabled, editable);
	}
	
	public ComboBox(Font font, boolean enabled, boolean editable, Container cont) {		
		init(font, enabled, editable);
		cont.add(this);
	}
	public ComboBox(Font font, boolean enabled, boolean editable, Container cont, GridBagConstraints c) {		
		init(font, enabled, editable);
		add(cont, c);
	}
	public void init(Font font, boolean enabled, boolean editable) {
		setFont(font);
		setEnabled(enabled);
		setEditable(editable);
	}
	
	public void add(Container cont, GridBagConstraints c) {
		cont.add(this, c);
	}
	/**
	 * The current listeners are saved in itemListeners. Because that field starts out null,
	 * restoreItemListeners works only after this method has been called.
	 */
	public void removeItemListeners() {
		itemListeners = getItemListeners();
		for (int i=0;i<itemListeners.length;i++) removeItemListener(itemListeners[i]);
	}
	/**
	 * Re-adds the listeners saved by the last removeItemListeners call. Calling this twice without
	 * a removal in between registers each listener twice.
	 */
	public void restoreItemListeners() {
		for (int i=0;i<itemListeners.length;i++) addItemListener(itemListeners[i]);
	}
}
