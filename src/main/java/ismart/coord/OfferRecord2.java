package ismart.coord;

import java.util.ArrayList;

import obdeRio.rasTidpunkt;

/**
 * Stores a dataset from an organ offer. Contains methods for filtering accepted offers.
 */
public class OfferRecord2 {
	String uid;
	String erbj;
	String txenh;
	String tidp;
	String respit;
	String jatack;
	String nejtack;
	String sign;
	String motiv;
	String komm;
	String mail;
	/**
	 * Values are stored as given. The filters call length() on jatack and nejtack, so these must
	 * not be null. An empty string means no answer.
	 */
	public OfferRecord2(String uid, String erbj, String txenh, String tidp, String respit, String jatack, String nejtack, String sign, String motiv, String komm, String mail){
		this.uid=uid;
		this.erbj=erbj;
		this.txenh=txenh;
		this.tidp=tidp;
		this.respit=respit;
		this.jatack=jatack;
		this.nejtack=nejtack;
		this.sign=sign;
		this.motiv=motiv;
		this.komm=komm;
		this.mail=mail;	
	}
	public void printConsole2(){
		
	}
	public static ArrayList<String> getJaTack(ArrayList<OfferRecord2> offers){
		// A null type counts offers of every type.
		return getJaTack(offers, null);
	}
	/** 
	 * returns the tx units of the records with a "ja" answer. If a record has both a "ja" answer 
	 * and a "nej" answer, it is included only if the "ja" answer is the later one.
	 * 
	 * @param offers records to check
	 * @param typerbj if not null and length>0: consider only that type. 
	 * @return list of tx units
	 */
	public static ArrayList<String> getJaTack(ArrayList<OfferRecord2> offers, String typerbj){
		ArrayList<String> arr=new ArrayList<String>();
		for(int i=0;i<offers.size();i++){
			String jatack=offers.get(i).jatack;
			String nejtack=offers.get(i).nejtack;
			String erbjtyp=offers.get(i).erbj;
			// Records whose type differs from a non-empty typerbj are skipped.
			if(typerbj!=null&&typerbj.length()>0&&!typerbj.equals(erbjtyp))continue;
			if(jatack.length()>0) {
				// The list is not deduplicated, so a tx unit appears once per accepting record.
				if(nejtack.length()==0)arr.add(offers.get(i).txenh);
				else if(rasTidpunkt.isLater(jatack, nejtack))arr.add(offers.get(i).txenh);
			}
		}
		return arr;
	}
	/**
	 * Opposite of getJaTack's type filter: records of typerbj are skipped. A null or empty typerbj
	 * counts all records.
	 */
	public static ArrayList<String> getJaTackExcluding(ArrayList<OfferRecord2> offers, String typerbj){
		ArrayList<String> arr=new ArrayList<String>();
		for(int i=0;i<offers.size();i++){
			String jatack=offers.get(i).jatack;
			String nejtack=offers.get(i).nejtack;
			String erbjtyp=offers.get(i).erbj;
			if(typerbj!=null&&typerbj.length()>0&&typerbj.equals(erbjtyp))continue;
			if(jatack.length()>0) {
				if(nejtack.length()==0)arr.add(offers.get(i).txenh);
				else if(rasTidpunkt.isLater(jatack, nejtack))arr.add(offers.get(i).txenh);
			}
		}
		return arr;
	}
	

}
