/*
 * Shows a sliding block of MAXROWS items and hides the rest, moved one item per wheel notch; show
 * reapplies it so items added since the last show are hidden or shown too.
 */
package obdeRio;

import java.awt.Component;

import javax.swing.JPopupMenu;

/** A popup menu that shows at most MAXROWS items and scrolls the rest in with the mouse wheel. */
public class JScrollPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = -2817264930841157423L;
	static final int MAXROWS = 25;
	int first = 0;

	public JScrollPopupMenu() {
		addMouseWheelListener(e -> {
			scrollTo(first + e.getWheelRotation());
			pack();
		});
	}

	private void scrollTo(int f) {
		int n = getComponentCount();
		// With 40 items and f 30, first becomes 15 and items 15 to 39 show; with fewer than
		// MAXROWS items n - MAXROWS is negative and first stays 0.
		first = Math.max(0, Math.min(f, n - MAXROWS));
		for (int i = 0; i < n; i++)
			getComponent(i).setVisible(i >= first && i < first + MAXROWS);
	}

	@Override
	public void show(Component invoker, int x, int y) {
		scrollTo(first);
		super.show(invoker, x, y);
	}
}
