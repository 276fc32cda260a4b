/*
 * Sorts parallel date and time lists into time order and returns the original indexes in that
 * order. The list constructor stores the inputs. getOrder makes one helper object per date with
 * the two-argument constructor, holding its index and a numeric key, then sorts them and reads the
 * indexes back.
 */
package ismart.coord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import obderio.db;

class scandiaOrder {

	int i;
	String datetime;
	ArrayList<String> datearray;
	ArrayList<String> timearray;

	/**
	 * Compares keys as longs, so keys must be digits only; other text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private Comparator<scandiaOrder> datetime_comp=new Comparator<scandiaOrder>() {
		@Override
		public int compare(scandiaOrder item1, scandiaOrder item2) {
			Long v1=Long.parseLong(item1.datetime);
			Long v2=Long.parseLong(item2.datetime);
			return v1.compareTo(v2);
		}
	};


	public scandiaOrder(ArrayList<String> dateArray, ArrayList<String> timeArray)
	{
		datearray=dateArray;
		timearray=timeArray;
	}

	public scandiaOrder(int i,String datetime)
	{
		this.i=i;
		this.datetime=datetime;
	}
	
	public ArrayList<Integer> getOrder() {
	
		ArrayList<scandiaOrder> orderarray=new ArrayList<scandiaOrder>();

		for(int i=0;i<datearray.size();i++) {
			String t;
			// A date with no matching time gets 0000; e.g. dates 5 and 4 with times 1230 and none
			// give keys 51230 and 40000, so getOrder returns [1, 0].
			if(i<timearray.size()) t=timearray.get(i);
			else t="0000";
			orderarray.add(new scandiaOrder(i,datearray.get(i)+db.removeNonNumbers(t)));
		}

		// Collections.sort is stable, so equal keys keep their input order.
		Collections.sort(orderarray,datetime_comp);

		ArrayList<Integer> order=new ArrayList<Integer>();

		for(int i=0;i<orderarray.size();i++) {
			order.add(orderarray.get(i).i);		
		}

		return order;
	}
}
