/*
 * Describes one or more SQL Server tables and builds one select statement over them. It fetches
 * their rows, together with the rows of any attached child tables, in one request and keeps the
 * answer column by column for lookup, editing, SQL update fragments and tag-style printing. Column
 * definitions come from sp_columns and are cached in the static tblDefs, which every instance
 * shares, so a table is listed again only after a failed listing. The usual call order is:
 * construct, optionally addChildTables, then setWhereString and setOrderString, then getData, then
 * findData, findChildData, print or the updSQLstr methods. Children must be added before the where
 * and order strings are set, because those setters copy their text only to children already
 * present.
 */
package obdeRio;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.coord.AdPanelFlik13;
import ismart.coord.DCDdataDialog;
import ismart.coord.IVAgraf;
import ismart.coord.KontakterPanel;
import ismart.coord.OrganRecPanel;
import ismart.ldonor.LDnjure;
import ismart.ldonor.LDremiss;
import ismart.ldonor.LDuppfoljning;
import ismart.ldonor.LDview3;
import ismart.nrecip.NjTxFupLabDialog;
import ismart.nrecip.NjTxRecipPanel;
import ismart.nrecip.NjurTxPanel;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxFupIsDialog;
import ismart.tx.TxRejectionDialog;
import ismart.tx.Virus;
import ismart.tx.nHLA;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import obderio.ColumnDef;
import obderio.date;
import obderio.db;

public class rasDataDescriptor
{
    public enum Join { NONE, INNER, LEFT };
    /**
     * Field positions within each row of the sp_columns reply, as read by getColumnList; only
     * COLUMN_NAME, DATA_TYPE, TYPE_NAME, LENGTH, NULLABLE and DEFAULT_VALUE are read in this
     * class.
     */
    public static int DB_NAME      = 0;
    public static int OWNER_NAME   = 1;
    public static int TABLE_NAME   = 2;
    public static int COLUMN_NAME  = 3;
    public static int DATA_TYPE    = 4;
    public static int TYPE_NAME    = 5;
    public static int LENGTH       = 6;
    public static int NULLABLE     = 7;
    public static int DEFAULT_VALUE= 8;
    /**
     * Database prefix for table names given without ".dbo."; both constructors replace "AD" with
     * "PU" before using it.
     */
    public String 	dbStr 			= App.getDB();
    
    Join            curJoin         = Join.NONE;
    private String[] curTables;						// for the whole table columns (dbo.table)    
    private String[] childTables 	= new String[0]; // for child table descriptors (child table's names)
    /**
     * Static, so a definition fetched by one descriptor serves all others; a failed listing is
     * never stored, because Hashtable rejects null values, so the next lookup of that table tries
     * the database again.
     */
    public static Hashtable<String,ColumnDef[]>	tblDefs	= new Hashtable<String,ColumnDef[]>(); 
    																					// owner.dbo.table as key
    public Hashtable<String,rasDataDescriptor> children = new Hashtable<String,rasDataDescriptor>(); 
    																					// child table name as key
    public Hashtable<String,String[]> data 		= new Hashtable<String,String[]>(); // column names as key
    
    /**
     * Compared against the bare column name, before any alias letter or convert wrapper is added.
     */
    ArrayList<String> exclCols = null;
    private int mRows = 0;
    /**
     * Per-column conversion markers, consulted by makeSelectStr only for columns that no enabled
     * auto-correct rule has already converted.
     */
    private ArrayList<ConvertSQLanrop> convertDate 	= new ArrayList<ConvertSQLanrop>();
    /**
     * Bare column names in exactly the order they appear in the select list; setData(String)
     * relies on this order to name the answer's columns.
     */
    private ArrayList<String> mCols					= new ArrayList<String>();
    /**
     * Maps a full table name to the column used for that table in the join's on clause, overriding
     * the default chosen by getOnCol.
     */
    private Hashtable<String,String> onHash			= new Hashtable<String,String>();
      
    /**
     * These flags only affect makeSelectStr, which runs in the constructors or in setOnColHash
     * with end true, so they change the query only if set before such a rebuild.
     */
    boolean autoCorrect_tidp 	= false; 	// auto change colname, and use convert in sql when using datastructure
    boolean autoCorrect_date 	= false; 	// auto change colname, and use convert in sql when using datastructure
    boolean autoCorrect_time 	= false; 	// auto change colname, and use convert in sql when using datastructure

	/**
	 * Joined by makeSendStr; whereString and orderString carry their own leading space so the
	 * three parts concatenate directly.
	 */
	String selectString			= "";
	String whereString			= "";
	String orderString			= "";
	    
    /**
     * Changes tbls in place: names lacking ".dbo." get the dbStr prefix, and curTables holds the
     * same array, so the caller sees the full names. For example, {"patient"} becomes
     * {"PU.dbo.patient"} when App.getDB() returns "PU" or "AD". With end false, no select string
     * exists until setOnColHash is called with end true.
     */
    public rasDataDescriptor(String[] tbls, boolean end)
    {
    	if (dbStr.equals("AD"))
    	{
    		// Ad view as PU
    		dbStr="PU";
    	}
    	curTables = tbls;
    	
    	for (int i=0; i<tbls.length; ++i){
    		if ( tbls[i].indexOf(".dbo.")==-1)	tbls[i] = dbStr+".dbo."+tbls[i]; 		
    	}
    	
       	for (int i=0; i<tbls.length; ++i)
    	{
    		// first get column definitions
    		if (tblDefs.get(tbls[i]) == null)
    		{
    			// Only tables missing from the static cache cause a database listing; a null
    			// result leaves no entry.
    			ColumnDef[] cdef = getColumnList(tbls[i]);
    			if (cdef != null)	tblDefs.put(tbls[i], cdef);
    		}    		
    	}
    	if (end) selectString = makeSelectStr();    				// usual select string
    }

    /**
     * Same preparation as the two-argument constructor, but the join kind and the excluded columns
     * are recorded first, so xcols already shapes the select string built when end is true.
     */
    public rasDataDescriptor(String[] tbls, boolean end, Join join, ArrayList<String> xcols)
    {
    	// if tbls contains more than one table, inner or left join is used
    	if (dbStr.equals("AD"))
    	{
    		// Ad view as PU
    		dbStr="PU";
    	}
    	curJoin = join;
    	exclCols = xcols;
    	curTables = tbls;
    	
    	for ( int i=0; i<tbls.length; ++i)
    	{
    		if (tbls[i].indexOf(".dbo.")==-1)
    		{
        		tbls[i] = dbStr+".dbo."+tbls[i];    			
    		}    		
    	}    		
    	
    	for ( int i=0; i<tbls.length; ++i)
    	{
    		// first get column definitions
    		if (tblDefs.get(tbls[i]) == null)
    		{
    			ColumnDef[] cdef = getColumnList(tbls[i]);
    			if (cdef != null)	tblDefs.put(tbls[i], cdef);
    		}
    	}
    	if (end) selectString = makeSelectStr();    				// usual select string
    }

    /**
     * The key is normalised to the full name so that it matches the curTables entries that
     * getOnCol looks up. Passing end true rebuilds the select string at once, which is also the
     * only public way to rebuild it after construction.
     */
    public void setOnColHash(String table, String col, boolean end)
    {
    	if (table.indexOf(".dbo.")==-1)		table = dbStr+".dbo."+table;
    	if ( onHash.containsKey("table"))	onHash.replace(table, col);
    	else								onHash.put(table,col);
    	if (end) selectString = makeSelectStr();    				// usual select string
    }

    /**
     * Appends to childTables and creates one single-table descriptor per name, each with its
     * select string built at once. Keys in children are the names exactly as passed, because the
     * child constructor prefixes only its own new array. The order of childTables decides the
     * order of the child answers in getData. Duplicates are screened only by addChildTable.
     */
    public void addChildTables(String[] tables)
    {
    	String[] merged = new String[childTables.length + tables.length];
    	System.arraycopy(childTables, 0, merged, 0, childTables.length);
    	System.arraycopy(tables, 0, merged, childTables.length, tables.length);
    	this.childTables = merged;
    	for (int i = 0; i < tables.length; i++)
    	{
    		children.put(tables[i], new rasDataDescriptor(new String[]{tables[i]}, true));
    	}
    }
    public void addChildTable(String table){
    	if (children.get(table)!=null)	return; // only add once
    	addChildTables(new String[]{table});
    }

    public static ColumnDef[] getColumnList(String table)
    {
    	// test if name is complete?
    	if (table.length() < 8)	return null;
    	
    	String db1 = table.substring(0,2); //[pu|ad]
    	
    	int z = table.indexOf(".dbo.");
    	if (z == -1)
    	{
    		return null;
    	}
    	// z+5 skips the five characters of ".dbo.".
    	table = table.substring(z+5); 
    	String s = "use " + db1 + "; execute sp_columns @table_name=" + table;
    	
    	s = App.sendDatabase(s);
    	
    	if (db.ERROR(s, false, "") || db.EMPTY(s))
    	{
    		return null;
    	}
    	
    	db _db = new db(s);
    	int cols = _db.countRows();
    	ColumnDef[] r = new ColumnDef[cols];
    	
    	for (int i = 0; i < cols; i++) 
    	{
    		r[i] = new ColumnDef(
    				_db.getField(i, COLUMN_NAME), 
    				_db.getField(i, TYPE_NAME),
    				_db.getField(i, DATA_TYPE), 
    				_db.getField(i, DEFAULT_VALUE), 
    				_db.getField(i, LENGTH),
    				_db.getField(i, NULLABLE)
    				);
    	}
    	return r;
    }

    // returns [owner].dbo.table descriptor
    public static ColumnDef[] getColumnDefs(String fulltablename)
    {
    	// Checks the static cache first and lists from the database only on a miss; null means the
    	// listing failed and nothing was cached.
    	if (!tblDefs.containsKey(fulltablename))
    	{
    		ColumnDef[] cdef = getColumnList(fulltablename);
    		if (cdef != null)	tblDefs.put(fulltablename, cdef);
    	}
    	if (tblDefs.containsKey(fulltablename))		return tblDefs.get(fulltablename);
    	else										return null;
    }
    
    public int countRows()
    {
    	return mRows;
    }
    
    /**
     * Yields 0 both for a child with no rows and for a name that was never added.
     */
    public int countChildRows(String tblname)
    {
    	rasDataDescriptor child = children.get(tblname); // can return null!
    	if (child == null)	return 0;
    	return child.countRows();
    }

    
    public String findData(String colname)
    {
    	return findData(colname, 0);
    }
    /**
     * Returns "" instead of failing for row -1, an unknown column, a row past the last fetched one
     * or a null cell, so callers can treat "" as no value.
     */
    public String findData(String colname, int row)
    {
    	if (row == -1)
    	{
    		return "";
    	}
    	
    	String[] d = data.get(colname);
    	if ((d == null) || (row >= d.length))
    	{
    		return "";
    	}
    	String ps = d[row];
    	if (ps == null)	ps = "";
    	return ps;
    }


    public String findChildData(String colname, String tbl)
    {
    	return findChildData(colname, tbl, 0);
    }

    /**
     * Uses the same screening as findData, but a null cell comes back as null rather than "".
     */
    public String findChildData(String colname, String tbl, int row)
    {
    	if (row == -1)
    	{
    		return "";
    	}
    	
    	rasDataDescriptor desc = children.get(tbl);
    	if (desc == null)
    	{
    		return "";
    	}
    	
    	String[] d = desc.data.get(colname);
    	
    	if ((d == null) || (row >= d.length))
    	{
    		return "";
    	}
    	
    	return d[row];
    }

    public rasDataDescriptor getChildDescriptor(String tbl)
    {
    	return children.get(tbl);
    }
    
    public void setData(String colname, String val)
    {
    	setData(colname, 0, val);
    }

    /**
     * Only overwrites an existing cell; an unknown column or a row at or beyond the fetched count
     * is ignored, so this never adds rows or columns.
     */
    public void setData(String colname, int row, String val)
    {
    	String[] d = data.get(colname);
    	if ((d == null) || (row >= d.length))
    	{
    		return;
    	}
        d[row] = val;
        data.put(colname,d);
    }

    /**
     * Text starting with "where" or "WHERE" keeps its own keyword; otherwise " where " is
     * prepended. With one table the select has no alias, so everything up to the first dot is cut:
     * "b.customer_id=5" becomes " where customer_id=5". The shortened text is passed on to every
     * child in childTables.
     */
    public void setWhereString(String s)
    {
    	// where [alias.]colname...
        if (s.startsWith("where") || s.startsWith("WHERE")) // where is present?
            whereString = " ";
        else
            whereString = " where ";
        
        if (curTables.length==1){
        	// test if s contains a table alias/abbreviation: b.customer_id =...	
        	int z = s.indexOf('.'); // second part is the colname
        	if (z>=0){
        		// strip the alias/abbreviation...
        		s = s.substring(z+1);
        	}
        }
                
        whereString += s;

        if (childTables == null)			return;

        for (int i = 0; i < childTables.length; i++)
        {
        	children.get(childTables[i]).setWhereString(s);
        }
    }
    
    /**
     * Follows the same rules as setWhereString with "order by": "a.name desc" on a single table
     * becomes " order by name desc", and the same text goes to each child.
     */
    public void setOrderString(String s)
    {
    	// where colname is implicit...
        if (s.startsWith("order by") || s.startsWith("ORDER BY"))
            orderString = " ";
        else
            orderString = " order by ";
        if (curTables.length==1){
        	// test if s contains a table alias/abbreviation: b.customer_id =...	
        	int z = s.indexOf('.'); // second part is the colname
        	if (z>=0){
        		// strip the alias/abbreviation...
        		s = s.substring(z+1);
        	}
        }
        orderString += s;
       
        if (childTables == null)			return;
        
        for (int i = 0; i < childTables.length; i++)
        {
        	children.get(childTables[i]).setOrderString(s);
        }
    }

    /**
     * Changes the order of one child only, leaving the parent and the other children as they were;
     * unknown names are ignored.
     */
    public void setChildOrderString(String s, String tbl)
    {
    	rasDataDescriptor desc = children.get(tbl);
    	if (desc == null)	return;
    	desc.setOrderString(s);
    }

    /**
     * Frames the query between the control characters 1 and 2 so that several queries fit in one
     * request; getData puts the parent's frame first.
     */
    public String makeSendStr()
    {
    	return (char)1
    			+selectString
    			+whereString
    			+orderString
    			+(char)2
    			;
    }
    
    /**
     * Sends one "SQLLIST" request holding the parent's query followed by each child's query in
     * childTables order. Answer 0 goes to this descriptor and answer 1+i to child i. Both loops
     * must walk childTables in the same order, or answers land in the wrong child.
     */
    public void getData()
    {
        String sndstr = "SQLLIST";
        
        sndstr += makeSendStr();
        // add the child table queries
        for (int i=0; i<childTables.length; ++i) sndstr += children.get(childTables[i]).makeSendStr();
        
        String s = App.sendDatabase(sndstr);
        
        setData(db.extractSqlAnswer(s,0));
        // child answers follow the main answer
        for (int i=0; i<childTables.length; ++i) children.get(childTables[i]).setData(db.extractSqlAnswer(s,1+i));
    }

    /**
     * Replaces all stored data. An answer flagged by db.ERROR or db.EMPTY is swapped for "" before
     * parsing, and mRows then decides whether anything is stored. Answer column i is named
     * mCols.get(i), so the select list and mCols must come from the same makeSelectStr call.
     */
    public void setData(String s) 
    { 
        data.clear();
        if (db.ERROR(s, true, s) || db.EMPTY(s))
        {
            s = "";
        }
        
        db _db = new db(s);
        mRows = _db.countRows(); // updates row number in descriptor
        if (mRows == 0) return;

        int colno = _db.countFields(0);
        int noColDefs =mCols.size();
        // loop through all columns
        for (int i = 0; i < colno; i++)
        {
        	String[] cols = new String[mRows];
        	
            for (int j = 0; j < mRows; j++)
            {
                cols[j] = _db.getField(j, i);
            }
            if (i < noColDefs)
            {
            	// column order follows the select string
	            String colname = mCols.get(i); 
	            // Example: a join that lists id from both tables stores the first as "id#" and the
	            // second as "id"; a third column of the same name would replace the "id#" entry.
	            if (data.containsKey(colname)){
	            	// duplicate column name, keep the earlier one as colname#
	            	data.put( colname+"#",  data.remove(colname));
	            }
	            data.put(colname, cols);
            }
            else
            {
            	// Columns beyond those named in mCols are not stored; their array is passed to
            	// db.message instead.
            	db.message(cols.toString());
            }
        }        
    }
    
    /**
     * Re-runs only that child's own query, in a separate request, and leaves the parent and the
     * other children untouched; unknown names do nothing.
     */
    public void refreshChildData(String child)
    {
        rasDataDescriptor childDef = children.get(child);
        if (childDef == null)
        {
            return;
        }
        childDef.getData();
    }
    
    /**
     * Builds the select list and fills mCols in one pass, and returns "" if any table has no
     * cached definition. With several tables each column gets an alias letter a, b, c in table
     * order. For two tables T1(id,name) and T2(id) it yields "select a.id,a.name,b.id from T1 a
     * inner join T2 b on a.id=b.id": the left side is T1's first column and the right side
     * defaults to "id". A third table is left outer joined on a.<first column>=c.<its second
     * column>, unless onHash names other columns.
     */
    private String makeSelectStr()
    {
        StringBuffer buf 	= new StringBuffer();
        boolean prefix = (curTables.length > 1); // add a character to fieldname for each table
        char c = 'a';
        mCols.clear(); 
        ConvertSQLanrop conv = null;
        
        for (int i = 0; i < curTables.length; ++i)
        {
        	ColumnDef[] cols = tblDefs.get(curTables[i]);
            if (cols == null)				return "";
            
        	for (int j = 0; j < cols.length; j++)
        	{
        		String s = cols[j].colname;
        		// check if s should be exluded from list
        		boolean exclude = false;
        		if (exclCols!=null){
        			for (int k=0; k<exclCols.size(); ++k) if (s.equals(exclCols.get(k))) exclude=true;
        		}
        		if (!exclude){
	        		if (prefix)							s = c + "." + s;
	        		// The rules are tried in the order tidp, date, _time, then the per-column
	        		// list, and the first match wins. For example, with autoCorrect_date,
	        		// "a.birth_date" becomes "convert(char(8),a.birth_date,112)". mCols still
	        		// receives the bare name, so data keys stay unconverted.
	        		if (autoCorrect_tidp && s.indexOf("tidp")!=-1)			s = convertDateTime(s);
	        		else if (autoCorrect_date && s.indexOf("date")!=-1)		s = convertDate(s);
	        		else if (autoCorrect_time && s.indexOf("_time")!=-1)	s = convertTime(s);
	        		else if ((conv=findInConvertFormatList(cols[j].colname))!=null)
	        		{
	        			s = convert(s, conv.convertChar);
	        		}
	        		buf.append((buf.length() == 0 ? "select " : ",") + s);
	        		// Added in the same step as the select entry, which keeps mCols aligned with
	        		// the answer's columns.
	        		mCols.add(cols[j].colname);
        		}
        	}
        	// The alias letter advances once per table, even for a table whose columns were all
        	// excluded.
        	c++;
        }
       	// A single table gets no alias, which is why setWhereString and setOrderString strip
       	// aliases in that case.
       	if (curTables.length==1){
        	buf.append(" from "+curTables[0]);
        }
        else if (curTables.length>=2){
           	// 1st: inner join
	        buf.append(" from "+curTables[0]+" "+'a');
	        buf.append(" inner join "+curTables[1]+" "+'b');
	        buf.append(" on a."+getOnCol(curTables[0],0));
	        buf.append("=b."+getOnCol(curTables[1],-1));
        }
     	if (curTables.length>=3){
        	// left outer join
        	buf.append(" left outer join "+curTables[2]+" "+'c');
        	buf.append(" on a."+getOnCol(curTables[0],0));
        	buf.append("=c."+getOnCol(curTables[2],1));
        }
        
        return buf.toString();
    }
   	
    /**
     * An onHash entry wins. Otherwise a non-negative idx picks that column's name, falling back to
     * the first column when idx is past the end, and a negative idx gives "id". For a table with
     * columns (pid, name), idx 1 gives "name" and idx 5 gives "pid".
     */
    private String getOnCol(String table, int idx){  	
	    	// look up first in hash list
    		if (onHash.containsKey(table)){
    			return onHash.get(table);
    		}
    		if (idx>=0){
	        	ColumnDef[] cols = tblDefs.get(table);
	        	if (idx<cols.length) return cols[idx].colname;
	        	else				 return cols[0].colname; 
	        }
	        else				 return "id";	
    }
    
    /**
     * Debug dump: one tab-separated line of column name, type name and type code for each cached
     * column of every table in the static cache, passed to db.message.
     */
    public void outputTabDef()
    {
    	// debug
    	StringBuffer buf = new StringBuffer();
    	
    	Enumeration<String> e = tblDefs.keys();
    	while (e.hasMoreElements())
    	{
    		String s = e.nextElement();
    		ColumnDef[] cdef = tblDefs.get(s);
    		for (int i = 0; i < cdef.length; i++)
    		{
    			ColumnDef itm = cdef[i];
    			buf.append("" + (char)9 + itm.colname + (char)9 + itm.typename + (char)9 + itm.datatype + "\n");
    		}
    		buf.append((char)110);
    	}
    	
    	db.message(buf.toString());
    }
    
    /**
     * Debug dump of every stored column: its key, then each row value on its own tab-indented
     * line, passed to db.message.
     */
    public void outputData()
    {
    	StringBuffer buf = new StringBuffer();
    	
    	Enumeration<String> e = data.keys();
    	while (e.hasMoreElements())
    	{
    		String s = e.nextElement();
    		buf.append(s + "\n");
    		String[] d = data.get(s);
    		for (int i = 0; i < d.length; i++)
    		{
    			buf.append("" + (char)9 + d[i] + "\n");
    		}
    		buf.append((char)110);
    	}
    	
    	db.message(buf.toString());
    }
    
    /**
     * Renders each fetched row of ddesc, or of its child named tablename when ischild is true, as
     * an element named after the full table. Each row element holds one inner element per
     * non-empty column, or per column when printEmpty is true. The child is looked up before the
     * name gets its prefix, which matches the keys that addChildTables stores. Column order
     * follows a fresh getColumnList call, not the select order, and values are looked up by name.
     */
    public static String print(String tablename, rasDataDescriptor ddesc, boolean ischild, boolean printEmpty)
    {
    	if (ischild)        ddesc = ddesc.getChildDescriptor(tablename); // get child descriptor
    	
    	// The prefix comes from App.getDB() directly, so unlike in the constructors an "AD"
    	// setting is not mapped to "PU" here.
    	if (!tablename.contains(".dbo.")) 
    		tablename = App.getDB() + ".dbo."+tablename;
    	
    	ColumnDef[] columns = getColumnList(tablename);
		Hashtable<String, String> translateHash = null;
        // Only the first matching substring selects a translation table, so the order of these
        // tests matters wherever a name contains two of the substrings; if none match, names print
        // untranslated.
        if (tablename.contains("unique_id"))         	translateHash = PersonId.getTranslateHash(tablename);
        else if (tablename.contains("smart_id"))		translateHash = NjTxRecipPanel.getTranslateHash(tablename);
        else if (tablename.contains("smart_tx"))		translateHash = NjurTxPanel.getTranslateHash(tablename);
        else if (tablename.contains("smart_fu_lab"))	translateHash = NjTxFupLabDialog.getTranslateHash(tablename);
        else if (tablename.contains("smart_fu_is"))		translateHash = TxFupIsDialog.getTranslateHash(tablename);
        else if (tablename.contains("smart_comp"))		translateHash = TxComplicationDialog.getTranslateHash(tablename);
        else if (tablename.contains("smart_rej"))		translateHash = TxRejectionDialog.getTranslateHash(tablename);
        else if (tablename.contains("ldonor_bas"))		translateHash = LDnjure.getTranslateHash(tablename);
        else if (tablename.contains("ldonor_uppfoljn"))	translateHash = LDuppfoljning.getTranslateHash(tablename);
        else if (tablename.contains("ldonor_view3"))	translateHash = LDview3.getTranslateHash(tablename);
        else if (tablename.contains("ldonor_remiss"))	translateHash = LDremiss.getTranslateHash(tablename);
        else if (tablename.contains("examins"))			translateHash = rasExaminPanel.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_bas"))		translateHash = AdPanelBas.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_ivadata"))	translateHash = IVAgraf.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_organ"))	translateHash = OrganRecPanel.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_transport"))translateHash = AdPanelFlik13.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_kontakt"))	translateHash = KontakterPanel.getTranslateHash(tablename);
        else if (tablename.contains("ddonor_dcd"))		translateHash = DCDdataDialog.getTranslateHash(tablename);
        else if (tablename.contains("HLAtype"))			translateHash = nHLA.getTranslateHash(tablename);
        else if (tablename.contains("virusSerologi"))	translateHash = Virus.getTranslateHash(tablename);
    	
    	
        int rows                 = ddesc.countRows();
        StringBuilder build = new StringBuilder();
        String endname = tablename;
        
        // From here tablename carries the desc text, and the later contains() tests see that text
        // as well.
        if (translateHash!=null)	tablename	= getTranslated(tablename, translateHash);
        for (int i = 0; i < rows; i++)
        {
            // Opening tags may carry a desc attribute, so closing tags use the untranslated names
            // saved in endname and colendname: a column "age" translated as "Age at tx" with value
            // 54 prints as <age desc="Age at tx">54</age>.
            build.append("<"+tablename+">");

            for (int j = 0; j < columns.length; j++)
            {
            	
            	String col = columns[j].colname;
            	// duplicate column names are stored with a trailing # (uid != uid#)
            	if (col.equals("uid") && tablename.contains("unique_id"))   col="uid#";
                String data = ddesc.findData(col, i);
                if (col.equals("uid#") && tablename.contains("unique_id"))   col="uid";

                if ((data.length() != 0) || printEmpty) {
                    // Text columns are made tag-safe: < and > become *lt* and *gt*, and the
                    // control characters 3, 4 and 5 become the two-character sequences \t, \r and
                    // \n.
                    if (columns[j].typename.contains("char") || columns[j].typename.equals("text") || columns[j].typename.equals("ntext"))
                    {
                        data = db.restoreMacString(data);
                        data = data.replace("<","*lt*");   // remove <>
                        data = data.replace(">","*gt*");
                        data = data.replace(String.valueOf((char)3), "\\t");
                        data = data.replace(String.valueOf((char)4), "\\r");
                        data = data.replace(String.valueOf((char)5), "\\n");
                    }
                    // The four ddonor tests each run on their own. The ddonor_dcd test starts an
                    // else-if chain, so the branches after it run only for tables not containing
                    // ddonor_dcd, and at most one of those applies.
                    if (tablename.contains("ddonor_bas"))        data = AdPanelBas.printConvert(col, data);
                    if (tablename.contains("ddonor_organ"))      data = OrganRecPanel.printConvert(col, data);
                    if (tablename.contains("ddonor_transport"))  data = AdPanelFlik13.printConvert(col, data);
                    if (tablename.contains("ddonor_kontakt"))    data = KontakterPanel.printConvert(col, data);
                    if (tablename.contains("ddonor_dcd"))        data = DCDdataDialog.printConvert(col, data);
                    else if (tablename.contains("ldonor_bas"))        data = LDnjure.printConvert(col, data);
                    else if (tablename.contains("ldonor_uppfoljn"))   data = LDuppfoljning.printConvert(col, data);
                    else if (tablename.contains("ldonor_view3"))      data = LDview3.printConvert(col, data);
                    else if (tablename.contains("ldonor_remiss"))     data = LDremiss.printConvert(col, data, ddesc.findData("reltyp", i));
                    else if (tablename.contains("HLAtype"))           data = nHLA.printConvert(col, data);
                    else if (tablename.contains("virusSerologi"))     { /* virus serology data is printed as is */ }
                    else if (tablename.contains("examins"))           data = rasExaminPanel.printConvert(col, data);
                    else if (tablename.contains("smart_id"))          data = NjTxRecipPanel.printConvert(col, data);
                    else if (tablename.contains("smart_tx"))          data = NjurTxPanel.printConvert(col, data);
                    String colendname = col;
                    if (translateHash!=null)  col = getTranslated(col, translateHash);
                    build.append("<"+col+">");
                    build.append(data);
                    build.append("</"+colendname+">");
                }
            }

            build.append("</"+endname+">");
        }

        return build.toString();
    }
    
    /**
     * Runs its own select for the rows with the given id and skips columns named in exclude. It
     * renders them like the other print, but without the tag-safe replacements and always skipping
     * empty values. An error reply, or one starting with "OK" (no rows), gives "". For example,
     * columns (id, title, body) with exclude ["body"], id "12" and dbstr "PU" send "select
     * id,title from PU.dbo.general_docs where id=12".
     */
    public static String print(String dbstr, String tablename, String id, ArrayList<String> exclude)
    {
    	tablename = dbstr+".dbo."+tablename;
    	
        ColumnDef[] columns = getColumnList(tablename);
        Hashtable<String, String> translateHash = null;
        if (tablename.contains("general_docs"))      translateHash = rasIdDocuments.getTranslateHash(tablename);

        ArrayList<ColumnDef> curColumns = new ArrayList<ColumnDef>();
        String collist = "";
        // remove all columns that should be excluded
        for (int i=0; i<columns.length; ++i)
        {
        	// collist and curColumns are built together, so coldata[j] below lines up with
        	// curColumns.get(j).
        	if (!exclude.contains(columns[i].colname))
        	{
        		if (collist.length()>0)	collist += ",";
        		collist += columns[i].colname;
        		curColumns.add(columns[i]);
        	}
        }
        String sndstr = "select "+collist+" from "+tablename+" where id="+id;
        
        sndstr = App.sendDatabase(sndstr);
        if (db.gotERROR(sndstr)){
        	// return an empty string
        	return "";
        }
       	if (sndstr.startsWith("OK"))
    	{
       		// no data found
    		return "";
    	}
     	// for each field, must add field name and correct field value...
    	// split the rows
    	String[] rows = db.splitInRows(sndstr);
    	
        StringBuilder build = new StringBuilder();
        String endname = tablename;
        if (translateHash!=null)  tablename = getTranslated(tablename, translateHash);
        for ( int i=0; i<rows.length; ++i){
        	String[] coldata = db.splitRow(rows[i]);
            build.append("<"+tablename+">");
            for (int j = 0; j < curColumns.size(); j++)
            {
            	ColumnDef def = curColumns.get(j);
            	String col = def.colname; // cannot be modified by translated name...
                String data = coldata[j];

                if (isTextColumn(def))
                {
                    data = db.restoreMacString(data);
                }
                    
                if (data.length() != 0) {
                    String colendname = col;
                    if (translateHash!=null)  col = getTranslated(col, translateHash);
                    build.append("<"+col+">");
                    build.append(data);
                    build.append("</"+colendname+">");
                }
            }
            build.append("</"+endname+">");
        }

        return build.toString();
    }

    /**
     * Appends a desc attribute when the hash holds s: "age" with "age" mapped to "Age at tx"
     * yields age desc="Age at tx"; otherwise s comes back unchanged.
     */
    public static String getTranslated(String s, Hashtable<String,String> hash){
    	String ps = "";
    	if (hash.containsKey(s)){
    		ps = " desc=\"" + hash.get(s)+"\"";
    	}
    	return s+ps;
    }
    /**
     * True for any type name containing "char" (char, varchar, nchar, nvarchar) and for text and
     * ntext.
     */
    public static boolean isTextColumn(ColumnDef def){
    	if (def.typename.contains("char") || def.typename.equals("text") || def.typename.equals("ntext"))
        {
        	return true;
        }
    	return false;
    }
    
    /**
     * Entries are matched by bare column name in makeSelectStr, so they must be added before the
     * select string is rebuilt; a second entry for the same column is never reached, because the
     * search returns the first match.
     */
    public void addToConvertFormatList(String s, char c)
    {
    	convertDate.add(new ConvertSQLanrop(s, c));
    }
    
    public ConvertSQLanrop findInConvertFormatList(String s)
    {
    	for (int i=0; i<convertDate.size(); ++i)
    	{
    		if (s.equals(convertDate.get(i).colname))	return convertDate.get(i);
    	}
    	return null;
    }
    
    private String convert(String s, char c)
    {
    	if (c== '\u00a3') 		return convertDateTime(s);
    	else if (c== '\u00a4')	return convertDate(s);
    	else if (c== '\u20ac')	return convertTime(s);
    	else					return s;
    }

	private String convertDateTime(String s)
	{
		// SQL Server style 120 gives yyyy-mm-dd hh:mi:ss.
		return "convert(varchar," + s + ",120)";
	}

	private String convertDate(String s)
	{
		// Style 112 gives yyyymmdd, which fills char(8) exactly.
		return "convert(char(8)," + s + ",112)";
	}
	private String convertTime(String s)
	{
		// Style 108 gives hh:mi:ss; char(5) keeps only hh:mi.
		return "convert(char(5)," + s + ",108)";
	}

	public void setAutocorrect_tidp(boolean b)
	{
		autoCorrect_tidp = b;
	}
	public void setAutocorrect_date(boolean b)
	{
		autoCorrect_date = b;
	}
	public void setAutocorrect_time(boolean b)
	{
		autoCorrect_time = b;
	}
	/**
	 * Sets all three flags at once; like the single setters, it matters only for a later rebuild
	 * of the select string.
	 */
	public void setAutocorrect_all(boolean b)
	{
		autoCorrect_tidp = b;
		autoCorrect_date = b;
		autoCorrect_time = b;
	}
	
	/**
	 * Extends a comma-separated SET list only when the trimmed new value differs from the stored
	 * one. Example: with s "", stored "Ann" and new " O'Hara ", the result is "name='O''Hara'"; a
	 * later change appends ", " first. An empty new value gives col=null, and since findData
	 * returns "" for null, clearing an already empty field adds nothing.
	 */
	public String updSQLstr_str(String s, String col, String newval, int row)
	{
		String oldval = findData(col, row);
		newval = newval.trim();
		if (!newval.equals(oldval)) 
		{
			if (s.length()>0)				s += ", ";
			if (newval.length()==0)			s += col + "=null";
			else							s += col + "='" + newval.replace("'", "''") + "'";
		}
		return s;
	}

	/**
	 * The child must have been added; children.get returns null for an unknown name, and the call
	 * then throws NullPointerException.
	 */
	public String childUpdSQLstr_str(String s, String col, String newval, String tbl, int row)
	{
		return children.get(tbl).updSQLstr_str(s, col, newval, row);
	}
	
	/**
	 * The new value is reduced with rasDB.removeNonNumbers and passed through Integer.parseInt, so
	 * "007" becomes "7" before it is compared with the stored text. A digit string beyond int
	 * range throws NumberFormatException. Changed values are written unquoted.
	 */
	public String updSQLstr_int(String s, String col, String newval, int row)
	{
		String oldval = findData(col, row);
		newval = rasDB.removeNonNumbers(newval).trim();
		if (newval.length()>0) 		newval = String.valueOf(Integer.parseInt(newval));
		if (!newval.equals(oldval)) 
		{
			if (s.length()>0)				s += ", ";
			if (newval.length()==0)			s += col + "=null";
			else							s += col + "=" + newval;
		}
		return s;
	}
	
	/**
	 * Stored and new values go through the same rasDB calls with the same decs, so both compare in
	 * one format and a difference in formatting alone never counts as a change.
	 */
	public String updSQLstr_float(String s, String col, String newval, int decs, int row)
	{
		String oldval = findData(col, row);
		oldval = rasDB.floatToString(rasDB.removeNonNumbersKeepKommaToPunkt(oldval), decs);
		newval =  rasDB.floatToString(rasDB.removeNonNumbersKeepKommaToPunkt(newval), decs);
		if (!newval.equals(oldval)) 
		{
			if (s.length()>0)				s += ", ";
			if (newval.length()==0)			s += col + "=null";
			else							s += col + "=" + newval;
		}
		return s;
	}
	
	/**
	 * Compares both values after db.dateToInt, so only a different result counts as a change. A
	 * result equal to date.RAS_NO_DATE writes null; any other is written back quoted via
	 * db.intToDate.
	 */
	public String updSQLstr_date(String s, String col, String newval, int row)
	{
		String oldval = findData(col, row);
		int nd = db.dateToInt(newval);
		if (db.dateToInt(oldval) != nd) 
		{
			if (s.length()>0)				s += ", ";
			if (nd == date.RAS_NO_DATE)				s += col + "=null";
			else							s += col + "='" + db.intToDate(nd)+"'";
		}
		return s;
	}
}
