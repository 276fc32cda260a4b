/*
 * Numeric helpers over lists of Integer, Float and Point: copy-and-sort, median, mean, minimum,
 * maximum, a least-squares slope and a string hash. Sorting and medians work on a copy ordered by
 * the ascending comparators, so the caller's list is not reordered. Empty input yields 0 from the
 * medians and the slope, and -1 from the mean, min and max functions.
 */
package obderio;

import java.awt.Point;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class math 
{
	
	// sort data and return result
	public static ArrayList<Integer> sort(ArrayList<Integer> data)
	{
		ArrayList<Integer> sort = new ArrayList<Integer>(data);
		Collections.sort(sort, integerComp);
		return sort;
	}
	
	public static ArrayList<Float> sortF(ArrayList<Float> data)
	{
		ArrayList<Float> sort = new ArrayList<Float>(data);
		Collections.sort(sort, floatComp);
		return sort;
	}

	public static float median(ArrayList<Integer> data)
	{
		ArrayList<Integer> calc = new ArrayList<Integer>(data);
		Collections.sort(calc, integerComp);
		
		int x;
		int sz = calc.size();
		if (sz == 0)
			return 0;
			
		x = sz / 2;
		// For an even count, the two middle values are added and halved in int before widening to
		// float. Sorted 1,2,3,4 gives (2+3)/2 = 2, not 2.5.
		if ((sz % 2) == 0)
			return (calc.get(x - 1) + calc.get(x)) / 2;
		else
			return calc.get(x);		
	}	

	
	/**
	 * The sum and the division are both int, so the mean of 1 and 2 is 1.0.
	 */
	public static float medel(ArrayList<Integer> data)
	{
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		int t = 0;  // total
		int n = 0;  // number of elements
		
		for (int i = 0; i < sz; i++)
		{
			t += data.get(i);
			n++;
		}
		if (n > 0)
			return t / n;
	
		return -1;
	}
	
  public static float min(ArrayList<Integer> data)
  {
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		int t = Integer.MAX_VALUE;  // minimum
		
		for (int i = 0; i < sz; i++)
		   if (data.get(i) < t)
		  	 t = data.get(i);

		return t;
  }

  
  public static float max(ArrayList<Integer> data)
  {
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		int t = Integer.MIN_VALUE;  // maximum
		
		for (int i = 0; i < sz; i++)
		   if (data.get(i) > t)
		  	 t = data.get(i);

		return t;
  }
  // ascending order
	private static Comparator<Integer> integerComp = new Comparator<Integer>() {
		
		@Override
		public int compare(Integer arg0, Integer arg1) {
			
			return arg0.compareTo(arg1);
		}
	};
  
	public static float medianF(ArrayList<Float> data)
	{
		ArrayList<Float> calc = new ArrayList<Float>(data);
		Collections.sort(calc, floatComp);

		int x;
		int sz = calc.size();
		if (sz == 0)
			return 0;
			
		x = sz / 2;
		// Here the halving is done in float and keeps fractions: 2.0 and 3.0 give 2.5.
		if ((sz % 2) == 0)
			return (calc.get(x - 1) + calc.get(x)) / 2;
		else
			return calc.get(x);		
	}	
	
	public static float medelF(ArrayList<Float> data)
	{
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		float t = 0;  // total
		int n = 0;  // number of elements
		
		for (int i = 0; i < sz; i++)
		{
			t += data.get(i);
			n++;
		}
		if (n > 0)
			return t / n;
	
		return -1;
	}
	
  public static float minF(ArrayList<Float> data)
  {
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		float t = Float.MAX_VALUE;  // minimum
		
		for (int i = 0; i < sz; i++)
		   if (data.get(i) < t)
		  	 t = data.get(i);

		return t;
  }

  
  public static float maxF(ArrayList<Float> data)
  {
		int sz = data.size();
		if (sz == 0)
			return -1;
		
		// Starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not
		// the most negative. Any element, even a negative one, replaces it.
		float t = -Float.MAX_VALUE;  // maximum
		
		for (int i = 0; i < sz; i++)
		   if (data.get(i) > t)
		  	 t = data.get(i);

		return t;
  }
	
	private static Comparator<Float> floatComp = new Comparator<Float>() {
		
		@Override
		public int compare(Float arg0, Float arg1) {
			
			return arg0.compareTo(arg1);
		}
	};
	
	

	
	/**
	 * Adds String.hashCode to the sum of the character codes of the MD5 digest, written in decimal
	 * and left-padded with zeros to at least 32 digits. If MD5 is unavailable, it prints the trace
	 * and returns 42. getBytes uses the platform default charset, so non-ASCII input can hash
	 * differently on different machines.
	 */
	public static int calc_hash_MD5(String stringToHash)
	{
		int hash = stringToHash.hashCode();		
		int temp;
		try {

      MessageDigest messageDigest;
      messageDigest = MessageDigest.getInstance("MD5");
      
      			
      messageDigest.update(stringToHash.getBytes());
      byte[] digest = messageDigest.digest();

      BigInteger bigInt = new BigInteger(1,digest);
      String hashtext = bigInt.toString(10);
      // Now we need to zero pad it if you actually want the full 32 chars.
      while(hashtext.length() < 32 )
        hashtext = "0" + hashtext;
      
      temp = 0;
      for (int i = 0; i < hashtext.length(); i++)
         temp += hashtext.charAt(i);
      
  } 
  catch (NoSuchAlgorithmException e){
      e.printStackTrace();
      return 42;
  }
  					
			return hash + temp;				
	}
	
	/**
	 * Returns the least-squares slope (Σxy − ΣxΣy/n) / Σ(x − mean x)². For (0,0),(1,2),(2,4): mean
	 * x is 1, Σx 3, Σy 6, Σxy 10 and the denominator 2, so (10 − 18/3)/2 = 2.
	 */
	public static float calcSlope(ArrayList<Point> data)
	{
	  if (data.size() < 2)
      return 0;
    
    float s1=0, s2=0, s3=0, s4=0, mX;
    long n =0, t1,t2;
    
    for (int i =0; i < data.size(); i++) {
       s1 += data.get(i).x;
       n++;
    }      
    // The first pass only finds the mean x. The sums and count are reset so the second pass can
    // refill them.
    mX = s1 / n;
    s1=0;
    n=0;    
    for (int i =0; i < data.size(); i++)
    {
       t1 = data.get(i).x;
       t2 = data.get(i).y;
       s1 += t1;
       s2 += t2;
       s3 += t1 * t2;
       s4 += (t1 - mX) * (t1 - mX);
       n++;
    }    
    if (s4 == 0.0f) // all x equal -> no slope
    	return 0;

    return (s3 - (s1 * s2) / n) / s4;
	}

}
