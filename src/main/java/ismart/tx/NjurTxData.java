/*
 * Plain holder of integer counters and float statistics, all starting at zero. It has no methods,
 * so callers fill and read the package-private fields directly.
 */
package ismart.tx;

class NjurTxData {
	int tot=0;
	int nAD=0;
	int nLD=0;
	int blgrincomp=0;
	
	int citMedel=0;
	int citMedian=0;
	
	int blgrA=0;
	int blgrO=0;
	int blgrB=0;
	int blgrAB=0;
	
	int tx1=0;
	int tx2=0;
	int tx3=0;
	int tx4=0;
	
	int nyVL_1st=0;
	int nyVL_2nd=0;
	int nyVL_3rd=0;
	int nyVL_4plus=0;
	
	float ageAD=0;
	float ageLD=0;
	float ageMinAD=0;
	float ageMinLD=0;
	float ageMaxAD=0;
	float ageMaxLD=0;
	
	float vtidMedel=0;
	float vtidMedian=0;
	float vtidMin=0;
	float vtidMax=0;
	
	float vlAgeMedian=0;
	float vlAgeMin=0;
	float vlAgeMax=0;

}
