package ismart.admin;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import ismart.app.App;
import ismart.nrecip.NjTxFupLabDialog;
import ismart.nrecip.NjurTxPanel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import obdeRio.rasDB;

import obderio.db;

public class ImportLIMS extends Thread {

    static JTree mTree;
    static Boolean detailed;
    static String loggVersion = "LOGG-version 1";

    public ImportLIMS(JTree _tree) {
        mTree = _tree;
        detailed = ImportExportPanel.mDetailed.isSelected();
    }

    @Override
    public void run() {
        ImportExportPanel.mLIMS.setEnabled(false);
        ImportExportPanel.addLoggText("Starting LIMS import...\n");
        
        // connect, import and store data on server
        Hashtable<String, String> imports = connectLIMS();
        
        ImportExportPanel.addLoggText("Starting import n=" + String.valueOf(imports.size()));
        
        if (imports == null || imports.size() == 0) {
            ImportExportPanel.addLoggText("Inga filer finns att importera - avslutar!");
            db.message("Inga filer finns att importera - avslutar!");
        } else {
            while (imports.size() > 0) {
                Set<String> keySet = imports.keySet();
                String fKey = keySet.stream().findFirst().get();
                String data = imports.get(fKey);
                setProgressBarText(fKey);
                data = data.replace(';', '\t');
                db _db = new db(data);
                ImportExportPanel.addLoggText("Importing " + fKey);
                ImportExportPanel.addLoggText("--rows: " + _db.countRows());
                int[] cols = getColumns(_db);
                if (cols == null) {
                    ImportExportPanel.addLoggText("Felaktigt filformat " + fKey);
                } else {
                    int tot = _db.countRows();
                    int no = 0;
                    for (int i = 1; i < tot; i++) {
                        String pnrStr = db.removeNonNumbers(_db.getField(i, cols[0]).trim());

                        if (pnrStr.length() == 12) {
                            String datStr = db.removeNonNumbers(_db.getField(i, cols[1]).trim());
                            if (datStr.length() >= 8) {
                                datStr = datStr.substring(0, 8);
                                String typStr = _db.getField(i, cols[2]).trim();
                                String valStr = _db.getField(i, cols[3]).trim();
                                if (updateLabPost(pnrStr, datStr, typStr, valStr)) {
                                    no++;
                                }
                                if (no < 0) {
                                    no = 0;
                                }

                                updateProgressBar(250 * i / tot);
                            }
                        }
                    }
                    setProgressBarText("");
                    updateProgressBar(0);
                }
                imports.remove(fKey);
                updateTree(fKey);
            }
            ImportExportPanel.addLoggText("Importen klar!");
            db.message("Importen klar!");
        }

        ImportExportPanel.mLIMS.setEnabled(true);
    }

    public static Hashtable<String, String> connectLIMS() {

        Hashtable<String, String> imports = new Hashtable<>();
        
        // get lims ftplist info
        String sql = "select sftp_ip, sftp_user, sftp_pw, sftp_path from PU.dbo.wtx_dbs where db='MA'";
        String ps = App.sendDatabase(sql);
        if (db.ERROR(ps, true, "") || db.EMPTY(ps)) {
            return imports;
        }

        db dataDb = new db(ps);
        ArrayList<String> ipArray = getArrayOfData(dataDb.getField(0, 0));
        ArrayList<String> userArray = getArrayOfData(dataDb.getField(0, 1));
        ArrayList<String> pwArray = getArrayOfData(dataDb.getField(0, 2));
        ArrayList<String> dirArray = getArrayOfData(dataDb.getField(0, 3));
        if (ipArray == null || userArray == null || pwArray == null || dirArray == null) {
            return imports;
        }

        int noLoop = Math.max(ipArray.size(), Math.max(userArray.size(), Math.max(pwArray.size(), dirArray.size())));
      
        int loop, port;
        String serverIpPort = "", serverip = "", user = "", pw = "", basedir = "";
        port = 22;
        ArrayList<String> treelist = new ArrayList<>();

        for (loop = 0; loop < noLoop; loop++) {
            if (ipArray.size() > loop) {
                serverIpPort = ipArray.get(loop);
            }
            if (serverIpPort.length() == 0) {
                return imports;
            }
            int z = serverIpPort.indexOf(':');
            if (z > 0) {
                String portStr = serverIpPort.substring(z + 1);
                serverip = serverIpPort.substring(0, z);
                port = Integer.parseInt(portStr);
            } else {
                serverip = serverIpPort;
                port = 22;
            }
            if (userArray.size() > loop) {
                user = userArray.get(loop);
            }
            if (pwArray.size() > loop) {
                pw = pwArray.get(loop);
            }
            if (dirArray.size() > loop) {
                basedir = dirArray.get(loop);
            }
            
            Session session = null;
            Channel channel = null;
            ChannelSftp channelSftp = null;
            try {
                ImportExportPanel.addLoggText(loggVersion);
                ImportExportPanel.addLoggText("Ip: " + InetAddress.getLocalHost());
                ImportExportPanel.addLoggText("Connect to: " + serverip + ":" + String.valueOf(port) + " as " + user);
                JSch jsch = new JSch();
                session = jsch.getSession(user, serverip, port);
                session.setPassword(pw);
                Properties config = new Properties();
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);
                session.connect();
                ImportExportPanel.addLoggText("SFTP connected");
                ImportExportPanel.addLoggText("Basedir: " + basedir);
                channel = session.openChannel("sftp");
                channel.connect();
                ImportExportPanel.addLoggText("SFTP channel opened");
                channelSftp = (ChannelSftp) channel;
                String curDir = channelSftp.pwd();
                ImportExportPanel.addLoggText("Current dir: " + curDir);
                if (curDir.equals("/")) {
                    curDir = "";
                }
                ImportExportPanel.addLoggText("Content list:");

                Vector filelist = channelSftp.ls("*");

                for (int i = 0; i < filelist.size(); i++) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) filelist.get(i);
                    if (entry.getAttrs().isDir()) {
                        ImportExportPanel.addLoggText("   Dir: " + entry.getFilename());
                        if (detailed) {
                            addDirDetails(entry);
                        }
                    } else {
                        ImportExportPanel.addLoggText("   File: " + entry.getFilename());
                    }
                }

                String dir = basedir;
                if (curDir.length() > 0) {
                    dir = curDir + '/' + dir;
                }
                ImportExportPanel.addLoggText("Opening dir " + dir);

                channelSftp.cd(dir);
                ImportExportPanel.addLoggText("Content list in " + dir + ":");
                Vector filelist2 = channelSftp.ls("*");
                for (int i = 0; i < filelist2.size(); i++) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) filelist2.get(i);
                    if (entry.getAttrs().isDir()) {
                        ImportExportPanel.addLoggText("   Dir: " + entry.getFilename());
                        if (detailed) {
                            addDirDetails(entry);
                        }
                    } else {
                        if (detailed) {
                            ImportExportPanel.addLoggText("   File: " + entry.getFilename() + '\n');
                        }
                    }
                }

                Vector<ChannelSftp.LsEntry> fileList = channelSftp.ls("*.*");
                ImportExportPanel.mText.append("#Files = " + fileList.size() + '\n');
                for (int i = 0; i < fileList.size(); i++) {
                    ChannelSftp.LsEntry entry = fileList.get(i);
                    if (entry.getAttrs().isDir()) {
                        ImportExportPanel.addLoggText("   Dir:" + entry.getFilename());
                    } else {
                        ImportExportPanel.addLoggText("   File:" + entry.getFilename());
                    }
                }

                if (fileList != null) {

                    ImportExportPanel.addLoggText("\nImporting:");
                    for (ChannelSftp.LsEntry entry : fileList) {
                        String fname = entry.getFilename();
                        if (fname.startsWith("lims2trans") || fname.startsWith("lims3trans")) {
                            ImportExportPanel.addLoggText("queued for import: " + fname);
                            treelist.add(fname);
                            ProcessFtpFiles.updateTree(treelist, mTree);
                            String fContent = "";

                            InputStream stream = channelSftp.get(fname);
                            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                            if (br != null) {
                                String readLine;
                                while ((readLine = br.readLine()) != null) {
                                    fContent = fContent + readLine + '\r';
                                }
                            }

                            imports.put(fname, fContent);
                            String saveReply = saveToServer(fContent, fname);
                            boolean addedToDb = false;
                            if (db.ERROR(saveReply, false, "")) {
                                ImportExportPanel.addLoggText("--ERROR: " + saveReply);
                            } else {
                                addedToDb = true;
                            }
                            stream.close();
                            // only remove the remote file once a copy is stored on the server
                            if (addedToDb) {
                                channelSftp.rm(fname);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ImportExportPanel.addLoggText("Exception: " + ex.toString());
            } finally {
                if (channelSftp != null) {
                    channelSftp.exit();
                    ImportExportPanel.addLoggText("\nChannel exited.");
                }
                if (channel != null) {
                    channel.disconnect();
                    ImportExportPanel.addLoggText("Channel disconnected.");
                }
                if (session != null) {
                    session.disconnect();
                    ImportExportPanel.addLoggText("Host Session disconnected.\n");
                }
            }
        }
        return imports;
    }

    static void addDirDetails(ChannelSftp.LsEntry entry) {
        ImportExportPanel.addLoggText("   -longname: " + entry.getLongname());
        SftpATTRS attribs = entry.getAttrs();
        ImportExportPanel.addLoggText("   -attribs: " + entry.getAttrs());
        ImportExportPanel.addLoggText("   -flags: " + String.valueOf(attribs.getFlags()));
        ImportExportPanel.addLoggText("   -permissions: " + attribs.getPermissionsString());
        ImportExportPanel.addLoggText("   -unix perms: " + String.valueOf(attribs.getPermissions()));
    }

    static boolean isbusy = false;

    public static void ImportOneLIMSFile(String content, String fname, JTree tree) {
        String mContent = content;

        Object[] options = {"Spara", "Spara INTE", "Avbryt"};
        int n = JOptionPane.showOptionDialog(App.mApp,
                "Skall filen sparas som kopia till servern?",
                "Typ av labfiler",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);
        if (n == JOptionPane.CANCEL_OPTION) {
            return;
        }

        if (n == JOptionPane.YES_OPTION) {
            String saveReply = saveToServer(mContent, fname);
            db.ERROR(saveReply, true, "");
        }
        isbusy = true;
        System.out.println(isbusy);
        mContent = mContent.replace(';', '\t');
        db _db = new db(mContent);
        int[] cols = getColumns(_db);
        if (cols == null) {
            ImportExportPanel.mText.append("Felaktigt filformat " + fname + '\n');
            return;

        }
        ImportExportPanel.addLoggText("Importing " + fname);
        ImportExportPanel.addLoggText("--rows: " + _db.countRows());
        new Thread() {
            @Override
            public void run() {
                int tot = _db.countRows();
                int no = 0;
                for (int i = 1; i < tot; i++) {
                    String pnrStr = db.removeNonNumbers(_db.getField(i, cols[0]).trim());

                    if (pnrStr.length() == 12) {
                        String datStr = db.removeNonNumbers(_db.getField(i, cols[1]).trim());
                        if (datStr.length() >= 8) {
                            datStr = datStr.substring(0, 8);
                            String typStr = _db.getField(i, cols[2]).trim();
                            String valStr = _db.getField(i, cols[3]).trim();
                            if (updateLabPost(pnrStr, datStr, typStr, valStr)) {
                                no++;
                            }
                            if (no < 0) {
                                no = 0;
                            }
                            updateProgressBar(250 * i / tot);
                        }
                    }
                }

                isbusy = false;
                System.out.println(isbusy);
                updateProgressBar(0);
                ImportExportPanel.addLoggText("Importen klar - " + no + " poster importerades");
                App.zeroDeleteFile(fname);
            }
        }.start();

    }

    static Hashtable<String, String> uidHash = new Hashtable<>();

    public static boolean updateLabPost(String pnrStr, String datStr, String typStr, String valStr) {
        boolean show = pnrStr.equals("190101010101");
        valStr = db.removeNonNumbersKeepKommaToPunkt(valStr);
        if (valStr.length() == 0) {
            return false;
        }
        String idStr = uidHash.get(pnrStr);
        if (idStr == null) {
            String sql = "select uid from PU.dbo.unique_id where birthdate='";
            sql += pnrStr.substring(0, 8) + "' and code1='" + pnrStr.substring(8, 12);
            sql += "' and mode=1";
            idStr = App.sendDatabase(sql);
            if (db.ERROR(idStr, true, " retrieving uid")) {
                return false;
            }
            idStr = rasDB.removeNonNumbers(idStr).trim();
            uidHash.put(pnrStr, idStr);
        }

        if (idStr.length() == 0) {
            return false;
        }

        String s = "select convert(char(8),txDate,112),convert(char(8),lossDate,112),txno,";
        s += "convert(char(8),lastFU,112) from ";
        s += App.getDB() + ".dbo.smart_tx where id=" + idStr + " and txno=(";
        s += "select max(txno) from " + App.getDB() + ".dbo.smart_tx where id=";
        s += idStr + ")";
        if (show) {
            System.out.println(s);
        }

        String ps = App.sendDatabase(s);
        if (show) {
            System.out.println(ps);
        }

        if (db.ERROR(ps, true, " retrieving tx dates") || db.EMPTY(ps)) {
            return false;
        }
        rasDB txDb = new rasDB(ps);
        String txDate = txDb.getField(0, 0);
        String lossDate = txDb.getField(0, 1);
        String txnoStr = txDb.getField(0, 2);
        String lastFU = txDb.getField(0, 3);
        if (txDate.length() == 0 || txnoStr.length() == 0) {
            return false;
        }
        int d1 = db.dateToInt(txDate);
        int d2 = db.dateToInt(lossDate);
        int d3 = db.dateToInt(datStr);
        int d4 = db.dateToInt(lastFU);
        if (d3 < d1 || (d2 >= d1 && d3 > d2)) {
            return false;
        }

        String selStr = " where id=" + idStr + " and txno=";
        selStr += txnoStr + " and date='" + datStr + "'";
        s = "SQLLIST\u0001if not exists (select id from ";
        s += App.getDB() + ".dbo.smart_fu_lab" + selStr + ") insert into ";
        s += App.getDB() + ".dbo.smart_fu_lab (id,txno,date) values (";
        s += idStr + ",";
        s += txnoStr + ",'" + datStr + "')" + '\u0002' + '\u0001';
        s += "select mask from " + App.getDB() + ".dbo.smart_fu_lab";
        s += selStr + '\u0002';
        if (show) {
            System.out.println(s);
        }

        s = db.extractSqlAnswer(App.sendDatabase(s), 1);
        if (show) {
            System.out.println(s);
        }

        if (db.ERROR(s, true, " retrieving mask " + idStr + " " + txnoStr + " " + datStr)) {
            return false;
        }
        s = rasDB.removeNonNumbers(s);
        int mask = (s.length() == 0 ? 0 : Integer.parseInt(s));

        boolean upKrea = false;
        s = "update " + App.getDB() + ".dbo.smart_fu_lab set ";
        if (typStr.equals("NPU04998")) { // kreatinin
            s += "krea=" + valStr;
            mask |= 1;
            upKrea = true;
        } else if (typStr.equals("NPU23745")) { // cystatin C
            s += "cystC=" + valStr;
            mask |= 2048;

        } else if (typStr.equals("NPU28842")) { // AKI stadium
            s += "AKI=" + valStr;
            mask |= 1024;

        } else if (typStr.equals("SKA06623")) { // egfr
            s += "eGFR=" + valStr;
            mask |= 2;
        } else if (typStr.equals("SKA07252")) { // GFR
            s += "GFR=" + valStr;
            mask |= 16;
        } else if (typStr.equals("NPU19725")) { // ciklosporin blodnivå
            s += "konc_cya=" + valStr;
            mask |= 4;
        } else if (typStr.equals("NPU19912")) { // takrolimus blodnivå
            s += "konc_tacro=" + valStr;
            mask |= 8;
        } else if (typStr.equals("NPU21707")) { // everolimus blodnivå
            s += "konc_ever=" + valStr;
            mask |= 256;
        } else if (typStr.equals("NPU19909")) { // sirolimus blodnivå
            s += "konc_siri=" + valStr;
            mask |= 512;
        } else {
            return false;
        }

        s += ", anv='labimport', mask=" + String.valueOf(mask) + selStr;

        if (show) {
            System.out.println(s);
        }

        ps = App.sendDatabase(s);
        if (show) {
            System.out.println(ps);
        }

        if (db.ERROR(ps, false, "")) {
            ImportExportPanel.addLoggText(s);
        } else {
            if (upKrea) {
                NjTxFupLabDialog.updateKreaRegr(idStr, txnoStr, txDate);
                if (d3 > d4) {
                    NjurTxPanel.update_fTime(idStr, txnoStr);
                }
            }
        }
        return true;
    }

    public static ArrayList<String> getArrayOfData(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ArrayList<String> reply = new ArrayList<>();
        int z = text.indexOf(';');
        while (z != -1) {
            reply.add(text.substring(0, z));
            text = text.substring(z + 1);
            z = text.indexOf(';');
        }
        reply.add(text);
        return reply;
    }

    public static String saveToServer(String content, String fname) {
        String dbName = App.getDB();
        if (dbName.equals("AD")) {
            dbName = "PU";
        }
        content = db.adjustMacString(content);
        content = db.maskTabReturn(content);
        String ps = "insert into " + dbName + ".dbo.labimport ";
        ps += "(fnamn,labdata,tstamp) values ('" + fname.replace("'", "''") + "','";
        ps += content.replace("'", "''") + "',(select getdate()))";
        ps = App.sendDatabase(ps);
        return ps;
    }

    public static int[] getColumns(db _db) {
        int[] colNo = {-1, -1, -1, -1};
        for (int i = 0; i < _db.countFields(0); i++) {
            String col = _db.getField(0, i);
            if (col.equals("Perrsonnummer") || col.equals("Personnummer")) {
                colNo[0] = i; // pnr
            } else if (col.contains("datum")) {
                colNo[1] = i; // prov-datum
            } else if (col.equals("Metod")) {
                colNo[2] = i; // referenskod
            } else if (col.equals("Resultat")) {
                colNo[3] = i;  // resultat
            }
        }
        for (int i = 0; i < colNo.length; i++) {
            if (colNo[i] == -1) {
                return null;
            }
        }
        return colNo;
    }

    public static int[] getColumns(String row) {
        int[] colNo = {-1, -1, -1, -1};
        String[] columns = db.splitRow(row);
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i];
            if (col.equals("Perrsonnummer") || col.equals("Personnummer")) {
                colNo[0] = i; // pnr
            } else if (col.contains("datum")) {
                colNo[1] = i; // prov-datum
            } else if (col.equals("Metod")) {
                colNo[2] = i; // referenskod
            } else if (col.equals("Resultat")) {
                colNo[3] = i;  // resultat
            }
        }
        for (int i = 0; i < colNo.length; i++) {
            if (colNo[i] == -1) {
                return null;
            }
        }
        return colNo;
    }

    public static void updateTree(String s) {

        DefaultTreeModel model = (DefaultTreeModel) mTree.getModel();
        Object root = model.getRoot();

        for (int i = 0; i < model.getChildCount(root); i++) {
            Object node = model.getChild(root, i);
            String item = ((DefaultMutableTreeNode) node).toString();
            if (item.equals(s)) {
                ((DefaultMutableTreeNode) root).remove(i);
                break;
            }
        }
        mTree.updateUI();
    }

    public static void updateProgressBar(int x) {
        if (ImportExportPanel.mProbarImpExp != null) {
            ImportExportPanel.mProbarImpExp.setValue(x);
        }
    }

    public static void setProgressBarText(String s) {
        if (ImportExportPanel.mProbarImpExp != null) {
            ImportExportPanel.mProbarImpExp.setString(s);
        }
    }
}
