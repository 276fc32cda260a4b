/*
 * A scroll pane with 16-pixel scroll steps that remembers the view it was given. It forwards
 * enter, leave, close and menuItemSelected to that view as a rasPanel, and does nothing without
 * one.
 */
package obdeRio;

import java.awt.Component;

import javax.swing.JScrollPane;

public class rasScrollPane extends JScrollPane {
	private static final long serialVersionUID = -8532682323879726072L;
	private Component mView;

	public rasScrollPane() {
		super();
		init();
	}

	public rasScrollPane(Component view) {
		super(view);
		mView = view;
		init();
	}

	public rasScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view,vsbPolicy,hsbPolicy);
		mView = view;
		init();
	}

	public rasScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy,hsbPolicy);
		init();
	}

	void init() {
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}

	public Component getView() {
		return mView;
	}

	/**
	 * The view must be a rasPanel, or the cast throws ClassCastException.
	 */
	public void enter() {
		if (mView!=null) {
			((rasPanel)mView).enter();
		}
	}

	public void leave() {
		if (mView!=null) {
			((rasPanel)mView).leave();
		}
	}

	/**
	 * The boolean returned by the panel's close() is dropped.
	 */
	public void close() {
		if (mView!=null) {
			((rasPanel)mView).close();
		}
	}

	public void menuItemSelected(String s) {
		if (mView!=null) {
			((rasPanel)mView).menuItemSelected(s);
		}
	}
}
