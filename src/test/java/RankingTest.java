import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RankingTest {
	/** Opens the list on its own board of the stand-in and queries it. */
	private static void query(String board) throws Exception {
		Host.open(0);
		ScoreRankScreen.storeName = board;
		Host.send();
	}

	/** Types a name on the upload form and sends the canvas's score. */
	private static void upload(String board, String name, int score) throws Exception {
		// Set before the item is chosen, since choosing it hands the canvas's score to the ranking
		// screen.
		Normal.mainScreen.score = score;
		Host.open(1);
		ScoreRankScreen.storeName = board;
		ScoreRankScreen.userName = "";
		Host.key(-6); // a blank name opens the name form instead of uploading
		NameInputScreen input = ScoreRankScreen.inputScreen;
		Host.waitFor(() -> input.form != null && input.form.isShown());
		assertTrue(input.nameMode);
		input.inputField.setString(name);
		input.commandAction(input.okCommand, input.form);
		assertEquals(name, ScoreRankScreen.userName);
		Host.send();
		assertEquals(ScoreRankScreen.STATE_RANKING_ALL, ScoreRankScreen.screenState);
	}

	private static String[] row(int i) {
		return (String[]) ScoreRankScreen.rankRows.elementAt(i);
	}

	@Test
	public void anEmptyBoardSaysSoAndUploadsComeBackInScoreOrder() throws Exception {
		String board = "board" + System.nanoTime();
		query(board);
		assertEquals(0, ScoreRankScreen.rankRows.size());
		assertTrue(ScoreRankScreen.serverEmpty);
		Host.key(-7);

		upload(board, "张三 &=", 50);
		assertArrayEquals(new String[] { "1", "张三 &=", "50" }, row(0));
		Host.key(-7);
		upload(board, "李四", 70);
		assertArrayEquals(new String[] { "1", "李四", "70" }, row(0));
		Host.key(-7);

		query(board);
		Host.send(); // 查询 again shows the board afresh
		assertFalse(ScoreRankScreen.serverEmpty);
		assertEquals(2, ScoreRankScreen.totalCount);
		assertEquals(2, ScoreRankScreen.rankRows.size());
		assertEquals(1, ScoreRankScreen.pageIndex);
		assertArrayEquals(new String[] { "1", "李四", "70" }, row(0));
		assertArrayEquals(new String[] { "2", "张三 &=", "50" }, row(1));
		Host.key(-7);
	}

	@Test
	public void thePhoneFormTakesTheFocusAndBackDropsTheText() throws Exception {
		Host.open(1);
		ScoreRankScreen.phoneNumber = "";
		Host.key(-2);
		assertFalse(ScoreRankScreen.nameFocused);
		Host.key(Canvas.KEY_NUM5);
		NameInputScreen input = ScoreRankScreen.inputScreen;
		Host.waitFor(() -> input.form != null && input.form.isShown());
		assertFalse(input.nameMode);
		input.inputField.setString("13800000000");
		input.commandAction(input.backCommand, input.form);
		assertEquals("", ScoreRankScreen.phoneNumber);
		Host.key(-1);
		assertTrue(ScoreRankScreen.nameFocused);
		Host.key(-7);
	}

	@Test
	public void pagingPastTheLoadedRowsFetchesTheNextBatch() throws Exception {
		String board = "paged" + System.nanoTime();
		for (int i = 1; i <= 45; i++) {
			new URL("http://127.0.0.1:" + Host.port + "/integral/?type=upload&realname=p" + i + "&gameid="
					+ board + "&integral=" + i + "&pagesize=8").openStream().close();
		}
		query(board);
		int batch = ScoreRankScreen.rowsPerPage * 5;
		assertEquals(batch, ScoreRankScreen.rankRows.size());
		assertEquals(45, ScoreRankScreen.totalCount);
		// Pages 2 to 5 are already in the first batch of five pages, so each DOWN press moves at
		// once without leaving the ranking state.
		for (int page = 2; page <= 5; page++) {
			Host.key(-2);
			assertEquals(page, ScoreRankScreen.pageIndex);
			assertEquals(ScoreRankScreen.STATE_RANKING, ScoreRankScreen.screenState);
		}
		// Page 6 lies past the batch and needs a fetch, so the test waits for the ranking state
		// again; the fetched rows join the batch to make all 45.
		Host.key(-2);
		Host.waitFor(() -> ScoreRankScreen.screenState == ScoreRankScreen.STATE_RANKING);
		assertEquals(6, ScoreRankScreen.pageIndex);
		assertEquals(45, ScoreRankScreen.rankRows.size());
		// By the rule above, rank batch+1 holds p(45-batch) with score 45-batch.
		assertArrayEquals(new String[] { "" + (batch + 1), "p" + (45 - batch), "" + (45 - batch) }, row(batch));
		Host.key(-1);
		assertEquals(5, ScoreRankScreen.pageIndex);
		Host.send(); // 查询 after paging starts again from rank 1 on page 1
		assertEquals(1, ScoreRankScreen.pageIndex);
		assertEquals(batch, ScoreRankScreen.rankRows.size());
		assertEquals("1", row(0)[0]);
		Host.key(-7);
	}

	@Test
	public void errorsShowABoxThatOnlyKey5Leaves() throws Exception {
		// Takes a free port and closes it so nothing listens there, which gives a network failure.
		ServerSocket s = new ServerSocket(0);
		int down = s.getLocalPort();
		s.close();
		Host.open(0);
		ScoreRankScreen.worker.serverHost = "127.0.0.1:" + down; // the stand-in is not there
		Host.send();
		assertEquals(1, ScoreRankScreen.errorCode); // 网络故障
		// The right soft key doesn't close the error box; the ranking screen stays up.
		Host.key(-7);
		assertEquals(1, GameCanvas.nextScreen);
		Host.key(Canvas.KEY_NUM5);
		assertEquals(0, GameCanvas.nextScreen);
		assertEquals(0, ScoreRankScreen.errorCode);

		query(""); // no gameid: status 0
		assertEquals(2, ScoreRankScreen.errorCode); // 数据错误
		Host.key(Canvas.KEY_NUM5);
		assertEquals(0, GameCanvas.nextScreen);
	}

	@Test
	public void theLocalRankingKeepsTheTwentyHighestScores() throws Exception {
		Host.start();
		// Writes the local store in its record layout: a count, then rank, name and score strings
		// for each row, here scores 200 down to 10.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(20);
		for (int i = 1; i <= 20; i++) {
			dos.writeUTF("" + i);
			dos.writeUTF("n" + i);
			dos.writeUTF("" + (210 - i * 10));
		}
		byte[] b = baos.toByteArray();
		// Adds record 1 or overwrites it, so the test works whatever earlier runs left.
		RecordStore rs = RecordStore.openRecordStore(GameCanvas.STORE_NAME, true);
		if (rs.getNumRecords() == 0) {
			rs.addRecord(b, 0, b.length);
		} else {
			rs.setRecord(1, b, 0, b.length);
		}

		// 55 falls below 60 (row 15) and above 50, so it becomes rank 16; the old rank 20 with
		// score 10 drops out and n19 moves down to rank 20.
		Normal.mainScreen.score = 55;
		ScoreRankScreen.userName = "本机";
		Host.open(2);
		Host.key(-6);
		assertEquals(ScoreRankScreen.STATE_RANKING_PAGE, ScoreRankScreen.screenState);
		assertEquals(20, ScoreRankScreen.rankRows.size());
		assertArrayEquals(new String[] { "16", "本机", "55" }, row(15));
		assertArrayEquals(new String[] { "20", "n19", "20" }, row(19));
		rs = RecordStore.openRecordStore(GameCanvas.STORE_NAME, false);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		assertEquals(20, dis.readInt());

		// Rounded up, so a partly full last page counts; the one extra DOWN press must stop on it.
		int pages = (20 + ScoreRankScreen.rowsPerPage - 1) / ScoreRankScreen.rowsPerPage;
		for (int i = 0; i <= pages; i++) {
			Host.key(-2);
		}
		assertEquals(pages, ScoreRankScreen.pageIndex);
		Host.key(-7);
		// The right soft key leaves the list and puts the main canvas back on the display.
		assertSame(Normal.mainScreen, javax.microedition.lcdui.Display.getDisplay(Normal.instance).getCurrent());
	}
}
