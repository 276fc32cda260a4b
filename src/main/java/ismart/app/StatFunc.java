package ismart.app;

import ismart.base.rasAdressBok;
import ismart.base.rasBokningsBok;

import java.awt.Desktop;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import obdeRio.rasDB;

import obderio.date;
import obderio.db;

public class StatFunc {
	// Konverteringar
	public enum ALGORITM {
		gL_TO_mmolL,
		mmolL_TO_gL,		
		UL_TO_ukatL,
	    ukatL_TO_UL
	}

	public enum DATATYPE {
		FLOAT,
		STR,
	}

	public static float HEMOGLOBIN_conversion_factor = 0.06206f;
	public static float    UL_to_ukatL_conversion_factor = 0.01667f;	

	public static rasAdressBok mAdressBok = null;
	public static rasBokningsBok  mBoknBokW =null;
	public static DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {
	    private static final long serialVersionUID = 950981017382143675L;
	    @Override
	    public void setHorizontalAlignment(int alignment) {
	        super.setHorizontalAlignment(JLabel.CENTER);
	    }
	};
	public static void showAdressBok(boolean v) {
		if (mAdressBok == null) {
			mAdressBok = new rasAdressBok(  "",false);
		}  
		mAdressBok.reset(v);
	}
	public static void showBoknBok(boolean v) {
		if (mBoknBokW == null) {
			mBoknBokW = new rasBokningsBok(  "");
		}  
		mBoknBokW.reset(v);
	}
	public static void openWebpage(String page) {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
		    try {
		        desktop.browse(new URL(page).toURI());
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}
	public static short codeDB(String ps) {
		String str=ps;
		byte[] b=new byte[2];
		if (str==null || str.length()<2) {
			str=App.getDB();
		} else {
			str=ps.substring(0, 2).toUpperCase();
		}
		b[0]=(byte) str.charAt(0);
		b[1]=(byte) str.charAt(1);
		return db.convertArrayToShort(b);
	}		
   public static String convertDbToTxenh(String s) {
	  String ps=s; 
	  if (ps.length()==0)  ps=App.getDB();
	   switch (ps) {
       case "MA": s+="1"; break;
       case "HU": s+="3"; break;
       case "GB": s+="4"; break;
       case "UP": s+="5"; break;
       default: s+="0";
	  }
	  return s;
   }
  public static  String getLanguageCode(String b) {
	  if (b.equals("English")) return "ENG";
      if (b.equals("Svenska")) return  "SWE";
      return "";
  }
  public static void fillLanguageMenu(JComboBox<String> combo) {
		combo.removeAllItems();
		combo.addItem("");
		combo.addItem("English");
		combo.addItem("Svenska");
 	}
  public static void fillBlgrMenu(JComboBox<String> combo) {
		combo.removeAllItems();
		combo.addItem("");
		combo.addItem("O");
		combo.addItem("B");
		combo.addItem("AB");
		combo.addItem("A");
		combo.addItem("A1");
		combo.addItem("A2");
		combo.addItem("A1B");
		combo.addItem("A2B");
 	}  

	public static Hashtable<Integer,String[]> makeHash(String s) {
		Hashtable<Integer,String[]> data=new Hashtable<Integer,String[]>();
		if (s.length()==0) return data;
		int cc=0;
        String[] rows=s.split("#");
        for (int i=0;i<rows.length;i++){
        	if (rows[i].length()==0) continue;
        	String[] cols=rows[i].split(";");
     	    data.put(cc++, cols);
        }
		return data;
	}
	
	public static String makeLoggStr(String typ,String id,int id2,int id3,String anv,String db) {
		String s;
		if (db.equals("AD")) db="PU";
		if (typ.length()>16) typ=typ.substring(0,16);
		if (anv.length()>16) anv=anv.substring(0,16);
		typ=typ.replace("'","''");
		anv=anv.replace("'","''");
		s="insert into "+db+".dbo.smart_logg (tid,typ,id,id2,id3,anv) values ";
		s+="(convert(char(19),(select getdate()),120),'"+typ+"',"+id+",";
		s+=(id2>0 ? String.valueOf(id2) : "null");
		s+=",";
		s+=(id3>0 ? String.valueOf(id3) : "null");
		s+=",'"+anv+"')";
		return s;
	}
	
	public static boolean isBlgrInkomp(String rBlgr,String dBlgr) {
		if (rBlgr.length()==0 || dBlgr.length()==0) return false;
		if (dBlgr.charAt(0)=='A' && dBlgr.endsWith("B")) {	
			if (rBlgr.charAt(0)=='A' && rBlgr.endsWith("B")) return false; 
			return true;
		}
		if (dBlgr.charAt(0)=='O') return false;		
		if (rBlgr.charAt(0)==dBlgr.charAt(0)) return false;
		if (dBlgr.charAt(0)=='A') {
			if (rBlgr.charAt(0)=='O' || rBlgr.charAt(0)=='B') return true;
		} else if (dBlgr.charAt(0)=='B') {
			if (rBlgr.charAt(0)=='O' || rBlgr.charAt(0)=='A') return true;
		}
		return false;
	}		

	public static int calc_CIT(String reperfTime,String donId) {
		String s1,s2;
		int dat1,dat2;
		int t1,t2;
		int citTime;
		reperfTime=rasDB.removeNonNumbers(reperfTime);
		if (reperfTime.length()<12) return -1;
		if (donId==null) return -1;
		long donNr;
		try {
			donNr=Long.parseLong(donId.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
		String insituTime="select tidp_insitu";
		 s1=insituTime+" from PU.dbo.ddonor_bas where id="+donNr;
		 s2=insituTime+" from PU.dbo.ddonor_min where id="+donNr;
	 	 insituTime="SQLLIST\u0001"+s1+'\u0002'+'\u0001'+s2+'\u0002';	
		 insituTime=App.sendDatabase(insituTime);	
		 s1=db.extractSqlAnswer(insituTime,0).trim();
		 s2=db.extractSqlAnswer(insituTime,1).trim();	
		 if (!db.ERROR(s1,false,"") && s1.length()>0) insituTime=s1;
		 else if (!db.ERROR(s2,false,"") && s2.length()>0) insituTime=s2;
		 else return -1;
		 insituTime=rasDB.removeNonNumbers(insituTime); 
		 if (insituTime.length()<12) return -1;
		 dat1=db.dateToInt(reperfTime.substring(0, 8));
		 dat2=db.dateToInt(insituTime.substring(0,8));
		 if (dat1<dat2 || dat2==date.RAS_NO_DATE) return -1;
		 t1=Integer.parseInt(reperfTime.substring(8, 10))*60;
		 t1+=Integer.parseInt(reperfTime.substring(10, 12));
		 t2=Integer.parseInt(insituTime.substring(8, 10))*60;
		 t2+=Integer.parseInt(insituTime.substring(10, 12));
		 if (dat1==dat2 && t1<t2) return -1;
		 if (dat1>dat2) {
			 citTime=24*60-t2+t1+(dat1-dat2-1)*24*60;  
		 } else {
			 citTime=t1-t2;  
		 }
		 if (citTime<0) return -1;
		 return citTime;
	}

	public static String getText(int textId)
    {
        String t;
        String langStr=App.loginData.language;
        switch (textId)
        {
        	case 1:
                if (langStr.equals("SWE")) t= "Arkiv";
                else t= "File";
                break; 
       	    case 100:
                if (langStr.equals("SWE")) t= "Kontrollera tidpunkterna för in-situ perfusion och reperfusion";
                else t= "Check the timepoints for in-situ perfusion and reperfusion";
                break;                
             default:
                t= "";
                break;
        }
        return t;
    }

	public static String convertLab(ALGORITM algorithm,String v,float param, int decs) {
        if (v.length()==0) return "";
        v=db.removeNonNumbersKeepKommaToPunkt(v);
        if (v.length()==0) return "";
        float f=Float.parseFloat(v);
        if (algorithm==ALGORITM.gL_TO_mmolL || algorithm==ALGORITM.UL_TO_ukatL) return db.convertFloatToString(f*param,decs);
        if (algorithm==ALGORITM.mmolL_TO_gL || algorithm==ALGORITM.ukatL_TO_UL) return db.convertFloatToString(f/param,decs);
        return v;
	}
	
	public static String checkLab(String analys,String v1,String v2,DATATYPE datatyp,int decs) {
		if (datatyp==DATATYPE.FLOAT) {
			if (v1.length()>0) v1=db.convertFloatToString(v1,decs);
			if (v2.length()>0) v2=db.convertFloatToString(v2,decs);
		}
		return (v1.equals(v2) ? "" : analys+"="+v1+" vs YASWA: "+v2+'\n');
		
	}

}
