package obderio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The answer, error, SET-list and conversion rules every query rests on. */
class DbTest {

	@Test
	void answersParseWithEmptyAndTrailingFields() {
		db d = new db("a\t\tNULL\r\tb\t\r");
		assertEquals(2, d.countRows());
		assertEquals("", d.getField(0, 1));
		assertEquals("", d.getField(0, 2), "NULL reads as empty");
		assertEquals("b", d.getField(1, 1));
		assertEquals(0, new db("OK").countRows());
		assertEquals(0, db.splitInRows("OK").length);
		assertEquals(0, new db("ERROR no such table").countRows());
		assertTrue(new db("SQL EXCEPTION: bad").getField(0, 0).startsWith("SQL EXCEPTION"));
		assertArrayEquals(new String[] { "x", "", "" }, db.splitRow("x\t\t\r"));
		assertEquals(0, db.splitInRows("").length);
		assertEquals(2, db.splitInRows("a\rb\r").length);
	}

	@Test
	void errorsAndEmptyAnswersAreTold() {
		assertTrue(db.ERROR("ERROR Invalid column", false, ""));
		assertTrue(db.ERROR("SQL EXCEPTION x", false, ""));
		assertFalse(db.ERROR("", false, ""));
		assertFalse(db.ERROR("OK", false, ""));
		assertTrue(db.EMPTY("OK\r"));
		assertFalse(db.EMPTY("OKAY\r"));
	}

	@Test
	void sqllistAnswersSplitPerStatement() {
		String s = "\u0001a\tb\r\u0002\u0001ERROR x\u0002\u0001OK\u0002";
		assertEquals("a\tb\r", db.extractSqlAnswer(s, 0));
		assertEquals("ERROR x", db.extractSqlAnswer(s, 1));
		boolean[] b = db.ERROR_multi(s, false);
		assertArrayEquals(new boolean[] { false, true, false }, b);
		assertFalse(db.getMultiERROR(b, 0));
		assertTrue(db.getMultiERROR(b, 3), "a missing part counts as failed");
		assertFalse(db.getMultiERROR(db.ERROR_multi("OK", false), 1), "an unsplit success stands for every part");
		assertEquals("ERROR down", db.extractSqlAnswer("ERROR down", 1), "an unsplit answer stands for every part");
	}

	@Test
	void specifyTextPartsAreFoundByTheirMarkers() {
		String s = obdeRio.TextInputDialog.compileSpecifyText(new String[] { "Diabetes typ 2", "Hypertoni" }, 2);
		assertEquals("Hypertoni", obdeRio.TextInputDialog.extractSpecifyText(s, 2));
		s = obdeRio.TextInputDialog.swapPartSpecifyText(s, "Astma", 2);
		assertEquals("Diabetes typ 2", obdeRio.TextInputDialog.extractSpecifyText(s, 1));
		assertEquals("Astma", obdeRio.TextInputDialog.extractSpecifyText(s, 2));
	}

	@Test
	void setListsOnlyAddChangedValues() {
		String s = sql.updSQLstr_str("", "namn", "Per", " Per ");
		s = sql.updSQLstr_int(s, "typ", "5", "05");
		s = sql.updSQLstr_float(s, "vikt", "70.5", "70,5", 1);
		s = sql.updSQLstr_date(s, "ddate", "2020-01-02 00:00", "20200102");
		s = sql.updSQLstr_str(s, "kod", "ab", "abcd", 2);
		assertEquals("", s);
		s = sql.updSQLstr_str(s, "namn", "Per", "O'Hara");
		s = sql.updSQLstr_int(s, "typ", "5", "null");
		s = sql.updSQLstr_float(s, "vikt", "", "71,25", 1);
		s = sql.updSQLstr_date(s, "ddate", "20200102", "");
		s = sql.updSQLstr_int(s, "BKpcr", "500", "-500");
		assertEquals("namn='O''Hara', typ=null, vikt=71.3, ddate=null, BKpcr=-500", s);
	}

	@Test
	void importRowsBecomeInsertOfKeysAndUpdateInTableOrder() {
		db d = new db("anv\tid\tA1\tdonId\r7\t5\t2,24\t9\r");
		d.setDatabase("PU");
		d.setTable("HLAtype", new db("\t\t\tid\r\t\t\tA1\r\t\t\tdonId\r\t\t\tanv\r"));
		d.setKeyColumns("id", "", "");
		assertArrayEquals(new int[] { 0 }, d.getIdentifiersInt());
		assertEquals("if not exists (select * from PU.dbo.HLAtype where id='5') insert into PU.dbo.HLAtype (id) values ('5')", d.makeInsertQuery(1));
		assertEquals("update PU.dbo.HLAtype set A1='2,24', anv='7' where id='5'", d.makeUpdateQuery(1, false));
		assertEquals("update PU.dbo.HLAtype set A1='2,24', donId=(select uid from PU.dbo.unique_id where oid='9'), anv='7' where id='5'", d.makeUpdateQuery(1, true));
	}

	@Test
	void macStringsMapSwedishLettersBothWays() {
		String shown = "\u00c5sa \u00d6berg \u00e4r h\u00e4r \u00e5 \u20ac\u00a4\u0003'";
		String stored = db.adjustMacString(shown);
		assertEquals(shown.length(), stored.length());
		assertEquals("\u008c\u008a\u009a\u0081\u0080\u0085", db.adjustMacString("\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6"));
		assertEquals(shown, db.restoreMacString(stored));
	}

	@Test
	void binaryTravelsAsHexAndEncryptionRoundTrips() {
		byte[] b = { 0, (byte) 0xab, 127 };
		assertEquals("00AB7F", crypt.convertBinaryToString(b));
		assertArrayEquals(b, crypt.convertStringToBinary(" 0x00ab7f\r"));
		assertNull(crypt.convertStringToBinary("xyz"));
		assertEquals("JN\u00e5", crypt.restoreBinaryString(crypt.makeBinaryString("JN\u00e5")));
		byte[] c = Arrays.copyOf("nineteen bytes long".getBytes(), 19);
		crypt.encrypt(c, "k");
		assertFalse(Arrays.equals(c, "nineteen bytes long".getBytes()));
		crypt.decrypt(c, "k");
		assertArrayEquals("nineteen bytes long".getBytes(), c);
	}
}
