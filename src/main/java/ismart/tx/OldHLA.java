/*
 * Plain holder of string arrays per HLA locus, plus a second group of ser-prefixed arrays. All
 * fields start null until callers assign them.
 */
package ismart.tx;

class OldHLA {
	 public String[] A;
	 public String[] B;
	 public String[] C;
	 public String[] DR;
	 public String[] DR345;
	 public String[] DQA;
	 public String[] DQB;
	 public String[] DPA;
	 public String[] DPB;

	 public String[] serA;
	 public String[] serB;
	 public String[] serC;
	 public String[] serDR;
	 public String[] serDQ;
	 public String[] serBw;
}
