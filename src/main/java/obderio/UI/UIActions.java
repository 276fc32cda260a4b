package obderio.UI;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Tells the listeners of a tab pane what happened to it. */
public class UIActions {

	public enum ACTION { TABCHANGED }

	public UIActions(JTabbedPane tab, ACTION action, Object par) {
		if (action == ACTION.TABCHANGED)
			for (ChangeListener l : tab.getChangeListeners())
				l.stateChanged(new ChangeEvent(tab));
	}
}
