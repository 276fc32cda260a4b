/*
 * Container of lab values as strings, all empty by default; most tests come as adm_ and last_
 * pairs, while hb through ckmb are single values.
 */
package ismart.coord;

class scandiaLabRecord {

	String adm_krea="";
	String last_krea="";
	String adm_asat="";
	String last_asat="";
	String adm_alat="";
	String last_alat="";
	String adm_alp="";
	String last_alp="";
	String adm_gt="";
	String last_gt="";
	String adm_ld="";
	String last_ld="";
	String adm_bil="";
	String last_bil="";
	String adm_glc="";
	String last_glc="";
	String adm_amylas="";
	String last_amylas="";
	String adm_hba1c="";
	String last_hba1c="";
	String adm_crp="";
	String last_crp="";
	String hb="";
	String na="";
	String k="";
	String lpk="";
	String tr="";
	String pk="";
	String ckmb="";

	public scandiaLabRecord() {

	}

}
