/*
 * Holds row, date and time; row and time are cast to short and wrap beyond 32767.
 */
package ismart.coord;

class grafItem {
	short row,time;
	int date;
	
	public grafItem(int row,int date,int time)
	{
		this.row=(short)row;
		this.date=date;
		this.time=(short)time;
	}

}
