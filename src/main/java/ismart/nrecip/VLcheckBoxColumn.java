/*
 * Provides one checkbox column cell that serves both as the renderer (this component, recoloured
 * for each row) and as the editor (the separate delegate checkbox). A click on the delegate flips
 * the value in the table and asks the parent NTxVantelista to save it through updateLastSerum. If
 * that call returns false, the old value is put back. Tooltips on both checkboxes come from
 * makeToolTipText, which reads the parent's data descriptor. par must be an NTxVantelista, because
 * both rendering and clicking cast it.
 */
package ismart.nrecip;

import ismart.app.App;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import obdeRio.rasDataDescriptor;

import obderio.Roles;

/** Checkbox renderer and editor for the last-serum column */
class VLcheckBoxColumn extends JCheckBox implements TableCellRenderer, TableCellEditor {
  private static final long serialVersionUID = 3204385903778492216L;
  /**
   * Table this column belongs to; the click handler reads its editing row and column and writes
   * values back through it.
   */
  public JTable mTable;
  /**
   * Parent passed in at construction; it is cast to NTxVantelista for updateLastSerum and
   * mDataDesc.
   */
  protected Object par = null;

  /** This checkbox defines behaviour when clicked */
  protected JCheckBox delegate = new JCheckBox();

  // init constructor
  public VLcheckBoxColumn(JTable table, Object par) {
    init(table, par);
  }

  /** From constructor: add parameters and listener */
  public void init(JTable table, Object par) {
    mTable = table;
    this.par = par;
    setHorizontalAlignment(JLabel.CENTER);
    delegate.setHorizontalAlignment(JLabel.CENTER);
    delegate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The editing row and column are converted to model indices; a row of -1 means nothing is
        // being edited, and the handler stops there.
        int row = mTable.convertRowIndexToModel(mTable.getEditingRow());
        int col = mTable.convertColumnIndexToModel(mTable.getEditingColumn());
        if (row == -1) return;

        stopCellEditing();

        Object mVal = mTable.getModel().getValueAt(row, col);
        // Only model column 1 is handled, and a null cell is left untouched.
        if (mVal == null || col != 1) return;

        boolean checked = ((Boolean) mTable.getValueAt(row, col)).booleanValue();
        // temporarely set the new value
        mTable.setValueAt(!checked, row,
            col);
        // The new value is shown at once and reverted below if the parent reports that the save
        // failed.
        delegate.setSelected(!checked);

        // try to update current serum
        if (!((NTxVantelista) VLcheckBoxColumn.this.par).updateLastSerum(!checked, row)) {
          // updateSerum did not update DB and table
          // revert to old state
          mTable.setValueAt(checked, row,
              col);
          delegate.setSelected(checked);
        }
        // The tooltip is rebuilt after the save attempt, so it reflects the sender and time as
        // they are now.
        String tooltiptxt = makeToolTipText(((NTxVantelista) VLcheckBoxColumn.this.par).mDataDesc,
            row);
        delegate.setToolTipText(tooltiptxt);

      }
    });
  }

  /**
   * 
   * IMPLEMENTS TableCellRenderer
   **/
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Selected rows take the table's selection colours so the checkbox blends with the row
    // highlight.
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      super.setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }

    // set the checkbox state
    setSelected((value != null && ((Boolean) value).booleanValue()));

    // add tooltip text that tells which user last sent reminder
    String tooltiptxt = makeToolTipText(((NTxVantelista) par).mDataDesc, row);
    setToolTipText(tooltiptxt);

    return this;
  }

  /**
   * Returns null, meaning no tooltip, unless the sndRemind field for the row equals "J"; otherwise
   * it returns the user, two spaces and the time, with the time cut to its first 19 characters,
   * e.g. a 23-character value keeps 19.
   */
  String makeToolTipText(rasDataDescriptor ddesc, int row) {
    // makes tooltip text where sendtime and username are showed
    String isSent = ddesc.findData("sndRemind", row);
    if (!isSent.equals("J")) return null;
    String time = ddesc.findData("sndRtime", row);
    if (time.length() > 19) time = time.substring(0, 19);
    String user = ddesc.findData("sndRanv", row);
    return user + "  " + time;
  }

  /**
   * Editing is allowed for App.isMaster or for the IMMUNOLOG or BMATP role; everyone else sees the
   * column read-only.
   */
  public boolean isCellEditable(EventObject event) {
    // allow editing only for corresponding Roles
    if (App.isMaster || Roles.findRoles(Roles.ROLES.IMMUNOLOG) || Roles.findRoles(Roles.ROLES.BMATP))
      return true;
    return false;
  }

  // implement TableCellEditor
  public Component getTableCellEditorComponent(JTable tab, Object val, boolean sel, int row,
      int col) {
    // The same delegate is returned for every cell; its checked state is set by the click handler.
    return delegate;
  }

  /**
   * Editor listeners are not stored; the click handler writes values into the table itself.
   */
  public void addCellEditorListener(CellEditorListener listener) {
  }

  public void cancelCellEditing() {
  }

  /**
   * The table gets null from the editor, because the value has already been written directly.
   */
  public Object getCellEditorValue() {
    return null;
  }

  public void removeCellEditorListener(CellEditorListener e) {
  }

  public boolean shouldSelectCell(EventObject eventObject) {
    return true;
  }

  public boolean stopCellEditing() {
    return true;
  }

}
