package ismart.nrecip;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ismart.app.App;

/**
 * The waiting list (Recipient › Väntelista) shows the patients of PU.unique_id ⨝ MA.tplist that are on the list,
 * and not those taken off it. Needs Xvfb and stubs/bin first on PATH, as LoginThreadTest.
 */
class NTxVantelistaTest {
	@Test
	void listShowsPatientsOnList() throws Exception {
		start("MA");
		int on, off;
		try (Connection c = engine.open()) {
			on = patient(c, "1950-01-01", "Anna Test", "J");
			off = patient(c, "1960-02-02", "Bo Borta", "N");
		}
		login("JNNNNNNNN", "njf:JJJN");
		messages.clear();
		SwingUtilities.invokeLater(() -> App.mMenus.ntxvlItem.doClick());
		await(() -> App.ntxVL != null);
		assertEquals(List.of(), messages);
		JTable t = App.ntxVL.mVlTable;
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, t.getRowCount(), "only onList='J'; " + off + " is off the list");
			assertEquals("Anna Test", t.getValueAt(0, 3));
			assertEquals(String.valueOf(on), t.getValueAt(0, NTxVantelista.ID_COLUMN));
		});
	}

	static int patient(Connection c, String bdate, String name, String onList) throws Exception {
		PreparedStatement p = c.prepareStatement("insert into PU.unique_id (birthdate,code1,mode) values (?,'1234',1)",
				Statement.RETURN_GENERATED_KEYS);
		p.setString(1, bdate);
		p.executeUpdate();
		ResultSet rs = p.getGeneratedKeys();
		rs.next();
		int uid = rs.getInt(1);
		p = c.prepareStatement("insert into MA.tplist (id,cc,name,blgr,anmdat,onList,tptext) values (?,1,?,'A','2024-01-10',?,'')");
		p.setInt(1, uid);
		p.setString(2, name);
		p.setString(3, onList);
		p.executeUpdate();
		return uid;
	}
}
