/*
 * Background thread that marks repeated (id, txno) pairs across all the graph's row tables by
 * setting txno to "0", keeping the first one met. Per table, it then counts rows with txno 1 into
 * mNoPatSurvival and rows with nonzero txno into mNoGraftSurvival, in table order, and finally
 * calls mGraf.calc(). The optional progress bar runs from 0 to 300 while duplicates are marked.
 */
package ismart.nrecip;

import ismart.app.App;

import java.awt.Point;
import java.util.ArrayList;

import obderio.db;

class RemoveDuplicates extends Thread
	{
	SurvivalGraf mGraf;
	ArrayList<Point> idList = new ArrayList<>();

	public RemoveDuplicates(SurvivalGraf graf)
		{
		mGraf = graf;
		}

	@Override
	public void run()
		{
		int j, no, tot = 0, nc = 0;

		no = mGraf.mUrval.size();
		// Duplicate marking runs only with two or more tables, but the counting below runs for any
		// number of tables.
		if (no > 1)
			{
			if (mGraf.mProbar != null)
				{
				mGraf.mProbar.setVisible(true);
				mGraf.mProbar.setValue(0);
				mGraf.mProbar.setString(getText(1));
				for (int i = 0; i < no; i++)
					{
					tot += mGraf.mUrval.get(i).countRows();
					}
				}
			// One list covers all tables, so a pair first seen in table 0 causes matching rows in
			// later tables, and repeats inside one table, to get txno 0.
			idList = new ArrayList<>();
			for (int i = 0; i < no; i++)
				{
				db rDb = mGraf.mUrval.get(i);
				mGraf.setColumnIdx(i);
				for (j = 0; j < rDb.countRows(); j++)
					{
					int id = rDb.getFieldInt(j, SurvivalGraf.COL_id);
					int txno = rDb.getFieldInt(j, SurvivalGraf.COL_txno);
					if (doesIdExist(id, txno))
						{
						rDb.setField(j, SurvivalGraf.COL_txno, "0");
						}
					else
						{
						idList.add(new Point(id, txno));
						}
					if ((mGraf.mProbar != null) && (tot > 0))
						{
						// Progress scaled to 0–300. For example, with tot 600 rows, the 200th row
						// processed gives 300*200/600 = 100.
						mGraf.mProbar.setValue(300 * ++nc / tot);
						}
					}
				}
			}
		for (int i = 0; i < no; i++)
			{
			int cc = 0, ccc = 0;
			db rDb = mGraf.mUrval.get(i);
			mGraf.setColumnIdx(i);
			for (j = 0; j < rDb.countRows(); j++)
				{
				if (rDb.getFieldInt(j, SurvivalGraf.COL_txno) == 1)
					cc++;
				if (rDb.getFieldInt(j, SurvivalGraf.COL_txno) != 0)
					ccc++;
				}
			mGraf.mNoPatSurvival.add(cc);
			mGraf.mNoGraftSurvival.add(ccc);
			}
		if (mGraf.mProbar != null)
			{
			mGraf.mProbar.setValue(0);
			mGraf.mProbar.setString("");
			}
		mGraf.calc();
		}

	/**
	 * Linear scan of every pair recorded so far, so total work grows with the square of the row
	 * count.
	 */
	private boolean doesIdExist(int id, int txno)
		{
		Point pt;
		for (int i = 0; i < idList.size(); i++)
			{
			pt = idList.get(i);
			if ((pt.x == id) && (pt.y == txno))
				return true;
			}
		return false;
		}

	/* Language support ---------------------------------------------------------------------------------------------------------- */
	
	private String getText(int z)
		{
		switch (z)
			{
			case 1:
				if (App.langStr.equals("SWE")) return "Tar bort dubletter...";
				else return "Removing duplicates...";
			}
		return "";
		}

		
	}
