/*
 * Holds a column index with two int values, d and t.
 */
package ismart.coord;

class labSortItem {
	int col;
	int d,t;
	public labSortItem(int col,int d,int t)
	{
		this.col=col;
		this.d=d;
		this.t=t;
	}

}
