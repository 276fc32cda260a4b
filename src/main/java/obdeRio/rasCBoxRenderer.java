/*
 * Renders combo box or list entries as an opaque label using the list's font and selection
 * colours, but draws any entry whose text starts with '-' as a horizontal separator instead.
 */
package obdeRio;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class rasCBoxRenderer extends JLabel implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 7097058713249344461L;
	JSeparator sep;
	
	public rasCBoxRenderer()
	{
        setOpaque(true);
        setBorder(new EmptyBorder(1, 1, 1, 1));
        // One separator instance is returned for every dash entry.
        sep = new JSeparator(SwingConstants.HORIZONTAL);
	}
	
    @Override
    public Component getListCellRendererComponent(JList<?> list,
                                                  Object value,
                                                  int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
    	// A null value renders as empty text, and a dash entry is returned before any colours or
    	// text are set.
    	String txt = value == null ? "" : value.toString();
    	if(txt.startsWith("-")) return sep;
    	if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setFont(list.getFont());
        setText(txt);
        return this;
    }
}
