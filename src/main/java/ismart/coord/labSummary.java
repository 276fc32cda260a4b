/*
 * Holds a count and float mean, min and max; min starts at -1.
 */
package ismart.coord;

class labSummary {
		int no=0;
		float mean=0,min=-1,max=0;
		
		public labSummary() { }
}
