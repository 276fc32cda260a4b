/*
 * Static float statistics over lists: minimum, maximum, median, least-squares slope and a sorted
 * copy. On an empty list, min, max and median return -1, which cannot be told apart from a real
 * value of -1.
 */
package obdeRio;

import java.awt.Point;
import java.util.ArrayList;

public class rasMath
{
	public static float min(ArrayList<Float> data)
	{
		if (data.size() == 0) return -1;
		Float f = data.get(0);
		for (int i = 1; i < data.size(); i++)
			if (data.get(i) < f) f = data.get(i);
		return f;
	}
	
	public static float max(ArrayList<Float> data)
	{
		if (data.size() == 0) return -1;
		Float f = data.get(0);
		for (int i = 1; i < data.size(); i++)
			if (data.get(i) > f) f = data.get(i);
		return f;
	}
	
	public static float calcMedian(ArrayList<Float> data)
	{
		// Works on a sorted copy; an even count averages the two middle values, e.g. [3,1,2,4]
		// sorts to 1,2,3,4 and gives (2+3)/2 = 2.5.
		if (data.size() == 0) return -1;
		ArrayList<Float> sort_kopia = sortera(data);
	   	int tot = sort_kopia.size();
	   	if (tot%2 == 0)
	   		return (sort_kopia.get(tot/2-1)+sort_kopia.get(tot/2))/2.F;
	   	else
	   		return sort_kopia.get(tot/2);
	}

	public static float calcSlope(ArrayList<Point> data)
	{
		// The first pass finds the mean x; the second computes (Σxy − ΣxΣy/n)/Σ(x−mean)². For
		// (0,0),(1,2),(2,4): (10 − 3·6/3)/2 = 2.
		if (data.size() < 2) return 0;
		long x,y,n;
		float xsum,ysum,xysum,x2sum;
		float m, mX;
		n = 0;
		xsum = ysum = xysum = x2sum = 0;
		for (int i = 0; i < data.size(); i++)
		{
			xsum += data.get(i).x;
			n++;
		}
		mX = xsum/n;		
		xsum = 0;
		n = 0;
		for (int i = 0; i < data.size(); i++)
		{
			x   = data.get(i).x;
			y   = data.get(i).y;
			xsum += x;
			ysum += y;
			xysum += (x*y);
			x2sum += ((x-mX)*(x-mX));
			n++;
		}
		// Fewer than two points, or all points sharing one x, give 0.
		if (x2sum == 0) return 0; // E.g. attempting to divide by zero!!!
		m = (xysum - ((xsum*ysum)/n))/x2sum;
		return m;
	}

	public static ArrayList<Float> sortera(ArrayList<Float> data)
	{
		// Returns a new ascending list and leaves the input untouched. Each value goes before the
		// first strictly greater one, so equal values keep their input order.
		ArrayList<Float> sort = new ArrayList<Float>();
		Float f;
		boolean fnd = false;
		for (int i = 0; i < data.size(); i++)
		{	// insertion sort
			f = data.get(i);
			fnd = false;
			for (int j = 0; j < sort.size(); j++)
			{
				if (sort.get(j) > f)
				{
					sort.add(j,f);
					fnd = true;
				}
				if (fnd) break;
			}
			if (!fnd) sort.add(f);
		}
		return sort;
	}
	
	
}
