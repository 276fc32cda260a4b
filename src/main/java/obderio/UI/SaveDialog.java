package obderio.UI;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import obderio.gui;
import obderio.lang;

/**
 * Modal yes/no prompt for a save, with an optional hidden area showing the assignments.
 */
public class SaveDialog extends JDialog {

	private static final long serialVersionUID = 5331729083641000843L;
	JLabel label;
    JButton ok, cancel, show;
    JTextArea text;
    /**
     * Holds the last choice. Each prompt starts it at false, so closing the window without a
     * button gives false.
     */
    boolean b = false;

    public SaveDialog() {
        super();
        setLayout(null);
        setSize(300, 90);
        setTitle(lang.get(lang.SAVEDATA));
        setFont(gui.mF10b);
        gui.centerOnScreen(this);
        
        String s = lang.get(lang.SAVEDATA);
        int x = 10, y = 5;
        label = gui.makeJLabel(s, 10, 5, 280, 20, gui.mF10b, true, this, null);
        x = 10; y += 20;
        ok = gui.makeJButton("Spara", 10, y, 75, 18, gui.mF10, true, this, null, null);
        ok.addActionListener((ActionEvent e) -> {
                b = true; setVisible(false);
        });
        x += 77;
        cancel = gui.makeJButton("Avbryt", x, y, 75, 18, gui.mF10, true, this, null, null);
        cancel.addActionListener((ActionEvent e) -> {
                b = false; setVisible(false);
        });
        x += 77;
        show = gui.makeJButton("Visa vad", x, y, 95, 18, gui.mF10, true, this, null, null);
        show.addActionListener((ActionEvent e) -> {
                text.setVisible(true);
                setSize(300,200);
        });
        x = 10; y += 30;
        text =  gui.makeJTextArea(10, y, 265, 90, gui.mF10, false, this, true, null);
        text.setVisible(false);

        // Modal, so setVisible(true) in askSave and askSaveAllm blocks until a button hides the
        // dialog.
        setModal(true);
    }

    /**
     * Prompts the user to choose if a save should be performed or not. The details of the save is displayed in a separate text area upon request.
     *
     * @param s The SQL statement of the save.
     * @return True if the user chooses to save the information, false otherwise.
     */
    public boolean askSave(String s) {
        // Resets the size because "Visa vad" enlarges the dialog to 200 px high.
        setSize(300, 90);
        gui.centerOnScreen(this);
        text.setText(extractDetaljs(s));
        text.setCaretPosition(0);
        b = false;
        setVisible(true);
        return(b);
    }
	
    /**
     * Prompts the user to choose if a save should be performed.
     *
     * @param s A message is displayed in the dialog.
     * @return True if the user chooses to save the information, false otherwise.
     */
    public boolean askSaveAllm(String s) {
        int z = gui.findTextLength(s, gui.mF10b);
        label.setText(s); label.setSize(z+20, label.getHeight());
        setSize(z+40, 90);
        gui.centerOnScreen(this);
        show.setVisible(false);
        b = false;
        setVisible(true);
        return(b);
    }

    /**
     * Extracts the assignments between "set" and "where", one per line,
     * with spaces outside quotes removed.
     *
     * @param s A string containing SQL code.
     * @return The extracted assignments.
     */
    private String extractDetaljs(String s) {
        // Example: "update T set a='x y', b=2 where id=1" becomes "a='x y'\nb=2". The first "set"
        // and "where" anywhere in the text are used, and commas inside quotes also become line
        // breaks.
        int z = s.toLowerCase().indexOf("set");
        // The +4 assumes exactly one character follows "set".
        if(z != -1) s = s.substring(z+4);
        z = s.toLowerCase().indexOf("where");
        if(z != -1) s = s.substring(0, z);
        s = s.replace(',', '\n');

        boolean insidequote = false;

        String ps = "";
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(!insidequote && c == '\'')
                insidequote = true;
            else if(insidequote && c == '\'')
                insidequote = false;

            if(insidequote || !(c == ' '))
                ps += c;
        }
        return(ps);
    }
}
