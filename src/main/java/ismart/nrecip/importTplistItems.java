/*
 * Runs in a separate thread and writes a list of read waiting-list items into the tplist table.
 * For NJUR it first stores the list date and type text in row 0. It then flags and takes off the
 * list every current row of the selected category, and writes each item back by uid, which puts it
 * on the list again. Finally it clears the flag on rows that are back on the list. Each loop step
 * updates the progress bar and checks par.stopTplistRead to cancel. At the end it swaps the
 * parent's buttons back, reloads its table and shows the collected errors.
 */
package ismart.nrecip;

import ismart.app.App;

import java.util.ArrayList;

import javax.swing.JProgressBar;

import obdeRio.PersonId;

import obderio.db;

/**
 * Class that writes contens of read items to database. Runs as a separated
 * thread to be able to show progress in of other listener can stop it from
 * outside
 */
class importTplistItems extends Thread {
  /**
   * Chooses which pankreas rows the flagging and clearing statements touch.
   */
  NTxVantelista.TPLISTTYP listTyp;
  ArrayList<TpListItem> readItems;
  /** Ankomstdatum NJ-lista. Skall enbart göras om NJUR */
  int listDate;
  /**
   * strängen som styr beteenden (Pdf, Prosang eller kombinationer
   * eller ingen alls), ska enbart göras om NJUR
   */
  String vlType = "";
  boolean block = false;
  JProgressBar mBar;
  NTxVantelista par;

  public importTplistItems(ArrayList<TpListItem> itemList, int uploadDate,
      NTxVantelista.TPLISTTYP lstTyp, JProgressBar myBar, NTxVantelista myPar) {
    readItems = itemList;
    listDate = uploadDate;
    listTyp = lstTyp;
    mBar = myBar;
    par = myPar;
    // vlType ends up as "", "Prosang_", "Pdf" or "Prosang_Pdf", depending on the two static flags.
    if (NTxVantelista.isProsang)
      vlType = "Prosang_";
    if (NTxVantelista.isPdf)
      vlType += "Pdf";
  }

  public void run() {
    // start thread to keep the GUI interface responsive while DB is updated
    String dbStr = App.getDB();
    // The AD database is written through the PU schema name.
    if (dbStr.equals("AD"))
      dbStr = "PU";
    String errorStr = "";
    // The list date is stored only for NJUR and only when it is positive; row id 0 is created
    // first if it is missing.
    if (listTyp == NTxVantelista.TPLISTTYP.NJUR && listDate > 0) {
      // store Anmälandatum only if NJUR
      String sql = "if not exists (select anmdat from ";
      sql += dbStr + ".dbo.tplist where id=0) insert into ";
      sql += dbStr + ".dbo.tplist (id) values (0);";
      sql += "update " + dbStr + ".dbo.tplist set anmdat='"
          + db.intToDate(listDate) + "'";
      if (vlType.length() > 0)
        sql += ",tptext='" + vlType + "'";
      sql += " where id=0;";
      // A reply that does not start with OK is kept in errorStr and shown once the thread
      // finishes.
      sql = App.sendDatabase(sql);
      if (!sql.startsWith("OK")) {
        errorStr += sql + '\n';
      }
    }

    String startStr = "update " + dbStr + ".dbo.tplist set ";
    String villkorStr = " pankreas='B'"; // OTX: the islet cell rows
    // The null test is needed because in SQL pankreas!='B' is not true for a null pankreas, so
    // those rows would otherwise be skipped.
    if (listTyp == NTxVantelista.TPLISTTYP.NJUR)
      villkorStr = " (pankreas is null or pankreas!='B')"; // skip pankreas 'B' rows
    else if (listTyp == NTxVantelista.TPLISTTYP.PANKR)
      villkorStr = " pankreas!='B'"; // pankreas 'C', 'A' or 'O' rows
    // set removflag for old items before adding new
    String sql = startStr + "removFlag=null where" + villkorStr + ';';
    // Rows on the list are flagged and then taken off it; each item written below gets onList='J'
    // again, and rows missing from the new list stay off the list with removFlag 'J'.
    sql += startStr + "removFlag='J' where onList='J' and" + villkorStr + ';';
    sql += startStr + "onList='N' where onList='J' and" + villkorStr + ';';
    sql = App.sendDatabase(sql);
    if (!sql.startsWith("OK"))
      errorStr += sql + '\n';

    int tot = readItems.size();
    for (int i = 0; i < tot; i++) {
      // On cancel, every row still flagged goes back on the list, so the old list stays apart from
      // the items already written.
      if (par.stopTplistRead) {
        // stopped: the old rows not reached yet go back on the list
        sql = App.sendDatabase(startStr + "onList='J' where removFlag='J' and" + villkorStr);
        if (!sql.startsWith("OK"))
          errorStr += sql + '\n';
        break;
      }
      // Multiplying before dividing keeps integer progress, e.g. i=4, tot=10 gives 50; an empty
      // list skips the loop, so there is no division by zero.
      mBar.setValue(100 * (i + 1) / tot);
      TpListItem listItem = readItems.get(i);
      // Items whose personal number yields uid -1 are skipped without an error.
      int uid = PersonId.getUid(listItem.pnr, true);
      if (uid != -1) {
        String idstr = String.valueOf(uid);
        String part;
        // uppdatera väntelistan med nya värden
        // Vantelistan skall uppdateras oberoende av vilken typ av lista
        sql = "if not exists (select id from " + dbStr
            + ".dbo.tplist where id=" + idstr + ") insert into ";
        // first assure a row exist in tplist
        sql += dbStr + ".dbo.tplist (id,cc) values (" + idstr + ",1);";
        listItem.namn = fixName(listItem.namn);
        // always upd name anmdat and status
        part = "update " + dbStr + ".dbo.tplist set name='";
        part += sqlText(listItem.namn)
            + "', onList='J', blgr=";
        // Maps the numeric blood group: 1 to A, 2 to O, 3 to B, 4 to AB, anything else to null.
        if (listItem.blgr == 1) {
          part += "'A'";
        } else if (listItem.blgr == 2) {
          part += "'O'";
        } else if (listItem.blgr == 3) {
          part += "'B'";
        } else if (listItem.blgr == 4) {
          part += "'AB'";
        } else {
          part += "null";
        }

        // anmdat is written only when it is positive, so a zero leaves the stored date as it was.
        if (listItem.anmdat > 0)
          part += ", anmdat='" + db.intToDate(listItem.anmdat) + "'";
        part += ", scnr='" + sqlText(listItem.scnr) + "'";
        part += ", enhet='" + sqlText(listItem.enhet) + "'";
        // enhKod is written only when it is exactly four characters long.
        if (listItem.enhkod != null && listItem.enhkod.length() == 4)
          part += ", enhKod='" + sqlText(listItem.enhkod) + "'";
        part += ", tptext='" + sqlText(listItem.text) + "'";
        part += ", encode='" + sqlText(listItem.encode) + "'";
        part += " where id=" + idstr + ";";
        sql += part;
        // now update HLAtype:
        if (listItem.HLAupdStr != null && listItem.HLAupdStr.length() > 0) {
          part = "if not exists (select id from PU.dbo.HLAtype where id=";
          part += idstr + ") insert into PU.dbo.HLAtype (id,cc) values (";
          part += idstr + ",1);";
          sql += part;
          sql += listItem.HLAupdStr + idstr + ';';
        }
        // All statements for one item go in a single call, and a failure is reported at once
        // together with the SQL.
        part = App.sendDatabase(sql);
        if (!part.startsWith("OK")) {
          errorStr += part + '\n';
          db.message("ERROR UPD " + sql + '\n' + part);
        }
      }
    }
    // finished updating, set removeflag=null again
    sql = startStr + "removFlag=null where onList='J' and" + villkorStr;
    // Only rows back on the list lose the flag; rows that were dropped keep removFlag 'J'.
    sql = App.sendDatabase(sql);
    if (!sql.startsWith("OK"))
      errorStr += sql + '\n';
    // The progress bar is reset, the stop button is disabled and the read button is enabled again
    // before the table is reloaded.
    mBar.setValue(0);
    par.stopReadVL.setEnabled(false);
    par.readVL.setEnabled(true);
    par.table_getData();
    if(errorStr.length()>0)
      db.message(errorStr);
  }

  /** Doubles single quotes so the value can be placed inside an SQL string literal */
  static String sqlText(Object value) {
    // Doubling quotes turns O'Brien into O''Brien; a null value becomes the text null.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Lower-cases every letter that does not directly follow a space or hyphen; the first letter of
   * each part is kept as given, not forced to upper case, e.g. "ANNA-KARIN BERG" becomes
   * "Anna-Karin Berg" but "aNNA" becomes "anna".
   */
  String fixName(String name) {
    // ändrar på namnet så att bara inledande bokstäver i namnet blir stor
    boolean makesmall = false;
    String result = "";
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if (makesmall)
        ch = Character.toLowerCase(ch);
      result += ch;
      if (ch == ' ' || ch == '-') {
        makesmall = false;
      } else {
        makesmall = true;
      }
    }
    return result;
  }

}
