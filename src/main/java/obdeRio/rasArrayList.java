/*
 * Converts between a delimited string and a list of string arrays, where '#' separates records and
 * ';' separates fields. An instance keeps the parsed list of its own string, adds only records
 * that match no stored one, and rebuilds the string, while static twins parse or build any list
 * passed in.
 */
package obdeRio;

import java.util.ArrayList;

public class rasArrayList
{
	ArrayList<String[]> arraylist = new ArrayList<String[]>();
	String data = "";
	
	public rasArrayList(String dat)
	{
		data = dat;
		splitIntoArrayList();
	}
	
	public void splitIntoArrayList()
	{
		arraylist.clear();
		// A leading '#' yields an empty first part, which is skipped below; String.split also
		// drops trailing empty fields, so '#a;b;' becomes the record [a, b].
		String[] parts = data.split("#");
		for(int i = 0; i < parts.length;i++)
		{
			if(parts[i].length() > 0)
			{
			  String[] subitems = parts[i].split(";");
			  arraylist.add(subitems);
			}
		}
	}
	
	public static ArrayList<String[]> splitIntoArrayList(String data)
	{
		ArrayList<String[]> items = new ArrayList<String[]>();
		String[] parts = data.split("#");
		for(int i = 0; i < parts.length;i++)
		{
			if(parts[i].length() > 0)
			{
			  String[] subitems = parts[i].split(";");
			  items.add(subitems);
			}
		}
		return items;
	}
	
	public void testToAddItem(String[] newItem)
	{
	   for(int i = 0; i < arraylist.size();i++)
	   {
	     String[] item = arraylist.get(i);
	     boolean matching = true;
	     // Only the new record's length is compared: a stored field past its end counts as empty,
	     // so [a, ""] matches a stored [a] and is not added, while extra stored fields are
	     // ignored.
	     for(int i2 = 0; i2 < newItem.length; i2++)
	     {
	    	String s1 = newItem[i2];
	    	String s2 = item.length > i2 ? item[i2] : "";
	    	if(!s1.equals(s2)) matching = false; 
	     }
	     if(matching) return;
	   }
	   arraylist.add(newItem);
	}
	
	public String buildFromArrayList()
	{
	   StringBuffer build = new StringBuffer();
	   // Every record is padded to the widest record's field count, so [a] and [b, c] give
	   // '#a;;#b;c;'; empty arrays are skipped.
	   int noItems = 0;
	   
	   for(int i = 0; i < arraylist.size();i++)
		 noItems = Math.max(noItems,arraylist.get(i).length);
	   
	   for(int i = 0; i < arraylist.size();i++)
	   {
		   if(arraylist.get(i).length == 0) continue;
		   build.append("#"+arraylist.get(i)[0]+";");
		   for(int cc = 1;cc < noItems; cc++)
		     build.append(arraylist.get(i).length > cc ? arraylist.get(i)[cc]+";" : ";");
	   }
	   
	   return build.toString();
	}
	
	/**
	 * Gives the same output as the instance method, but for a list passed in.
	 */
	public static String buildFromArrayList(ArrayList<String[]> arraylist)
	{
	   StringBuffer build = new StringBuffer();
	   int noItems = 0;
	   
	   for(int i = 0; i < arraylist.size();i++)
		 noItems = Math.max(noItems,arraylist.get(i).length);
	   
	   for(int i = 0; i < arraylist.size();i++)
	   {
		   if(arraylist.get(i).length == 0) continue;
		   build.append("#"+arraylist.get(i)[0]+";");
		   for(int cc = 1;cc < noItems; cc++)
		     build.append(arraylist.get(i).length > cc ? arraylist.get(i)[cc]+";" : ";");
	   }
	   
	   return build.toString();
	}
}
