/*
 * Swing button whose constructors apply text, font and enabled state through init and can also
 * place the button in a container, with or without grid-bag constraints.
 */
package obderio.UI;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JButton;

public class Button extends JButton {

	private static final long serialVersionUID = -224174628196225540L;

	public Button() {		
	}
	
	public Button(String txt, Font font, boolean enabled) {
		init(txt,font,enabled);
	}
	public Button(String txt, Font font, boolean enabled, Container cont, GridBagConstraints c) {		
		init(txt,font,enabled);
		add(cont, c);
	}
	
	public Button(String txt, Font font, boolean enabled, Container cont) {		
		init(txt,font,enabled);
		cont.add(this);
	}
	public void init(String txt, Font font, boolean enabled) {	
		setText(txt);
		setFont(font);
		setEnabled(enabled);
	}
	
	/**
	 * This overload is more specific than the inherited add(Component, Object), so add(cont, c)
	 * resolves here and puts this button into cont.
	 */
	public void add(Container cont, GridBagConstraints c) {
		cont.add(this, c);
	}
	
}
