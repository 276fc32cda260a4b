/*
 * Renders through DefaultListCellRenderer with isSelected and cellHasFocus forced false, then
 * re-enables the label that the superclass greys out for a disabled list.
 */
package ismart.tx;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** For the read-only result lists: rows are drawn without selection and stay readable when the list is disabled. */
public class SelectedListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -3364820169547205173L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, false, false);
		setEnabled(true);
		return this;
	}
}
