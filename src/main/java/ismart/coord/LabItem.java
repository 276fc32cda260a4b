/*
 * Holds one dated set of lab results as plain strings, with a per-analyte enabled flag and a
 * parallel set of x-suffixed strings. Callers can read values positionally through GetFromIndex,
 * which fixes the order: date, time, the named analytes, then ten reserve slots.
 */
package ismart.coord;

public class LabItem
{
	/**
	 * Positions 0 and 1 in GetFromIndex; null until assigned.
	 */
	public String date=null;
	public String time=null;
	
	/**
	 * The named analytes occupy positions 2 to 28 in GetFromIndex, in the declaration order from
	 * crp through laktat.
	 */
	public String crp = null;
	public String hb = null;
	public String evf = null;
	public String lpk = null;
	public String tpk = null;
	public String crea = null;
	public String na = null;
	public String k = null;
	public String bil = null;
	public String asat = null;
	public String alat = null;
	public String alp = null;
	public String gt = null;
	public String ld = null;
	public String alb = null;
	public String glc = null;
	public String hba1c = null;
	public String amyl = null;
	public String ck = null;
	public String ckmb = null;
  public String trop = null;
  public String dimer = null;
  public String myogl = null;
  public String pk = null;
  public String aptt = null;
  public String antitromb = null;
  public String laktat = null;
  /**
   * The reserve slots res1 to res10 map to positions 29 to 38 in GetFromIndex and have no enabled
   * flag or x-suffixed counterpart.
   */
  public String res1 = null;
  public String res2 = null;
  public String res3 = null;
  public String res4 = null;
  public String res5 = null;
  public String res6 = null;
  public String res7 = null;
  public String res8 = null;
  public String res9 = null;
  public String res10 = null;
  
	/**
	 * Every flag starts true, so an item counts as fully enabled until a caller clears a flag;
	 * datetime_enabled covers date and time together.
	 */
	public boolean datetime_enabled = true;
	public boolean crp_enabled = true;
	public boolean hb_enabled = true;
	public boolean evf_enabled = true;
	public boolean lpk_enabled = true;
	public boolean tpk_enabled = true;
	public boolean crea_enabled = true;
	public boolean na_enabled = true;
	public boolean k_enabled = true;
	public boolean bil_enabled = true;
	public boolean asat_enabled = true;
	public boolean alat_enabled = true;
	public boolean alp_enabled = true;
	public boolean gt_enabled = true;
	public boolean ld_enabled = true;
	public boolean alb_enabled = true;
	public boolean glc_enabled = true;
	public boolean hba1c_enabled = true;
	public boolean amyl_enabled = true;
	public boolean ck_enabled = true;
	public boolean ckmb_enabled = true;
  public boolean trop_enabled = true;
  public boolean dimer_enabled = true;
  public boolean myogl_enabled = true;
  public boolean laktat_enabled = true;
  public boolean antitromb_enabled = true;
  public boolean pk_enabled = true;
  public boolean aptt_enabled = true;

	// x-version
	public String crp_x;
	public String hb_x;
	public String evf_x;
	public String lpk_x;
	public String tpk_x;
	public String crea_x;
	public String na_x;
	public String k_x;
	public String bil_x;
	public String asat_x;
	public String alat_x;
	public String alp_x;
	public String gt_x;
	public String ld_x;
	public String alb_x;
	public String glc_x;
	public String hba1c_x;
	public String amyl_x;
	public String ck_x;
	public String ckmb_x;
  public String trop_x;
  public String dimer_x;
  public String myogl_x;
  public String laktat_x;
  public String antitromb_x;
  public String pk_x;
  public String aptt_x;
	
	/**
	 * Maps a position to its field with a plain switch, so the order here must stay in step with
	 * any code that builds rows or columns by index. For example, index 9 returns k and index 38
	 * returns res10. A field that was never set comes back as null, not as an empty string.
	 */
	public String GetFromIndex(int index)
	{
		switch (index)
		{
		case 0:
			return date;
		case 1:
			return time;
		case 2:
			return crp;
		case 3:
			return hb;
		case 4:
			return evf;
		case 5:
			return lpk;
		case 6:
			return tpk;
		case 7:
			return crea;
		case 8:
			return na;
		case 9:
			return k;
		case 10:
			return bil;
		case 11:
			return asat;
		case 12:
			return alat;
		case 13:
			return alp;
		case 14:
			return gt;
		case 15:
			return ld;
		case 16:
			return alb;
		case 17:
			return glc;
		case 18:
			return hba1c;
		case 19:
			return amyl;
		case 20:
			return ck;
		case 21:
			return ckmb;
		case 22:
			return trop;
		case 23:
			return dimer;
		case 24:
			return myogl;
		case 25:
			return pk;
		case 26:
			return aptt;
		case 27:
			return antitromb;
		case 28:
			return laktat;
		case 29:
			return res1;
		case 30:
			return res2;
		case 31:
			return res3;
		case 32:
			return res4;
		case 33:
			return res5;
		case 34:
			return res6;
		case 35:
			return res7;
		case 36:
			return res8;
		case 37:
			return res9;
		case 38:
			return res10;

		}	
		// Any index outside 0 to 38, negative ones included, falls through to an empty string.
		// Callers therefore cannot tell an unknown index from an empty value.
		return "";
	}
}
