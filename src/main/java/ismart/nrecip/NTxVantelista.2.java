package ismart.nrecip;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.tx.nHLA;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obderio.Privileges;
import obderio.date;
import obderio.db;

public class NTxVantelista extends rasPanel implements
ListSelectionListener,KeyListener, TableModelListener,ChangeListener,ItemListener,ActionListener{
	public rasDataDescriptor mDataDesc = null;
	int curSel = 1; 
	boolean curSelPatient=false;
	boolean curADonor=false;
	public static boolean isProsang = true;
	public static boolean isPdf = false;
	int curRowInData;
	String lastSelId="";
	CurDonor curDonor;

	private javax.swing.JLabel curVlTxt;
	private javax.swing.JLabel donRecName;

	JTable mVlTable;
	private javax.swing.JTextField donRec;
	private javax.swing.JTextArea mVlText;
	private javax.swing.JTextArea mNotText;
	private javax.swing.JCheckBox mFtur;
	private javax.swing.JCheckBox accHCV;
	private javax.swing.JCheckBox aktAB;
	private javax.swing.JCheckBox mSNx;
	private javax.swing.JCheckBox visaKvitto;
	private javax.swing.JComboBox<String> mPankrVal;
	private javax.swing.JComboBox<String> changeVl;
	private javax.swing.JComboBox<String> mMMProg;
	private javax.swing.JComboBox<String> mHemvist;

	private javax.swing.JButton saveDonXtest;



	public boolean isInit = false;
	public boolean itemValid = false;
	Map<String, String> hemvist; 
	public nHLA mHLAd = null;

	
	public void tableitem_showRow(int z)  {
		// itemValid stays false until the whole row is loaded. This makes tableitem_updateHemvist
		// ignore the setSelectedItem call below. An early return leaves it false with the text
		// area cleared.
		itemValid = false;
		curSelPatient = true;
		if( mHLAd != null){
			mHLAd.w_dispose();
		}		
		mVlText.setText("");
		if(z==-1) return;
		curRowInData = findPositionInData_table(z);
		if(curRowInData==-1) return;

		// remember the current id so that selectLast can reselect it
		String encoding = mDataDesc.findData("encode",curRowInData);
		lastSelId = mDataDesc.findData("id",curRowInData);
		String ps = mDataDesc.findData("tptext",curRowInData);
		// Only "tptext" depends on the "encode" column. "UTF8" rows are decoded with fromUTF8.
		// Every other value, including empty, goes through restoreMacString, as "kommentar" always
		// does.
		if(encoding.equals("UTF8")){
			ps = db.fromUTF8(ps);
		} else {
			ps = db.restoreMacString(ps);
		}
		mVlText.setText(rasDB.demaskTabReturn(ps));
		mVlText.setCaretPosition(0);

		ps = mDataDesc.findData("kommentar",curRowInData);
		ps = db.restoreMacString(ps);
		mNotText.setText(rasDB.demaskTabReturn(ps));
		mNotText.setCaretPosition(0);
		
		ps = mDataDesc.findData("enhet",curRowInData);
		// An empty "enhet" falls back to a reverse lookup of "enhKod" in hemvist. If no code
		// matches, the empty string is selected.
		if(ps.length()==0){
			String home = mDataDesc.findData("enhKod",curRowInData);
			ps = findEnhetFromKod(home);
		}
		mHemvist.setSelectedItem(ps);
		ps = mDataDesc.findData("accHCV",curRowInData);
		// A flag counts as set only when the stored value starts with 'J'. Empty or any other
		// letter clears the box.
		accHCV.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("aktAB",curRowInData);
		aktAB.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("SNx",curRowInData);
		mSNx.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("ftur",curRowInData);
		mFtur.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');

		// isInit is false only while the pankreas and MMP combo boxes are set from the row. It is
		// set back to true once both are set.
		isInit=false;
		ps = mDataDesc.findData("pankreas",curRowInData);
		// Index 0 covers an empty field and any letter not listed. The mapping is C=1, A=2, O=3,
		// B=4.
		mPankrVal.setSelectedIndex(0);
		if(ps.length()>0){
			char tkn = ps.charAt(0);
			if(tkn=='C') mPankrVal.setSelectedIndex(1);
			else if(tkn=='A') mPankrVal.setSelectedIndex(2);
			else if(tkn=='O') mPankrVal.setSelectedIndex(3);
			else if(tkn=='B') mPankrVal.setSelectedIndex(4);
		}

		ps = mDataDesc.findData("MMP",curRowInData);
		mMMProg.setSelectedIndex(0);
		if(ps.length()>0){
			char tkn = ps.charAt(0);
			if(tkn=='S') mMMProg.setSelectedIndex(1);
			else if(tkn=='L') mMMProg.setSelectedIndex(2);
		}


		isInit=true;

		App.sendDatabase(StatFunc.makeLoggStr("OPEN VL", lastSelId, 0, 0,
				App.loginData.unit+iSmartApp.getUser(), 
				App.getDB()));

		enablePatientGUI(true);
		if(curADonor){
			enableRecipientGUI(true);
			curDonor.rec_id = mDataDesc.findData("id",curRowInData);
			curDonor.rec_scnr = mDataDesc.findData("scnr",curRowInData);
			donRec.setText(curDonor.rec_scnr);
			donRecName.setText(db.restoreMacString(
					mDataDesc.findData("name",curRowInData)));
			saveDonXtest.setEnabled(true);
			visaKvitto.setEnabled(true);
			setXtestMeny(mDataDesc.findData("id",curRowInData));
		}
		itemValid = true;
	}
 
	private String findEnhetFromKod(String home) {
		// Reverse lookup by value. If two units share a code, whichever the map iterates first
		// wins.
		for (Map.Entry<String, String> entry : hemvist.entrySet()) {
			if (entry.getValue().equals(home)){
				return entry.getKey();
			}
		}
		return "";
	}

	private int findOldSample(String ps) {
		// returns the date of the latest serum found in the text, or -1

		ps = db.restoreMacString(ps);

		if(isProsang && isPdf){
			String tStr = "Senaste serum: ";
			int z1 = ps.indexOf(tStr);
			if(z1==-1) return -1;
			z1+="Senaste serum: ".length();
			int z2 = ps.indexOf(' ',z1);
			tStr = ps.substring(z1, z2).trim();
			return db.dateToInt(tStr);
					
		} else {
			String tStr = "Senaste serum:";
			int z1 = ps.indexOf(tStr); 
			if(z1!=-1){
				
				// Each line after the "Senaste serum:" header is parsed as a date. The last date
				// before the first non-date line is returned, which is -1 if the first line is not
				// a date. The monthly label is searched only when every remaining line parses.
				String[] lines = ps.substring(z1).split(System.getProperty("line.separator"));
				int last=-1;
				for (int line = 1; line < lines.length; line++) {
					int z = db.dateToInt(lines[line]);
					if(z==date.RAS_NO_DATE)return last;
					last = z; 
				}
			}

			tStr = "Senaste månadsserum:";
			z1 = ps.indexOf(tStr); 
			if(z1==-1) return -1;
			
			//find next char not space
			z1+= tStr.length();
			while(ps.length()>z1){
				if(ps.charAt(z1) == ' ')z1++;
				else break;
			}
			//find first space
			while(ps.length()>z1){
				if(ps.charAt(z1) != ' ')z1++;
				else break;
			}
			//find first char not space
			while(ps.length()>z1){
				if(ps.charAt(z1) == ' ')z1++;
				else break;
			}
			// Fewer than ten characters left after the word means no date.
			if(ps.length()<z1+10) return -1;
			ps = ps.substring(z1, z1+10);
			return db.dateToInt(ps);
		}
	}	

	private void selectLast(){
		if(lastSelId.length()==0)return;
		for(int i=0;i<mVlTable.getRowCount();i++){
			// Column 12 of the view holds the row id. Every matching row is selected and shown in
			// turn.
			String idStr = (String)mVlTable.getValueAt(i,12);
			if(idStr.equals(lastSelId)){
				mVlTable.setRowSelectionInterval(i,i);
				tableitem_showRow(i);
			}
		}
	}
	private int findPositionInData_table (int z){
		if(z==-1) return -1;
		// View rows and data rows are matched by id rather than by index. Returns -1 when the id
		// is no longer in mDataDesc.
		String idStr = (String)mVlTable.getValueAt(z,12);
		for(int i=0;i<mDataDesc.countRows();i++){
			if(idStr.equals(mDataDesc.findData("id",i)))return i;
		}
		return -1;
	}
	private int findPositionInData_id (String idStr){
		if(idStr.length()==0) return -1;
		for(int i=0;i<mDataDesc.countRows();i++){
			if(idStr.equals(mDataDesc.findData("id",i)))return i;
		}
		return -1;
	}
	private int findPositionInData_scnr (String scnrStr){
		if(scnrStr.length()==0) return -1;
		for(int i=0;i<mDataDesc.countRows();i++){
			if(scnrStr.equals(mDataDesc.findData("scnr",i)))return i;
		}
		return -1;
	}
	private void printList(){
		String s= "";

		// Any curSel value not listed leaves the heading empty.
		if(curSel==1)s=getText(60);
		else if(curSel==2)s=getText(62);
		else if(curSel==3)s=getText(64);
		else if(curSel==11)s=getText(18);
		else if(curSel==7)s=getText(63);
		else if(curSel==5)s=getText(66);
		else if(curSel==8)s=getText(67);
		else if(curSel==4)s=getText(70);
		else if(curSel==10)s=getText(71);
		else if(curSel==6)s=getText(72);
		else if(curSel==12)s=getText(115);
		
		String txt="<!DOCTYPE html><html><body>";

		txt+= rasHtmlViewer.addStringForPrinting(null, curVlTxt.getText(), true, 1);
		txt+= rasHtmlViewer.addStringForPrinting(null, s, true, 1);
		txt+= iSmartApp.addTableForPrinting(null,this.mVlTable, true,false,1);
		txt+="</html></body>";
		new rasHtmlViewer(txt,null);
	}
	private void listToPdf(){

		Document doc = new Document();

		try {
			File f = File.createTempFile("tplist_tmp",".pdf");
			f.deleteOnExit();
			PdfWriter.getInstance(doc, new FileOutputStream(f));

			doc.open();

			Font f1 = FontFactory.getFont("Courier", 9, BaseColor.BLACK);
			f1.setStyle(Font.BOLD);
			Font f2 = FontFactory.getFont("Courier", 9, BaseColor.BLACK);
			f2.setStyle(Font.ITALIC);
			Font f3 = FontFactory.getFont("Courier", 8, BaseColor.BLACK);
			f3.setStyle(Font.ITALIC);


			Paragraph p = new Paragraph();
			String s= "";

			if(curSel==1)s=getText(60);
			else if(curSel==2)s=getText(62);
			else if(curSel==3)s=getText(64);
			else if(curSel==11)s=getText(18);
			else if(curSel==7)s=getText(63);
			else if(curSel==5)s=getText(66);
			else if(curSel==8)s=getText(67);
			else if(curSel==4)s=getText(70);
			else if(curSel==10)s=getText(71);
			else if(curSel==6)s=getText(72);
			else if(curSel==12)s=getText(115);
			
			rasPDFeditor.addChunk(p, curVlTxt.getText().trim(), f1," : "+s, f1, 0, 0);
			doc.add(p);
			doc.add(Chunk.NEWLINE);

			int cols = mVlTable.getColumnCount();
			// Columns 0 and 1 are left out of the PDF.
			String[] colstrs = new String[cols-2]; 
			for(int i=2;i<cols;i++){
				colstrs[i-2] = mVlTable.getColumnName(i);
			}

			PdfPTable tab = new PdfPTable(colstrs.length); 
			tab.setLockedWidth(false);
			tab.setWidthPercentage(100.0F);
			// setWidths needs exactly one width per PDF column. The 11 values here require the
			// table to have 13 columns, or a DocumentException is thrown.
			tab.setWidths(new float[] { 2.5f, 4.5f, 0.8f, 1.7f, 1.6f, 0.9f, 0.8f, 0.8f,0.7f,1.3f,1f }); 
 			 
			Stream.of(colstrs)
			.forEach(columnTitle -> {
				PdfPCell header = new PdfPCell();
				header.setHorizontalAlignment(Element.ALIGN_LEFT);
				header.setBackgroundColor(BaseColor.LIGHT_GRAY);
				header.setBorderWidth(0.5f);
				Phrase frais = new Phrase(columnTitle, FontFactory.getFont("Courier", 8, BaseColor.BLACK));
				header.setPhrase(frais);
				tab.addCell(header);
			});

			for (int i = 0; i < mVlTable.getRowCount(); i++) {
				for (int j = 2; j < cols; j++) {
					Object o = mVlTable.getValueAt(i, j);
					// Cells whose value is not a String are printed blank.
					if( o != null && (o.getClass().toString().equals("class java.lang.String"))){
						s = (String)o;
					} else {
						s= "";
					}

					PdfPCell cell = new PdfPCell(new Phrase(s, f3));
					// j is the table column index, so columns 4 and 7 to 10 are centred.
					if(j==4 || ( j>=7 && j<=10)){
						cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					} else { 
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
					}
					tab.addCell(cell);
				}
			}
			doc.add(tab);

			doc.close();
			Desktop.getDesktop().open(f);

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	private void exportTextFile(){
		int rows = mVlTable.getRowCount();
		int cols = mVlTable.getColumnCount();

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		HSSFRow row;

		row = sheet.createRow(0);
		int curCol=0;
		// These 11 headers line up with table columns 2 to 12, which are written at j-2 below.
		row.createCell(curCol++).setCellValue("Personnummer");
		row.createCell(curCol++).setCellValue("Namn");
		row.createCell(curCol++).setCellValue("Blodgrupp");
		row.createCell(curCol++).setCellValue("Anm datum");
		row.createCell(curCol++).setCellValue("Scandianr");
		row.createCell(curCol++).setCellValue("Tillf av");
		row.createCell(curCol++).setCellValue("Perm av");
		row.createCell(curCol++).setCellValue("Tx-M");
		row.createCell(curCol++).setCellValue("DCD");
		row.createCell(curCol++).setCellValue("MM-Prog");
		row.createCell(curCol++).setCellValue("Id");

		for (int i = 0; i < rows; i++) {
			row = sheet.createRow(i+1);
			for (int j = 2; j < cols; j++) {
				row.createCell(j-2).setCellValue((String) mVlTable.getValueAt(i, j));
			}
		}


		try {
			File f3 = File.createTempFile("tmpExcel","xls");
			f3.deleteOnExit();
			wb.write(f3);
			wb.close();
			Desktop.getDesktop().open(f3);
		} catch (IOException e1) {
			db.message(e1.toString());
		} 
	}

	private void tableitem_updateHemvist() {
		if(!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)) return;
		if(!itemValid)return;


		int g = mVlTable.getSelectedRow();
		if(g==-1) return;
		String nhemvist = (String)mHemvist.getSelectedItem();

		//check if no change
		if(nhemvist.equals(mDataDesc.findData("enhet",curRowInData)))return;
		String s = getText(102)+mVlTable.getValueAt(g, 2)+" "+mVlTable.getValueAt(g,3);

		if(JOptionPane.showConfirmDialog(this, 
				s,
				"", 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {

			String idstr = mDataDesc.findData("id",curRowInData);

			String command = "update "+App.getDB()+".dbo.tplist set ";
			command+= "enhet='";
			command+= nhemvist;
			command+= "', enhKod='";
			// enhKod is taken from the same hemvist map that fills the combo box.
			command+= hemvist.get(nhemvist);
			command+= "'";

			command+=" where id="+idstr;
			String res = App.sendDatabase(command);
			if(!db.ERROR(res,true," updating waiting list")) {
				table_getData();
			}
		}

		// Runs even when the user answers no, so the current row is shown again.
		selectLast();
	}

	private void updateVlStatus(int z) {
		if(!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)) return;

		// The combo box is reset before anything else, so it returns to index 0 even when the user
		// cancels or lacks privileges.
		changeVl.setSelectedIndex(0);
		if(z==0)return;

		int g = mVlTable.getSelectedRow();
		if(g==-1) return;
		// z runs from 1 to 5 and picks strs[z-1] for the confirmation text.
		String[] strs = {getText(31),getText(50),getText(32),getText(33),getText(34)};
		String mess = getText(100)+mVlTable.getValueAt(g, 2)+" "+mVlTable.getValueAt(g,3)
		+ getText(101)+strs[z-1];

		if(JOptionPane.showConfirmDialog(this, 
				mess,
				"", 
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) return;

		String idstr = mDataDesc.findData("id",curRowInData);

		String command = "update "+App.getDB()+".dbo.tplist set ";
		if(z==1){
			command += "tillfAv='J', permAv=null";
		} else if(z==2){
			command += "tillfAv='L', permAv=null";
		} else if(z==3){//sätt på vl
			command += "tillfAv=null, permAv=null,onList='J'";
		} else if(z==4){
			command += "permAv='J', onList=null";
		} else if(z==5){
			command += "avFlag=null";
		} else return;
		// Options 1 to 3 also set avFlag unless the login unit is "mast". Option 5 only clears
		// avFlag.
		if(z==1 || z==2 || z==3) {
			if(!App.loginData.unit.equals("mast")){
				command += ",avFlag='J'";
			}
		}
		command+=" where id="+idstr;
		String res = App.sendDatabase(command);
		if(db.ERROR(res,true," updating waiting list")) return; 

		String s="VL ";
		if(z==1){ s+="OFF TEMP";
		} else if(z==2){			s+="OFF LTID";
		} else if(z==3){			s+="ON";
		} else if(z==4){			s+="OFF PERM";
		} 
		s = StatFunc.makeLoggStr(s, idstr, 0, 0,
				App.loginData.unit+iSmartApp.getUser(), 
				App.getDB());
		res = App.sendDatabase(s);		
		// Options 1 to 4 go on to tableitem_insertKommentar. Only option 5 reloads the table here.
		if(z<5)tableitem_insertKommentar(z);
		
		if(z==5)table_getData();

		selectLast();

	}

}
