package ismart.nrecip;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obderio.db;

/**
 * Panel whose shown methods pull fields out of prosang text lines, build an update string for the
 * HLAtype table and print the rows of a rasDataDescriptor as text.
 */
public class NTxVantelista extends rasPanel

                        implements  ListSelectionListener,

                                    KeyListener,

                                    TableModelListener,

                                    ChangeListener,

                                    ItemListener,

                                    ActionListener





{

   /*******************************************************

   * Kollar om ett datafält finns och på vilken rad     *

   * datat står.                                        *

   * Input                                              *

   * tag  : Tag                                         *

   * s[]  : data per rad                                *

   * Output                                             *

   * fält finns   : Rad nr                              *

   * fält finns ej: -1                                  *

   *******************************************************/

   private int prosang_getLine(String tag,String s[])

   {

       // Tag comparison ignores case. Unknown tags fall through to -1.
       if(tag.toLowerCase().equals("scnr")) /* Scandianummer? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Scandianummer")) /* Skall innehålla Scandianummer */

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("pnr")) /* Personnummer? */

       {

           for(int i=0;i<s.length;i++)

              if((s[i].startsWith("19 ")) ||   /* Personnummer börjar med 19 eller 20 */

                 (s[i].startsWith("20 "))

                )

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("blgr")) /* Blodgrupp? */

       {

           for(int i=0;i<s.length;i++)

              if((s[i].startsWith("A ")) ||   /* Blodgrupp börjar med A,AB,B, O */

                 (s[i].startsWith("AB ")) ||

                 (s[i].startsWith("B ")) ||

                 (s[i].startsWith("O "))

                )

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("anmdat")) /* Anmälningssdatum? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Uppsatt på väntelista"))

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("taggar")) /* Taggar? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Taggar"))

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("enhet")) /* Behandlande enhet? */

       {

           // For enhet and the HLA tags, the value is on the line after the heading, so i+1 is
           // returned. That can equal s.length, which the data readers treat as missing.
           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("Behandlande enhet"))

                   return i+1;

           return -1;

       }

       else if(tag.toLowerCase().equals("hla_genomisk")) /* HLA_genomisk? */

       {

           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("HLA-typ genomisk"))

                   return i+1;

           return -1;

       }

       else if(tag.toLowerCase().equals("hla_serologisk")) /* HLA_serologisk? */

       {

           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("HLA-typ serologisk"))

                   return i+1;

           return -1;

       }

       return -1;

   }



   /******************************************

   * Hämtar datarad och trimmar den          *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_lineData(int line, String s[])

   {

       // Only -1 and indexes past the end count as missing. Both give "".
       if((line == -1) ||

          (line >= s.length))

           return "";



       return s[line].trim();

   }



   /******************************************

   * Hämtar data som står på flera rader     *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_multiLineData(int line, String s[])

   {

       if((line == -1) ||

          (line >= s.length))

           return "";



       // Following lines are appended with no separator until a line starting with "HLA-typ". That
       // keeps the genomisk block from running into the serologisk heading.
       String data = s[line];

       String si;

       int i = line + 1;



       while (i < s.length)

       {

          si = s[i];

          if(!si.startsWith("HLA-typ"))

              data += si;

          else

              break;

          i++;

       }

       return data.trim();

   }





   /*******************************************

   * Extraherar datarad ur prosang           *

   * Söker efter första tomrum i tagdata     *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_tagData(int line, String s[])

   {

       if((line == -1) ||

          (line >= s.length))

           return "";

       // Returns the text after the first space, e.g. "Scandianummer 12345" gives "12345". A line
       // with no space gives "".
       int i = s[line].indexOf(' ');

       if(i == -1)

           return "";

       return s[line].substring(i).trim();

   }

   /******************************************

   * Omformaterar möjligt HLA-data           *

   * från prosang till formatt lämpligt för  *

   * lagring i tabellen HLAtype             *

   * input                                   *

   * s     : HLA data från prosang           *

   * output                                  *

   * updStr: uppdateringssträng               *

   ******************************************/

   public static String prosang_HLA_makeUpdStr(String s)

   {

     String updStr = "";

     Map<String, String[]> dict = new HashMap<String, String[]>();

     // HLA_makeUpdStr picks loci by position, so the order here must match the loci[0]..loci[11]
     // indexes used below. "Bw" is searched without an asterisk.
     String loci[] = {"A*","B*","Bw","C*","DRB1*","DQA1*","DQB1*","DPA1*","DPB1*","DRB3*","DRB4*","DRB5*"};



     // Extraherar varje lokus

     for(int i=0; i< loci.length; i++)

        dict.put(loci[i],HLA_extractData(s, loci[i]));



     // Lägger ihop till en uppdateringssträng

     DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

     Calendar cal = Calendar.getInstance();



     // The string ends with " where id=", so the caller must append the row id before running it.
     // cc is incremented on every update.
     updStr = "update PU.dbo.HLAtype set cc=cc+1";

     updStr += HLA_updStr("A1","A2",dict.get(loci[0]));

     updStr += HLA_updStr("B1","B2",dict.get(loci[1]));

     updStr += HLA_updStr("Bw1","Bw2",dict.get(loci[2]));

     updStr += HLA_updStr("Cw1","Cw2",dict.get(loci[3]));

     updStr += HLA_updStr("DR1","DR2",dict.get(loci[4]));

     updStr += HLA_updStr("DQa1","DQa2",dict.get(loci[5]));

     updStr += HLA_updStr("DQ1","DQ2",dict.get(loci[6]));

     updStr += HLA_updStr("DPa1","DPa2",dict.get(loci[7]));

     updStr += HLA_updStr("DP1","DP2",dict.get(loci[8]));

     // DRx1 and DRx2 are derived from the DRB1 pair together with the DRB3/4/5 results, not from a
     // single locus.
     updStr += HLA_updStr(dict,loci[4],loci[9],loci[10],loci[11]);

     updStr += ",anv='tplist imp',tstamp='";

     // Timestamp uses the local clock in the yyyy-MM-dd HH:mm:ss form.
     updStr += dateFormat.format(cal.getTime());

     updStr += "' where id=";



     return updStr;

   }





   /***********************************************

   * Söker igenom prosang-texten efter  HLA-typ  *

   * input                                       *

   * data  : text att leta i                     *

   * label : A*,B* tex                           *

   * output                                      *

   * HLA-typ : ex "A1","A2"                      *

   ***********************************************/

   public static String[] HLA_extractData(String data, String label)

   {

       String  repl[] = {"",""};

       String  ustr;

       String  str1,str2;



       // null means the label was not found at all. HLA_updStr then adds nothing for that locus.
       int z1 = data.indexOf(label);

       if(z1 == -1)

          return null;

       int z2;



       // Every occurrence of the label is scanned, and for each of the two positions the longest
       // cleaned value seen so far is kept.
       do

       {



         ///////////////////////////////////////////

         // Extraherar värde från en stringrad    //

         ///////////////////////////////////////////

         ustr = HLA_extractLocusData(data.substring(z1+label.length()));

         // Splits at the first comma into two alleles. Example: "02:01, 24:02" gives "0201" and
         // "2402" after cleaning. With no comma, the second allele is "".
         z2 = ustr.indexOf(',');

         str1 = (z2!=-1) ? ustr.substring(0,z2) :  ustr;

         str2 = (z2!=-1) ? ustr.substring(z2+1) :  "";



         ///////////////////////////////////////////

         // Tar bort onödiga characters           //

         ///////////////////////////////////////////

         str1 = HLA_removeSomeChars(str1).trim();

         str2 = HLA_removeSomeChars(str2).trim();



         ///////////////////////////////////////////

         // Väljer längsta strängen               //

         ///////////////////////////////////////////

         if(str1.length()>repl[0].length())

             repl[0] = str1;



         if(str2.length()>repl[1].length())

             repl[1] = str2;



         z1 = data.indexOf(label,z1+label.length());

       }while (z1 != -1);



       // Values are cut to 9 characters, the field width in the database.
       if(repl[0].length()>9) /* Dbasfältbredden */

           repl[0]=repl[0].substring(0,9);



       if(repl[1].length()>9)

           repl[1]=repl[1].substring(0,9);



       return repl;

   }

   /********************************************

   * Extraherar datat per lokus eller Bx      *

   * input                                    *

   * str : tex HLAtypdata                     *

   * output                                   *

   * HLA2-typ: ex "3"                         *

   ********************************************/

   public static String HLA_extractLocusData(String str)

   {



     // Returns the text before the next 'A', 'B', 'C' or 'D', which is where the next locus label
     // starts, trimmed. Example: "02:01, 24:02 B*07:02" gives "02:01, 24:02". An empty string
     // gives "".
     char  HLAChr[] = {'A','B','C','D'};



     for(int i=0;i<str.length();i++)

     {

       // If no letter is found before the last character, the whole remaining string is returned
       // untrimmed, including that last character.
       if(i == (str.length()-1))

           return str;



       char ch = str.charAt(i);

       if((ch == HLAChr[0]) ||

          (ch == HLAChr[1]) ||

          (ch == HLAChr[2]) ||

          (ch == HLAChr[3])

         )

           return str.substring(0,i).trim();

     }

     return "";

   }

   /**********************************************

   * Formaterar och returnerar uppdateringsdata  *

   * input                                       *

   * HLAlabel1 : A1,B1,DQa1 .. tex               *

   * HLAlabel2 : A2,B2,DQa2 .. tex               *

   * Data[] : HLA data                           *

   **********************************************/

   public static String HLA_updStr(String HLAlabel1,

                                   String HLAlabel2,

                                   String Data[])

   {

       // Data from HLA_extractData always has length 2, so Data[1] exists. The first column is
       // always quoted, even when empty. The second is written as null when empty.
       if(Data == null)

           return "";



       String ustr = "";



       if(Data.length>0)

       {

           ustr += "," + HLAlabel1 + "='" + Data[0]+"'";

           ustr += "," + HLAlabel2 + "=" + ((Data[1].length()>0)

                                                 ? "'"+Data[1]+"'" :

                                                   "null");

       }

       return ustr;

   }



   /**************************************************

   * Letar efter hur många bloodserologiska B3,B4,B5 *

   * som skall placeras på rätt DRB-lokus            *

   * input                                           *

   * dict : dictionary med HLA-data                  *

   * DR  : "DR"                                      *

   * DRB3: "DRB3"                                    *

   * DRB4: "DRB4"                                    *

   * DRB5: "DRB5"                                    *

   * output                                          *

   * resultatsträngen, ustr                          *

   **************************************************/

   public static String HLA_updStr(Map<String, String[]> dict, String DR, String DRB3, String DRB4, String DRB5)

   {

     // Pairs each DRB1 allele with a DRB3, DRB4 or DRB5 value, based on the first two digits of
     // the DRB1 value. Each allele takes the next unused entry of its group's array. If both DR
     // alleles fall in the same group, DRx1 gets entry 0 and DRx2 gets entry 1. Example: DR "0301"
     // and "1101" are both in the DRB3 list, so DRx1=B3s[0] and DRx2=B3s[1].
     if(dict == null)

         return "";



     String []DRs,B3s,B4s,B5s;



     DRs = dict.get(DR);

     B3s = dict.get(DRB3);

     B4s = dict.get(DRB4);

     B5s = dict.get(DRB5);



     int usedB3 = 0;

     int usedB4 = 0;

     int usedB5 = 0;

     int z;

     String Bx1str = "";

     String Bx2str = "";



     // Matchar DRB1*x och hittar tillhörande korr. B1 serologisakl typ

     // svegra matchning så används NULL

     if((DRs!=null) && (DRs.length>0))

     {

        String DR1 = DRs[0];

        DR1 = db.removeNonNumbers(DR1);

        // A DRB1 value with fewer than two digits matches no group, so its DRx column ends up
        // null. Longer values are cut to their first two digits, e.g. "1501" gives 15, which is in
        // the DRB5 list.
        if(DR1.length()>=2)

        {

           if(DR1.length()>2)

               DR1 = DR1.substring(0,2);

           z = Integer.parseInt(DR1);

           if(HLA_isDRB3(z))

           {

              if((B3s!=null) && (B3s.length > usedB3))

              {

                Bx1str = B3s[usedB3];

                usedB3++;

              }

           }

           else if(HLA_isDRB4(z))

           {

              if((B4s!=null) && (B4s.length > usedB4))

              {

                Bx1str = B4s[usedB4];

                usedB4++;

              }

           }

           else if(HLA_isDRB5(z))

           {

              if((B5s!=null) && (B5s.length > usedB5))

              {

                Bx1str = B5s[usedB5];

                usedB5++;

              }

           }

        }

     }

     if((DRs!=null) && (DRs.length>1))

     {

        String DR2 = DRs[1];

        DR2 = db.removeNonNumbers(DR2);

        if(DR2.length()>=2)

        {

           if(DR2.length()>2)

               DR2 = DR2.substring(0,2);

           z = Integer.parseInt(DR2);

           if(HLA_isDRB3(z))

           {

              if((B3s!=null) && (B3s.length > usedB3))

              {

                Bx2str = B3s[usedB3];

                usedB3++;

              }

           }

           else if(HLA_isDRB4(z))

           {

              if((B4s!=null) && (B4s.length > usedB4))

              {

                Bx2str = B4s[usedB4];

                usedB4++;

              }

           }

           else if(HLA_isDRB5(z))

           {

              if((B5s!=null) && (B5s.length > usedB5))

              {

                Bx2str = B5s[usedB5];

                usedB5++;

              }

           }

        }

     }

     String ustr="";

     // Both DRx columns are always written and set to null when nothing matched, even when no DRB1
     // data was found. Other loci are left out of the string when their label is missing, so their
     // stored values stay unchanged.
     ustr += ", DRx1=" + ((Bx1str.length()>0)

                                     ?"'" + Bx1str + "'"

                                     : "null");

     ustr += ", DRx2=" + ((Bx2str.length()>0)

                                     ?"'" + Bx2str + "'"

                                     : "null");

     return ustr;

   }









   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB3(int z)

   {

       // DRB1 two-digit groups paired with DRB3. The lists checked in HLA_isDRB4 and HLA_isDRB5
       // have no values in common with this one, so at most one branch matches.
       int []l = {3,17,18,5,6,11,12,13,14};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }

   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB4(int z)

   {

       int []l = {4,7,9};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }

   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB5(int z)

   {

       int []l = {2,15,16};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }





   /**********************************

   * Tar bort onödiga characters     *

   * input                           *

   * str : Indata                    *

   * output                          *

   * str : Utdata                    *

   **********************************/

   private static String HLA_removeSomeChars(String str)

   {

       String rpl = "";

       char ch;



       for(int i=0;i<str.length();i++)

       {

          ch = str.charAt(i);

          // Keeps digits, parentheses and 'N', and drops colons, spaces and other letters.
          // Example: "01:01N" becomes "0101N".
          if(((ch >= '0') && (ch <= '9')) ||   // Till sist är N = null Major

             ((ch == '(') || (ch == ')')) ||

             (ch == 'N'))

              rpl += ch;

       }

       return rpl;

   }

   /********************************************

   * Returnerar data från rasDataDescriptorn   *

   * i textform.                               *

   * input                                     *

   * ddesc                                     *

   * output                                    *

   * datasträngen                              *

   ********************************************/

   public static String printAllData(rasDataDescriptor ddesc)

   {

       String txt = "";

       String ps,p1;

       // One text block per descriptor row. Each field is printed only when it is nonempty.
       int z =  ddesc.countRows();

       for(int i=0;i<z;i++)

       {

          ps = rasHtmlViewer.addTabForPrinting(1);

          if((p1=ddesc.findData("name",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Namn:",p1,false,3);



          if((p1=ddesc.findData("scnr",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Scandianr:",p1,false,3);



          if((p1=ddesc.findData("enhet",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Enhet:",p1,false,3);



          if((p1=ddesc.findData("enhKod",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Enhetskod:",p1,false,3);



          if((p1=ddesc.findData("blgr",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Blodgrupp:",p1,false,3);



          ps += rasHtmlViewer.addNewrowForPrinting();

          ps += rasHtmlViewer.addTabForPrinting(1);



          if((p1=ddesc.findData("anmdat",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Anmälningsdatum:",p1,false,3);



          if((p1=ddesc.findData("onList",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Aktiv:",p1,false,3);



           // Printed only when the stored value starts with 'J'. The value itself is not shown,
           // only the fixed text.
           if(((p1=ddesc.findData("tillfAv",i)).length()>0) &&

              (p1.charAt(0) == 'J'))

             ps += rasHtmlViewer.addStringForPrinting2("","Tillfälligt av",false,3);



           if(((p1=ddesc.findData("permAv",i)).length()>0) &&

              (p1.charAt(0) == 'J'))

             ps += rasHtmlViewer.addStringForPrinting2("","Permanent av",false,3);



           if((p1=ddesc.findData("margdon",i)).length()>0)

           {

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             // Single-letter codes are mapped to dialog texts. An unrecognised code is printed as
             // it stands.
             if (p1.charAt(0) == 'P')

                 p1 = MargDonorDialog.getText(10);

             else if (p1.charAt(0) == 'W')

                 p1 = MargDonorDialog.getText(11);

             else if (p1.charAt(0) == 'N')

                 p1 = MargDonorDialog.getText(12);

             else if (p1.charAt(0) == 'J')

                 p1 = MargDonorDialog.getText(13);

             else if (p1.charAt(0) == 'D')

                 p1 = MargDonorDialog.getText(14);

             ps += rasHtmlViewer.addStringForPrinting2("Marg don:",p1,false,3);

          }

          // p1 only holds the last value this test evaluated, so each field is fetched again
          // below. The extra row and tab are added only if at least one of the four fields is
          // nonempty.
          if(((p1=ddesc.findData("dcd",i)).length()!=0) ||

             ((p1=ddesc.findData("accHCV",i)).length() !=0) ||

             ((p1=ddesc.findData("aktAB",i)).length() !=0) ||

             ((p1=ddesc.findData("ftur",i)).length() !=0) )

          {

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             if((p1=ddesc.findData("dcd",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'P')

                     p1 = MargDonorDialog.getText(10);

                 else if (p1.charAt(0) == 'W')

                     p1 = MargDonorDialog.getText(11);

                 else if (p1.charAt(0) == 'N')

                     p1 = MargDonorDialog.getText(12);

                 else if (p1.charAt(0) == 'J')

                     p1 = MargDonorDialog.getText(13);

                 ps += rasHtmlViewer.addStringForPrinting2("DCD:",p1,false,3);

             }

             if((p1=ddesc.findData("accHCV",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Accept HCV-pos donator:",p1,false,3);

             }

             if((p1=ddesc.findData("aktAB",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Aktuell för AB-njure:",p1,false,3);

             }

             if((p1=ddesc.findData("ftur",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Förtur:",p1,false,3);

             }

          }

          if((p1=ddesc.findData("pankreas",i)).length() !=0)

          {

              // Pankreas codes map to texts 81-84. Any other value is printed unchanged.
              if (p1.charAt(0) == 'C')

                  p1 = getText(81);

              else if (p1.charAt(0) == 'A')

                  p1 = getText(82);

              else if (p1.charAt(0) == 'O')

                  p1 = getText(83);

              else if (p1.charAt(0) == 'B')

                  p1 = getText(84);



              ps += rasHtmlViewer.addNewrowForPrinting();

              ps += rasHtmlViewer.addTabForPrinting(1);

              ps += rasHtmlViewer.addStringForPrinting2("Betacellsbehandling:",p1,false,3);

          }

          if((p1=ddesc.findData("MMP",i)).length()!=0)

          {

              if (p1.charAt(0) == 'S')

                  p1 = getText(110);

              else if (p1.charAt(0) == 'L')

                  p1 = getText(111);



              ps += rasHtmlViewer.addNewrowForPrinting();

              ps += rasHtmlViewer.addTabForPrinting(1);

              ps += rasHtmlViewer.addStringForPrinting2("Mismatch program:",p1,false,3);

          }

          // The request time and user are printed only when sndRemind starts with 'J'.
          if(((p1 = ddesc.findData("sndRemind",i)).length()>0) &&

             (p1.charAt(0) == 'J'))

          {

             p1 = ddesc.findData("sndRtime",i);

             // Only the first 16 characters of the stored time are kept.
             if(p1.length()>16)

                p1 = p1.substring(0,16);

             p1 += " " + ddesc.findData("sndRanv",i);



             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Begäran om månadsserum:",p1,false,3);



          }



          if((p1=ddesc.findData("kommentar",i)).length()>0)

          {

             p1 = db.demaskTabReturn(db.restoreMacString(p1));

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Info/kommentarer:",p1,false,3);

          }

          if((p1=ddesc.findData("tptext",i)).length()>0)

          {

             p1 = db.demaskTabReturn(db.restoreMacString(p1));

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Text:",p1,false,3);

          }



          txt += ps;

       }

       return txt;



   }



}
