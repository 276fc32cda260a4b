/*
 * Runs the Scandia jobs against a ScandiaServer started for this class on a free port and seeded
 * with one donorLabTest row for donor 4711 and one row per HLA locus table. The server address
 * reaches GetScandiaAuth only through the scandia.url system property, and the sync user is set
 * once, so both tests share the server, the login data and the temp directory. One test goes
 * through Importing and waits for the file it writes; the other builds SOAP messages directly and
 * checks that a changed lab row is stored and read back.
 */
package obdeRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

import ismart.admin.Importing;
import ismart.app.App;
import obderio.structs.LoginData;
import stubs.scandia.ScandiaServer;

/** The Scandia jobs against the stand-in, reached through scandia.url. */
class GetScandiaAuthTest {
	/**
	 * Every name starts with an 11-character prefix, V_GENO_HLA_ or V_SERO_HLA_, so substring(11)
	 * leaves the locus. For example, V_GENO_HLA_A seeds code A1 and expects the line
	 * V_GENO_HLA_A:A1 ##.
	 */
	static final String[] LOCI = {"V_GENO_HLA_A", "V_GENO_HLA_B", "V_GENO_HLA_CW", "V_GENO_HLA_DRB1", "V_GENO_HLA_DRB345",
		"V_GENO_HLA_DQA1", "V_GENO_HLA_DQB1", "V_GENO_HLA_DPA1", "V_GENO_HLA_DPB1", "V_SERO_HLA_A", "V_SERO_HLA_B",
		"V_SERO_HLA_BW", "V_SERO_HLA_CW", "V_SERO_HLA_DR", "V_SERO_HLA_DQ", "V_SERO_HLA_DRB_RED", "V_SERO_HLA_DQA_RED",
		"V_SERO_HLA_DPA_RED", "V_SERO_HLA_DP_RED"};
	/**
	 * Static, so one directory serves the whole class: the server's files and the loci file
	 * written by the first test.
	 */
	@TempDir static Path dir;
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		// The server reads its accounts from this file, and the same user and password are passed
		// to setSyncUserPw below.
		Files.writeString(dir.resolve("users.properties"), "tester=secret\n");
		String rows = "<DONOR_DATA><donorLabTest DONORNUMBER='4711' DATE_OF_LAB_TEST='2024-03-01T09:00:00' CREATININE='80' SODIUM='140'/>";
		for(String t : LOCI) rows += "<" + t + " CODE='" + t.substring(11) + "1' NAME='x'/>";
		Files.writeString(dir.resolve("seed.xml"), rows + "</DONOR_DATA>");
		// Port 0 lets the system pick a free port, which is read back from the server address for
		// scandia.url.
		server = ScandiaServer.start(0, dir.toString());
		System.setProperty("scandia.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		App.loginData = new LoginData();
		GetScandiaAuth.setSyncUserPw("tester", "secret");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void hlaLociAreReadFromScandia() throws Exception {
		App.wtxDir = dir.toString();
		App.isYaswaLogin = true;
		Importing imp = new Importing();
		// Asks for one locus, yet the expected file lists every locus in seed order. The file is
		// written in the background, so the loop below polls up to 200 × 100 ms, that is 20
		// seconds, for the exact content.
		imp.yaswa_setSessionId("AUTO");
		imp.yaswa_getHLA("V_GENO_HLA_A");
		String want = "";
		for(String t : LOCI) want += t + ":" + t.substring(11) + "1 ##";
		Path f = dir.resolve("yaswaHLAloci.txt");
		for(int i = 0; i < 200 && !(Files.exists(f) && Files.readString(f).equals(want)); i++) Thread.sleep(100);
		assertEquals(want, Files.readString(f));
	}

	/**
	 * Callback target for callScandia, which hands each reply to scandia_response. The queue holds
	 * one reply, so a second reply arriving before send takes the first makes add throw. poll
	 * returns null if no reply comes within 20 seconds.
	 */
	static class Receiver {
		final BlockingQueue<SOAPMessage> replies = new ArrayBlockingQueue<>(1);
		public void scandia_response(SOAPMessage response, GetScandiaAuth.Q func) { replies.add(response); }
		SOAPMessage send(SOAPMessage msg) throws InterruptedException {
			GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_LAB);
			return replies.poll(20, TimeUnit.SECONDS);
		}
	}

	@Test
	void changedLabRowIsWrittenAndReadBack() throws Exception {
		Receiver rec = new Receiver();
		SOAPMessage got = rec.send(GetScandiaAuth.getDiffGram("donorLabTest", "DONORNUMBER", "4711", true, true, "AUTO"));
		SOAPPart part = got.getSOAPPart();
		SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject", "AUTO");
		SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
		// The diffgram and its before and after data are built from the fetched reply, so the
		// update carries the row as it was read.
		Element diffgram = GetScandiaAuth.construct_diffgram(part, "donorLabTest");
		Element row = GetScandiaAuth.construct_newdata(GetScandiaAuth.construct_isodata(diffgram, part),
			GetScandiaAuth.construct_before(diffgram, part), GetScandiaAuth.getNode("donorLabTest", part));
		GetScandiaAuth.setAttrData(row, "CREATININE", "95", GetScandiaAuth.ACTION.UPDATE);
		// An empty value is expected to drop the attribute, which the server then stores as a
		// cleared value.
		GetScandiaAuth.setAttrData(row, "SODIUM", "", GetScandiaAuth.ACTION.UPDATE);
		objUpdate.addChildElement((SOAPElement) diffgram);
		// Required after changing the message so the added diffgram is part of what is sent.
		msg.saveChanges();
		SOAPMessage saved = rec.send(msg);
		assertFalse(GetScandiaAuth.decodeError(saved));
		assertTrue(GetScandiaAuth.decodeSuccess(saved));

		SOAPMessage back = rec.send(GetScandiaAuth.getDiffGram("donorLabTest", "DONORNUMBER", "4711", true, true, "AUTO"));
		NodeList rows = GetScandiaAuth.getNodeList("donorLabTest", back.getSOAPPart());
		assertEquals(1, rows.getLength());
		assertEquals("95", GetScandiaAuth.getFieldValue(rows, 0, "CREATININE"));
		assertEquals("", GetScandiaAuth.getFieldValue(rows, 0, "SODIUM"), "a dropped attribute clears the value");
	}
}
