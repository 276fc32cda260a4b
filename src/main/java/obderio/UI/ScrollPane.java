package obderio.UI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scroll pane that forwards the panel lifecycle calls to its view.
 */
public class ScrollPane extends JScrollPane {
    private static final long serialVersionUID = -8532682323879726072L;

    /**
     * Set only by the constructors that take a view. Otherwise it stays null and the forwarding
     * methods do nothing.
     */
    private Component mView;

    public ScrollPane() {
        super();
        init();
    }

    public ScrollPane(Component view) {
        super(view);
        mView = view;
        init();
    }

    public ScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        mView = view;
        init();
    }

    public ScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
        init();
    }

    /**
	 * @param view The component to show in the scroll pane.
	 * @param transparent True to make the pane and its viewport non-opaque.
	 */
    public ScrollPane(Component view, boolean transparent) {
        super(view);
        mView = view;
        init();

        setOpaque(!transparent);
        getViewport().setOpaque(!transparent);
    }

    void init() {
        // Every pane scrolls 16 px per unit step on both bars.
        setUnitIncrement(16, 16);
    }

    /**
     * Change the scrollbars' unit increment.
     *
     * @param v Set the vertical increment.
     * @param h Set the horizontal increment.
     */
    public void setUnitIncrement(int v, int h) {
        getVerticalScrollBar().setUnitIncrement(v);
        getHorizontalScrollBar().setUnitIncrement(h);
    }

    /**
     * Scale the scrollbars.
     *
     * @param scale The scale value.
     */
    public void scaleBars(float scale) {
        JScrollBar bar = getVerticalScrollBar();
        Dimension dim = bar.getPreferredSize();
        // Only the bar thickness is scaled, truncated to int. For example, a width of 15 at scale
        // 1.5 becomes 22.
        dim.width = (int)(scale*dim.width);
        bar.setPreferredSize(dim);

        bar = getHorizontalScrollBar();
        dim = bar.getPreferredSize();
        dim.height = (int)(scale*dim.height);
        bar.setPreferredSize(dim);
    }

    /**
     * Get the panel on the scroll pane.
     *
     * @return The panel on the scroll pane.
     */
    public Component getView() {
        return(mView);
    }
	
    /**
     * Called whenever the panel is shown.
     */
    public void enter() {
        // A non-null view must be a Panel, or the cast throws ClassCastException.
        if(mView != null) ((Panel)mView).enter();
    }

    /**
     * Called whenever the panel is not shown anymore.
     */
    public void leave() {
        if(mView != null) ((Panel)mView).leave();
    }

    /**
     * Called whenever the panel is closed.
     */
    public void close() {
        if(mView != null) ((Panel)mView).close();
    }

    /**
     * Use to send a menu item selection to the panel.
     */
    public void menuItemSelected(String s) {
        if(mView != null) ((Panel)mView).menuItemSelected(s);
    }
}
