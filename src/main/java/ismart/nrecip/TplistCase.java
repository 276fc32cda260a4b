/*
 * Decodes a stored text, splits it into non-empty lines and turns each line into a caseData with a
 * type and a date. The type comes from a leading keyword (PERM AV, TILLF AV, PÅ VL, INFO) and
 * carries over to later lines without one. onListAtDate then checks a day against the registration
 * date anmDat and the dated PERM AV entries.
 */
package ismart.nrecip;

import java.util.ArrayList;

import obderio.date;
import obderio.db;

public class TplistCase
	{
	public String mId;
	public String mTplistTxt;
	ArrayList<String> textParts;
	public ArrayList<caseData> caseDataList;
	int anmDat;

	public TplistCase(String id, String d, String tplistTxt)
		{
		mId = id;
		// The appended newline makes the splitting loop emit the last real line. The trailing
		// space after it is never emitted, because indexOf then finds no newline.
		mTplistTxt = db.restoreMacString(db.demaskTabReturn(tplistTxt)) + '\n' + ' ';
		anmDat = date.dateToInt(d);
		textParts = new ArrayList<String>();
		int pos = 0, oldpos = 0;
		while (pos < mTplistTxt.length())
			{
			pos = mTplistTxt.indexOf('\n', oldpos);
			if (pos == -1)
				break;
			textParts.add(mTplistTxt.substring(oldpos, pos));
			// Skips runs of \n and \r, so blank lines and CRLF endings produce no empty parts.
			while ((pos < mTplistTxt.length()) && ((mTplistTxt.charAt(pos) == '\n') || (mTplistTxt.charAt(pos) == '\r')))
				pos++;
			oldpos = pos;
			}

		makeCaseDataList();
		}
	
	private void makeCaseDataList()
		{
		// p1 holds the last keyword seen and is not reset per line, so a line without a keyword
		// inherits the previous line's type, or "" before any keyword.
		String typ, p1 = "", ps, text, text2;
		int z, date1;

		caseDataList = new ArrayList<caseData>();
		for (int i = 0; i < textParts.size(); i++)
			{
			ps = textParts.get(i).trim();
			if (ps.startsWith("PERM AV"))
				p1 = "PERM AV";
			else
				if (ps.startsWith("TILLF AV"))
					p1 = "TILLF AV";
				else
					if (ps.startsWith("PÅ VL"))
						p1 = "PÅ VL";
					else
						if (ps.startsWith("INFO"))
							p1 = "INFO";
			z = p1.length();
			if ((z > 0) && ps.startsWith(p1))
				{
				ps = ps.substring(Math.min(z + 1, ps.length()));
				}
			text2 = "";
			// The date comes from the digits before '[' when there are at least 8 and dateToInt
			// gives a non-negative value. Otherwise it comes from the text after '[', cut to its
			// first 8 digits when longer than 8.
			z = ps.indexOf('[');
			if (z != -1)
				{text = ps.substring(0, z);
				text2 = ps.substring(z + 1);
				}
			else text = ps;
			text = db.removeNonNumbers(text);
			if (text2.length() > 8)
				text2 = db.removeNonNumbers(text2);
			if (text2.length() > 8)
				text2 = text2.substring(0, 8);

			date1 = -1;
			if (text.length() >= 8)
				date1 = date.dateToInt(text);
			if (date1 < 0)
				date1 = date.dateToInt(text2);
			typ = p1;
			caseDataList.add(new caseData(typ, date1));
			}
		}
	
	/**
	 * Returns false when anmDat is after the given day, or when any PERM AV entry is dated from
	 * anmDat through that day inclusive. Other entry types never change the result.
	 */
	public boolean onListAtDate(String d)
		{
		int z;
		int onDay = date.dateToInt(d);
		if (anmDat > onDay)
			return false;
		caseData data;
		z = caseDataList.size();
		for (int i = z - 1; i >= 0; i--)
			{
			data = caseDataList.get(i);
			if ((data.date >= anmDat) && (data.typ.equals("PERM AV")) && (data.date <= onDay))
				return false;
			}
		return true;
		}
	}
