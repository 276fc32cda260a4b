/*
 * Holds per-locus MFI and date values; the numbers start at -1 and the dates at empty strings.
 */
package ismart.nrecip;

/** intermed class used in coordinating HLA data */
class summaryLocus {
  String locus;
  float maxMfi = -1;
  float lastMfi = -1;
  String firstDate = "";
  String lastDate = "";
  String maxDate = "";
  boolean lastSubtype;
  String comment; // optional comment
}
