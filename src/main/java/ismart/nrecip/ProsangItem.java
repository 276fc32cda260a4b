/*
 * Turns one patient block of a line-split text report into fields and a summary text. A caller
 * creates the item with startline and must set endline before calling updateItem. updateItem walks
 * the block's lines, matches each against the Swedish label strings and fills the matching fields,
 * pulling continuation lines after some labels. Lines matching no label become comments. It then
 * builds text through makeText, and convertToTpListItem copies fields, that text and mapped codes
 * into a TpListItem.
 */
package ismart.nrecip;

import ismart.tx.nHLA;

import obdeRio.NRID;

import obderio.date;
import obderio.db;

class ProsangItem
	{
	public int startline;
	public int endline;
	/**
	 * Code refers to these labels by index (0 = Scandianummer … 9 = Kommentarer), and makeText
	 * prints them, so reordering or inserting entries changes both parsing and output.
	 */
	public static String[] labels = new String[] { "Scandianummer", "Uppsatt på väntelista:", "Senaste serum:", "HLA-typ genomisk:", "HLA-typ serologisk:", "Senaste antikroppsanalys:", "Senaste screening:", "Tidigare transplantationer:", "Ackumulerade antikroppar:", "Kommentarer:" };
	
	String pnr = "";
	String namn = "";
	String scandianr = "";
	String anmdat = "";
	String taggar = "";
	String vikt = "";
	String langd = "";
	String blgr = "";
	String RhD = "";
	String lastserum = "";
	String lastserumDef = "";
	String genHLA = "";
	String serHLA = "";
	String lastABanalys = "";
	String lastScreen = "";
	String tidTx = "";
	String ackAB = "";
	String komm = "";
	String behenh = "";
	
	String text = "";

	public ProsangItem(String p, String n, int x)
		{
		pnr = p;
		namn = n;
		startline = x;
		}
	
	/**
	 * Scans lines startline+1 through endline inclusive, and only the first label test that hits
	 * is used for a line. The continuation loops read lines[i+1] with no check against endline, so
	 * they can reach past the block. The array must hold a line after each such label line.
	 */
	public void updateItem(String[] lines)
		{
		int z;
		int cc = 0;
		String ps = "";
		// Set only when the Kommentarer label is seen. They mark the tag and unit lines so that
		// the fallback at the end does not also append them to komm.
		int tagLine = -1;
		int enhLine = -1;
		for (int i = startline + 1; i <= endline; i++)
			{
			if (lines[i].contains(labels[0]))
				{
				scandianr = extractValue(lines[i], labels[0]);
				continue;
				}
			if (lines[i].contains(labels[9]))
				{
				// The two lines after the Kommentarer label are taken as tags and treating unit.
				// The loop still visits them afterwards, and they are kept out of komm only
				// through tagLine and enhLine.
				taggar = lines[tagLine = (i + 1)].trim();
				behenh = lines[enhLine = (i + 2)].trim();
				continue;
				}
			if (lines[i].contains(labels[1]))
				{
				anmdat = extractValue(lines[i], labels[1]);
				// Splits on single spaces by position. For example, "A RhD pos 70 kg 175 cm
				// Uppsatt…" gives blgr "A", RhD "pos", vikt "70" (parts[4] holds "kg") and langd
				// "175" (parts[6] holds "cm").
				String[] parts = lines[i].split(" ");
				blgr = parts.length > 0 ? parts[0] : "";
				RhD = parts.length > 2 ? parts[2] : "";
				vikt = (parts.length > 4) && (parts[4].contains("kg")) ? parts[3] : "";
				langd = (parts.length > 6) && (parts[6].contains("cm")) ? parts[5] : "";
				continue;
				}
			if (lines[i].contains(labels[2]))
				{
				lastserum = extractValue(lines[i], labels[2]);
				// Splits at the first space, so "X Y Z" gives lastserum "X" and lastserumDef "Y
				// Z". With no space, lastserumDef keeps its previous value.
				z = lastserum.indexOf(' ');
				if (z != -1)
					{
					lastserumDef = lastserum.substring(z).trim();
					lastserum = lastserum.substring(0, z).trim();
					}
				continue;
				}
			// Labels 3–8 must start the line, while labels 0, 1, 2 and 9 may appear anywhere in
			// it.
			if (lines[i].startsWith(labels[3]))
				{
				genHLA = extractValue(lines[i], labels[3]);
				// Appends up to 5 following lines holding DRB, DQB1 or DPB1. Setting cc to 5 ends
				// the loop at the first other line, and i++ consumes each appended line so the
				// main loop skips it.
				for (cc = 0; cc < 5; cc++)
					{
					ps = lines[(i + 1)];
					if ((!ps.contains("DRB")) && (!ps.contains("DQB1")) && (!ps.contains("DPB1")))
						{
						cc = 5;
						}
					else
						{
						genHLA = genHLA + ' ' + ps.trim();
						i++;
						}
					}
				continue;
				}
			if (lines[i].startsWith(labels[4]))
				{
				serHLA = extractValue(lines[i], labels[4]);
				continue;
				}
			if (lines[i].startsWith(labels[5]))
				{
				ps = extractValue(lines[i], labels[5]);
				z = ps.indexOf("[A");
				// Starts a new line before the first "[A" part of the value.
				lastABanalys = z == -1 ? ps : ps.substring(0, z) + '\n' + ps.substring(z);
				// Appends up to 10 following lines until one starts with the screening label.
				// Lines starting with "[" go on a new line, and others are joined with a space.
				for (cc = 0; cc < 10; cc++)
					{
					ps = lines[(i + 1)];
					if (ps.startsWith(labels[6]))
						{
						cc = 10;
						}
					else
						{
						if (ps.startsWith("["))
							lastABanalys += '\n';
						else
							lastABanalys += ' ';
						lastABanalys += ps.trim();
						i++;
						}
					}
				continue;
				}
			if (lines[i].startsWith(labels[6]))
				{
				ps = extractValue(lines[i], labels[6]);
				z = ps.indexOf("- [");
				// Each "- [" entry gets its own line: the first inside the value, then up to 15
				// following lines that start with "- [".
				lastScreen = z == -1 ? ps : ps.substring(0, z) + '\n' + ps.substring(z);
				for (cc = 0; cc < 15; cc++)
					{
					ps = lines[(i + 1)];
					if (ps.startsWith("- ["))
						{
						lastScreen = lastScreen + '\n' + ps.trim();
						i++;
						}
					else
						{
						cc = 15;
						}
					}
				continue;
				}
			if (lines[i].startsWith(labels[7]))
				{
				ps = lines[(i + 1)].trim();
				// A following line longer than 12 characters after trimming is taken as transplant
				// history and consumed. Otherwise tidTx is cleared and that line is left to the
				// main loop.
				if (ps.length() > 12)
					{
					i++;
					tidTx = lines[i].trim();
					z = tidTx.indexOf("Donators HLA-typ");
					if (z > 0)
						tidTx = tidTx.substring(0, z) + '\n' + tidTx.substring(z);
					// Up to 10 more lines: allele lines join with a space, while donor HLA lines
					// and Njure/HSCT lines each start a new line.
					for (cc = 0; cc < 10; cc++)
						{
						String s3 = lines[(i + 1)];
						if ((s3.contains("DRB1")) || (s3.contains("DQB1")) || (s3.contains("DPB1")))
							{
							tidTx = tidTx + ' ' + s3.trim();
							i++;
							}
						else
							{
							if (s3.contains("Donators HLA-typ"))
								{
								tidTx = tidTx + '\n' + s3.trim();
								i++;
								}
							else
								{
								if ((s3.contains("Njure")) || (s3.contains("HSCT")))
									{
									tidTx = tidTx + '\n' + s3.trim();
									i++;
									}
								else
									{
									cc = 10;
									}
								}
							}
						}
					continue;
					}
				tidTx = "";
				continue;
				}
			if (lines[i].startsWith(labels[8]))
				{
				ackAB = extractValue(lines[i], labels[8]);
				// Appends up to 6 following lines, joined by spaces, until one starts with the
				// serological HLA label.
				for (cc = 0; cc < 6; cc++)
					{
					String s3 = lines[(i + 1)];
					if (s3.startsWith(labels[4]))
						{
						cc = 6;
						}
					else
						{
						ackAB = ackAB + ' ' + s3.trim();
						i++;
						}
					}
				continue;
				}
			ps = lines[i];
			ps = ps.replace("Kommentarer:", "");
			// Anything not consumed above, except the tag and unit lines and known header and
			// footer texts, counts as comment text.
			if ((i != tagLine) && (i != enhLine) && (ps != null) && (!ps.startsWith("/reports/investigationPatient/investigationPatient.jasper")) && (!ps.startsWith("Kommentarer")) && (!ps.startsWith("Taggar")) && (!ps.startsWith("Behandlande enhet")) && (!ps.startsWith("Klinisk immunologi och transfusionmedici")) && (!ps.startsWith("Transplantationsimmunologi")) && (!ps.startsWith("22185 LUND")) && (!ps.startsWith("Transplantationsväntelista")) && (!ps.startsWith("Njure, VL njure")) && (!ps.startsWith("Utskriftsdatum")) && (!ps.startsWith("Sida ")) && (!ps.startsWith("ACTIVE, VL")))
				{
				// A line with exactly eight digits for which date.dateToInt is positive is
				// followed by a space instead of a newline, so the next comment line joins it.
				boolean b = (db.removeNonNumbers(ps).length() == 8) && (date.dateToInt(ps) > 0);
				komm = komm + ps + (b ? ' ' : '\n');
				}
			}
		text = makeText();
		}

	/**
	 * Returns the text after the label plus one separator character, trimmed, or "" when the label
	 * is missing. For example, "Scandianummer 123" gives 0+13+1 = 14 and then "123". Math.min
	 * keeps the index valid when the label ends the line.
	 */
	private String extractValue(String line, String label)
		{
		int z = line.indexOf(label);
		if (z == -1) return "";
		z = Math.min(z + label.length() + 1, line.length());
		return line.substring(z).trim();
		}

	/**
	 * Rebuilds the summary in a fixed order and also stores it in the text field. When
	 * NRID.isValid rejects pnr, a hyphen goes after its eighth character, which needs pnr to have
	 * at least 8 characters or substring throws.
	 */
	public String makeText()
		{
		String pnrstr = pnr;
		if (!NRID.isValid(pnr))
			pnrstr = pnr.substring(0, 8) + "-" + pnr.substring(8);
		text = labels[0] + " " + scandianr + "   ";
		text += pnrstr + "   " + namn + "\n\n";
		text += blgr + ' ' + "RhD " + RhD + '\t' + labels[1] + ' ' + anmdat + '\t';
		if (vikt.length() > 0)
			text += vikt + ' ' + "kg ";
		if (langd.length() > 0)
			text += langd + ' ' + "cm ";
		text += "\n\n";
		text += "Taggar: " + taggar + "\n\n";
		text += "Behandlande enhet: " + behenh + "\n\n";
		text += labels[3] + " " + genHLA + "\n\n";
		text += labels[4] + " " + serHLA + "\n\n";
		text += labels[8] + " " + ackAB + "\n\n";
		text += labels[5] + " " + lastABanalys + "\n\n";
		text += labels[6] + " " + lastScreen + "\n\n";
		text += labels[2] + " " + lastserum + ' ' + lastserumDef + "\n\n";
		text += labels[7] + " " + tidTx + "\n\n";

		text += "Kommentarer: " + komm + "\n\n";
		return text;
		}
	
	/**
	 * Copies parsed fields into a new TpListItem. The name gets a comma inserted at its first
	 * space and is capped at 32 characters after adjustment. The prio fields, xtest and encode are
	 * reset to zero or empty.
	 */
	public TpListItem convertToTpListItem(int utskriftsdatum)
		{
		TpListItem item = new TpListItem();
		item.pnr = pnr;
		item.scnr = scandianr;
		item.namn = namn;
		int z = item.namn.indexOf(' ');
		if (z != -1)
			item.namn = item.namn.substring(0, z) + ',' + item.namn.substring(z);
		item.namn = db.adjustMacString(item.namn);
		if (item.namn.length() > 32)
			item.namn = item.namn.substring(0, 32);
		item.enhet = convertEnhet(behenh);
		item.enhkod = convertEnhetToEnhkod(item.enhet);
		item.blgr = 0;
		// AB must be tested before A, since "AB" also starts with "A". The codes are AB 4, A 1, O
		// or 0 2, B 3, and anything else 0.
		if (blgr.startsWith("AB"))
			item.blgr = 4;
		else if (blgr.startsWith("A"))
				item.blgr = 1;
			else if ((blgr.startsWith("O")) || (blgr.startsWith("0")))
					item.blgr = 2;
				else if (blgr.startsWith("B"))
						item.blgr = 3;
		item.anmdat = date.dateToInt(anmdat);
		int idag = date.dateToInt(date.today());
		// Waiting time is the difference of the two dateToInt values, or -1 when anmdat did not
		// give a positive value.
		item.vtid = item.anmdat > 0 ? idag - item.anmdat : -1;
		item.tillf = taggar.contains("VL pausad");
		item.text = db.adjustMacString(db.maskTabReturn(text));
		item.prioTid = 0;
		item.prioAge = 0;
		item.prioHLA = 0;
		item.xtest = 0;
		item.prioTot = 0L;
		item.prioVeto = false;
		item.encode = "";
		item.HLAupdStr = nHLA.vl_HLA_makeUpdStr(genHLA, serHLA);
		return item;
		}

	/**
	 * Maps the first two characters of the treating-unit line to a town name, or "" when none
	 * match.
	 */
	private String convertEnhet(String s)
		{
		if (s.startsWith("HD")) return "HALMSTAD";
		if (s.startsWith("HG")) return "HELSINGBORG";
		if (s.startsWith("HM")) return "HÄSSLEHOLM";
		if (s.startsWith("KA")) return "KARLSKRONA";
		if (s.startsWith("KD")) return "KRISTIANSTAD";
		if (s.startsWith("KN")) return "KARLSHAMN";
		if (s.startsWith("LA")) return "LANDSKRONA";
		if (s.startsWith("LJ")) return "LJUNGBY";
		if (s.startsWith("LU")) return "LUND";
		if (s.startsWith("MA")) return "MALMÖ";
		if (s.startsWith("SI")) return "SIMRISHAMN";
		if (s.startsWith("TR")) return "TRELLEBORG";
		if (s.startsWith("VÄ")) return "VÄXJÖ";
		if (s.startsWith("YS")) return "YSTAD";
		if (s.startsWith("ÄN")) return "ÄNGELHOLM";
		if (s.startsWith("VG")) return "VARBERG";
		return "";
		}
	
	/**
	 * Maps a town name to a four-letter code. Several towns reuse another town's code (TRELLEBORG
	 * to malm, LANDSKRONA to hbrg, SIMRISHAMN to ystd, VARBERG to halm), and unknown or empty
	 * names give "".
	 */
	private String convertEnhetToEnhkod(String s)
		{
		if (s.equals("MALMÖ")) return "malm";
		if (s.equals("LUND")) return "lund";
		if (s.equals("HELSINGBORG")) return "hbrg";
		if (s.equals("ÄNGELHOLM")) return "ahlm";
		if (s.equals("YSTAD")) return "ystd";
		if (s.equals("KRISTIANSTAD")) return "krsd";
		if (s.equals("HÄSSLEHOLM")) return "hhlm";
		if (s.equals("VÄXJÖ")) return "vxjo";
		if (s.equals("HALMSTAD")) return "halm";
		
		if (s.equals("TRELLEBORG")) return "malm";
		if (s.equals("KARLSHAMN")) return "khmn";
		if (s.equals("KARLSKRONA")) return "krna";
		if (s.equals("LJUNGBY")) return "ljby";
		if (s.equals("LANDSKRONA")) return "hbrg";
		if (s.equals("SIMRISHAMN")) return "ystd";
		if (s.equals("VARBERG")) return "halm";
		return "";
		}
	}
