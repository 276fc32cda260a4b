package obderio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class siths {
  public static siths instance = new siths();
  public static String pkcs11path;
  
  /*
   * Win32:
   * Ladda dll enligt myOS
   * 64 -> iidp11_S.dll (special)
   * annars -> iidp11.dll
   */
  
  public static String pkcs11_path(String myOS)
  {

    // Any OS string containing "64" always uses the bundled special dll. Otherwise the installed
    // dll is preferred, and the jar copy is used only if that file is absent.
    if (myOS.indexOf("64") == -1)
    {
      // Kontrollera om filen verkligen finns
      pkcs11path="C:\\PROGRA~2\\Net iD\\iidp11.dll";
      File f = new File(pkcs11path);
      if (!f.exists()) {
        // dll saknas, ladda dll ifrån jar
        pkcs11path=pkcs11_load_dll(false);	
      }
      
    }
    else
    {
    	pkcs11path=pkcs11_load_dll(true);
    }
    return(pkcs11path);	  
  }
  
  
  /*
   * copies dll from jar to the user folder
   */
  public static String pkcs11_load_dll(boolean isSpecial)
  {	  
  	File f = null;
  	String jarpath;
  	if (isSpecial)
      jarpath="/res/iidp11_S.dll";
  	else
  		jarpath="/res/iidp11.dll";

    try {
    	// Both variants are written under the same name in the home folder, overwriting any
    	// earlier copy.
    	pkcs11path = System.getProperty("user.home") + "/iidp11.dll";
    		    	
    	// A missing resource yields null, and the read then throws. It is caught below, so this
    	// method and pkcs11_path return null.
    	InputStream input = instance.getClass().getResourceAsStream(jarpath);
      f = new File(pkcs11path);

      OutputStream out=new FileOutputStream(f);
      byte buf[]=new byte[1024];
      int len;
      while((len=input.read(buf))!=-1)
        out.write(buf,0,len);
      out.close();
      input.close();

    } catch (Exception e) {
      db.message("[pkcs11_load_dll] " + e.toString());
      return(null);
    }

    return(pkcs11path);

  }
  
  
}//end class
