/*
 * Holds one entry's constructor values, a db set by setFusion, and three string lists that
 * setNoDoAccGen parses from a db answer.
 */
package ismart.admin;

import java.util.ArrayList;
import java.util.Hashtable;

import obderio.db;

class StepRecPost {
	
	String mDB;
	String idStr;
	String Blgr;
	String antiA, antiB, calcPRA;
	/**
	 * The caller's list itself is stored, so later changes to it show here.
	 */
	ArrayList<String> stepVeto;
	ArrayList<String> noAccGen;
	ArrayList<String> doAccGen;
	ArrayList<String> permGen;
	db mFusion;
	Hashtable<String,String> mHLA;

	public StepRecPost(String db, String rId, String rBlgr, String aA, String aB, ArrayList<String> veto, String cPRA, Hashtable<String,String> hla) {
		mDB=db;
		idStr=rId;
		Blgr=rBlgr;
		antiA=aA;
		antiB=aB;
		stepVeto=veto;
		calcPRA=cPRA;
		mHLA=hla;
	}

	public void setFusion(db dB) {
		
		mFusion=dB;
		
	}

	/**
	 * Rebuilds all three lists from fields 0, 1 and 2 of the answer's first row; each item must
	 * end with '#', so "A#B#C" gives [A, B], "A##" gives [A, ""], and an empty field gives an
	 * empty list.
	 */
	public void setNoDoAccGen(String s) {
		
		noAccGen = new ArrayList<String>();
		doAccGen = new ArrayList<String>();
		permGen = new ArrayList<String>();
			
		// This local shadows the db class name for the rest of the method.
		db db = new db(s);

		int z2,z1=0;
		String ps=db.getField(0,0);
		do {
			z2=ps.indexOf('#',z1);
			if (z2==-1) break;
			noAccGen.add(ps.substring(z1,z2));
			z1=z2+1;
		} while (true);
		
		z1=0;
		ps=db.getField(0,1);
		do {
			z2=ps.indexOf('#',z1);
			if (z2==-1) break;
			doAccGen.add(ps.substring(z1,z2));
			z1=z2+1;
		} while (true);
		
		z1=0;
		ps=db.getField(0,2);
		do {
			z2=ps.indexOf('#',z1);
			if (z2==-1) break;
			permGen.add(ps.substring(z1,z2));
			z1=z2+1;
		} while (true);
		
	}
}
