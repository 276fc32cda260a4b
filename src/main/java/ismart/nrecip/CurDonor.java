/*
 * Groups string fields for one recipient and one donor, all left unset until assigned.
 */
package ismart.nrecip;

class CurDonor {    
    String rec_id;
    String rec_cc;
    String rec_scnr;
    String don_id;
    String don_blgr;
    String don_scnr;
    String don_age; 
    String don_DR1;
    String don_DR2;
    String don_KDRI;
}
