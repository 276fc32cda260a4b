package obderio.UI;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;

/**
 * Draws the combo items added with addSelectionInterval as enabled and the others greyed and
 * unselected. mode is a ListSelectionModel selection mode.
 */
public class ComboBoxRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 8290417156601953744L;
	private DefaultListSelectionModel enabled = new DefaultListSelectionModel();

	public ComboBoxRenderer(int mode) {
		enabled.setSelectionMode(mode);
	}

	public void addSelectionInterval(int i0, int i1) {
		enabled.addSelectionInterval(i0, i1);
	}

	public boolean isItemEnabled(int i) {
		return enabled.isSelectedIndex(i);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// index -1 is the combo's own field, which shows the chosen item.
		boolean b = index < 0 || isItemEnabled(index);
		super.getListCellRendererComponent(list, value, index, isSelected && b, cellHasFocus);
		setEnabled(b);
		return this;
	}
}
