/*
 * Downloads files from an FTP mailbox into a local folder under the user's home, then hands them
 * one at a time to an import step. The constructor fetches and lists the files immediately, on the
 * caller's thread. run() then takes names off mList whenever the volatile block flag is clear.
 * importOneFile picks a format mode for KEMRES files and starts an ImportLabData thread, deletes
 * KEMEKO files, and skips the rest. unblock refreshes the JTree with the names still waiting and
 * clears block so the loop moves on.
 */
package ismart.admin;

import ismart.app.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;

import obdeRio.rasDB;

import obderio.db;

public class ProcessFtpFiles extends Thread
{
	/**
	 * Volatile so that a call to unblock from another thread is seen by the loop in run.
	 */
	volatile boolean	block = false;
	/**
	 * Names still waiting to be processed; null when the FTP server refused the connection.
	 */
	ArrayList<String> mList;
	JProgressBar mBar;
	JTree mTree;

	public ProcessFtpFiles(JProgressBar br, JTree _tree)
	{
		mBar = br;
		mTree = _tree;
		mList = ProcessFtpFiles.getFTPfiles(_tree, true);
	}

	public void run()
	{
		// While block is set, an import is in progress. The next file is taken only after unblock,
		// and the loop ends once the list is empty, or at once when the server refused (null list).
		while (true)
		{
			if (!block)
			{
				if (mList == null || mList.size() == 0)
					break;
				else
				{
					importOneFile();
				}
			}
		}
	}

	private void importOneFile()
	{
		// The name is removed before processing, so the tree rebuilt by unblock shows only the
		// files still pending.
		String _fname = mList.remove(0);
		String _path =  System.getProperty("user.home")+File.separatorChar+"ismart_ftp_files"+File.separatorChar+_fname; 

		// A name that would resolve outside the download folder is dropped, and the loop is
		// released at once.
		if (!isInFtpFolder(_path))
		{
			unblock();
			return;
		}
				
		// Set before the import starts so run does not take the next file meanwhile.
		block();

		int mode = 1;

		if (_fname.toUpperCase().startsWith("KEMRES"))
		{
			try
			{
				// The whole file is read into memory; its length is cast to int.
				RandomAccessFile file = new RandomAccessFile(_path, "r");
				final int len = (int) file.length();

				String fcontent = "";
				if (len > 0)
				{
					final byte[] bytes = new byte[len];
					file.readFully(bytes);
					file.close(); // close file
					// Bytes are decoded with the platform default charset.
					fcontent = new String(bytes);
				}

				// determine format of import file
				if (_fname.substring(6, 9).equals("_KR"))
				{
					// For a name such as "KEMRES_KR01", characters 6 to 8 are "_KR", giving mode
					// 3; "LUND" at 6 to 9 gives mode 2, and anything else stays mode 1.
					mode = 3;
				}
				else if (_fname.substring(6, 10).equals("LUND"))
				{
					mode = 2;
				}

				// The import runs on its own thread and receives this object; block stays set on
				// this path, because unblock is not called here.
				new ImportLabData(fcontent, mode, _path, mBar, this).start();
				
			}
			catch (IOException e)
			{
				// On a read failure the error is shown and the loop is released so the next file
				// is tried.
				rasDB.message(e.toString());
				unblock();
			}
		}
		else
		{
			if (_fname.toUpperCase().startsWith("KEMEKO"))
			{
				// KEMEKO files are removed locally without being imported.
				App.zeroDeleteFile(_path);
				unblock();
			}
			else
			{
				// Files with any other prefix are left on disk untouched.
				unblock();
			}
		}
	}

	public void block()
	{
		block = true; // activate blocking
	}

	private static boolean isInFtpFolder(String s)
	{
		try
		{
			Path base = Paths.get(System.getProperty("user.home"), "ismart_ftp_files").toAbsolutePath().normalize();
			Path p = Paths.get(s).toAbsolutePath().normalize();
			// With base "home/ismart_ftp_files", a name "a.txt" resolves inside and passes, while
			// "../a.txt" normalizes to "home/a.txt" and fails; the folder itself is also rejected.
			return p.startsWith(base) && !p.equals(base);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	public void unblock()
	{
		// The tree is rebuilt before the flag is cleared, so it matches the list before run
		// removes another name.
		updateTree(mList, mTree); // update tree
		block = false; // release blocking
	}

	
	public static void updateTree(final ArrayList<String> flist, final JTree _tree)
	{
		DefaultMutableTreeNode treetop = (DefaultMutableTreeNode)
				_tree.getModel().getRoot();
		 
		// All old nodes are dropped so the tree lists only the names in flist.
		treetop.removeAllChildren();
		((DefaultTreeModel)_tree.getModel()).reload();
		
		for (int i = 0; i < flist.size(); i++)
		{
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(flist.get(i));
			treetop.add(n);
			DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
			model.reload();
		}
	}
	
	
	/**
	 * Returns the names of regular files in the server's mailbox directory, downloading each one
	 * into the local folder when getThem is true. It returns null if the server's reply after
	 * login is not a positive completion.
	 */
	public static ArrayList<String> getFTPfiles(final JTree _tree, boolean getThem)
	{
		// BUILD FILE LIST
		ArrayList<String> _list = new ArrayList<String>();

		FTPClient client = new FTPClient();
		
		try
		{
            client.connect( "203.0.113.61" );
            db.message("FTP connected");

            boolean login = client.login( "FTP_USER", "FTP_PASSWORD" );
            db.message("FTP login");

            // The reply code checked here is the one left by the login command.
            if( !FTPReply.isPositiveCompletion( client.getReplyCode() ) )
            {
            	client.disconnect();
            	JOptionPane.showMessageDialog(null, "FTP server refused connection.");
            	// A null result makes run stop at once.
            	return null;
            }
            else
            {
                client.changeWorkingDirectory( "mailbox" );
                db.message("FTP in mailbox");

                FTPListParseEngine engine = client.initiateListParsing();
                db.message("FTP engine parsing");

                while( engine.hasNext() )
                {
                	db.message("FTP files #1");
                    // The listing is read in pages of at most 25 entries.
                    final FTPFile[] files = engine.getNext( 25 );
                    db.message("FTP files #2");
                    if (files != null)
                    {
                        db.message("FTP files: "+String.valueOf(files.length));
                        
                        for (int i = 0; i < files.length ; i++)
                        {
                            if (files[i].isFile())
                            {
                            	// The name is recorded before the path check and the download, so
                            	// skipped or failed downloads still appear in the list.
                            	_list.add(files[i].getName());
                                db.message("FTP file: "+files[i].getName());

                                if (getThem)
                                {
                                	String s = System.getProperty("user.home")+File.separatorChar+"ismart_ftp_files"+File.separatorChar+files[i].getName();
                                	if (!isInFtpFolder(s))
                                	{
                                		db.message("FTP file skipped: "+files[i].getName());
                                		continue;
                                	}
                            		Path pathToFile = Paths.get(s);
                            		try
                            		{
                            		    // create the directory the file will be downloaded to
                            		    Files.createDirectories(pathToFile.getParent());
                            		    // create an OutputStream for the file and pass it over to the FTP client
                            		    // to download the data.
                            		    OutputStream output = new BufferedOutputStream(new FileOutputStream(s));
                            		    // The server copy is deleted only when retrieveFile
                            		    // reports success.
                            		    boolean got = client.retrieveFile(files[i].getName(), output);
                            		    output.close();
                            		    // The server copy is removed after a complete download, so the
                            		    // next listing does not return it again.
                            		    if (got)
                            		        client.deleteFile(files[i].getName());
                            		}
                            		catch(IOException e)
                            		{
                            		    // A failure on one file is reported and the loop continues
                            		    // with the next.
                            		    e.printStackTrace();
                                        db.message(e.getMessage());
                            		}
                                }
                            }
                        }
                    }
                }
                login = client.logout();
                db.message("FTP logout");
            }
        }
		catch(IOException e)
		{
           // After a connection-level error, the names collected so far are still returned.
           JOptionPane.showMessageDialog(null, e.toString());
        }
		finally
		{
           try
           {
              // Runs on every path, including after the refused-connection return.
              client.disconnect();
           }
           catch(IOException e)
           {
              JOptionPane.showMessageDialog(null, e.toString());
           }
        }
		return _list;
	}


}
