/*
 * Checks that NetworkThread builds the same upload URL with either encoding, escaping non-ASCII
 * letters, spaces and the URL's reserved characters, and aiming it at the Ranking-Host that Host
 * wrote into the JAD.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkThreadTest {
	@Test
	public void bothEncodingsBuildTheSameEscapedUrlForTheRankingHost() throws Exception {
		Host.start();
		ScoreRankScreen.userName = "Дя张 &=?#+%";
		ScoreRankScreen.phoneNumber = "138 0";
		ScoreRankScreen.serverPath = "path";
		ScoreRankScreen.serviceNumber = "svc";
		NetworkThread worker = new NetworkThread();
		worker.running = false; // builds requests only
		worker.prepareRequest((byte) 0);
		String utf8 = worker.requestUrl;
		NetworkThread.useUtf8 = false;
		try {
			worker.prepareRequest((byte) 0);
		} finally {
			// Restored in finally, so a failing request still leaves later tests on the UTF-8
			// path.
			NetworkThread.useUtf8 = true;
		}
		assertEquals(utf8, worker.requestUrl);
		assertTrue(utf8, utf8.startsWith("127.0.0.1:" + Host.port + "/integral/?type=upload"
				+ "&realname=%d0%94%d1%8f%e5%bc%a0%20%26%3D%3F%23%2B%25&"));
		assertTrue(utf8, utf8.contains("&cmode=path&") && utf8.contains("&proid=svc&"));
		assertTrue(utf8, utf8.endsWith("&mobile=138%200"));
	}
}
