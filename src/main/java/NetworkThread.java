import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 高分榜联网接口。
 * <p>
 * 提供网络接口，运行在独立的线程中。
 */
public final class NetworkThread extends Thread {
	/**
	 * 当前状态：1 连接中，2 读取中，3 已下载，4 结束。
	 */
	public static int state = 0;
	/**
	 * 服务器返回结果。
	 */
	private String response = null;
	/**
	 * 要发送的请求内容。
	 */
	public String requestUrl = null;
	/**
	 * 当前请求类型：是查询还是投递积分。
	 */
	public byte taskType = -1;

	/**
	 * 是否直接连接服务器，否则经由 10.0.0.172 代理网关。
	 */
	public static boolean useDirectUrl = false;
	/**
	 * 是否使用 UTF-8 编解码。
	 */
	public static boolean useUtf8 = true;

	/**
	 * 服务器路径。
	 */
	public String serverHost = "ranking.example";
	public String urlScheme = "http://";

	/**
	 * 网络连接输入流。
	 */
	public DataInputStream responseStream;
	/**
	 * 网络连接。
	 */
	public HttpConnection connection = null;

	/**
	 * 线程是否运行。
	 */
	public boolean running = true;
	/**
	 * 重试次数。
	 */
	public int retriesLeft = 2;

	/**
	 * 构造器：启动线程。
	 */
	public NetworkThread() {
		// 设置了 Ranking-Host 时直接连接该主机。
		String host = Normal.instance.getAppProperty("Ranking-Host");
		if (host != null) {
			useDirectUrl = true;
			serverHost = host;
		}
		// The thread starts as soon as the object is built. Field initialisers have already run,
		// so run() sees running true and no pending request.
		this.start();
	}

	/**
	 * 运行线程。
	 */
	public final void run() {
		// Polls every 80 ms until requestUrl is set. After fetchData returns, the outer loop
		// fetches again while requestUrl stays non-null, which is how a second attempt happens.
		while (running) { // 运行时。
			while (true) {
				// 没有请求时等待。
				Thread.yield();
				try {
					Thread.sleep(80); // 80毫秒等待一次。
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!running) { // 不在运行了，直接返回。
					return;
				}
				if (requestUrl != null) { // 有操作。
					break;
				}
			}
			try {
				// 获取数据。
				fetchData();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * 网络请求核心。
	 * 使用 HTTP GET 方法获取数据，并识别错误类型。
	 */
	private void fetchData() throws Exception {
		boolean isConnected = false;
		responseStream = null;
		try {
			// With retriesLeft starting at 2, this attempt leaves 1. A reply carrying a SUCCESS
			// tag takes it to 0 and ends the request, otherwise one more attempt follows.
			state = 1;
			// 减少重试次数。
			--retriesLeft;
			// 尝试连接。
			if (useDirectUrl) {
				connection = (HttpConnection) Connector.open(urlScheme
						+ requestUrl, Connector.READ, true);
			} else {
				// 去掉请求开头的主机名部分，经由代理网关转发。
				connection = (HttpConnection) Connector.open("http://10.0.0.172"
						+ ":80/" + requestUrl.substring(16), Connector.READ,
						true);
				// The gateway URL keeps requestUrl from index 16 on, that is, without the
				// 15-character serverHost and its slash. This header tells the gateway which host
				// to forward to.
				connection.setRequestProperty("X-Online-Host", serverHost);
			}
			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("Connection", "close");
			// Any status other than 200 ends the request at once with error 1, without a second
			// attempt.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				isConnected = true;
				// 获取输入流。
				responseStream = connection.openDataInputStream();
				readResponse();
			} else {
				retriesLeft = 0;
				response = null;
				// 连接失败。
				ScoreRankScreen.errorCode = 1;
			}
		} catch (UnsupportedEncodingException e) {
			retriesLeft = 0;
			response = null;
			// 编码错误。
			ScoreRankScreen.errorCode = 3;
		} catch (Exception e) {
			// isConnected separates a failure before a 200 reply (error 1) from one while reading
			// it (error 2).
			response = null;
			retriesLeft = 0;
			if (!isConnected) {
				// 连接失败。
				ScoreRankScreen.errorCode = 1;
			} else {
				// 读取失败。
				ScoreRankScreen.errorCode = 2;
			}
		} finally {
			// 更新状态，重试用尽时结束本次请求。
			if (retriesLeft <= 0) {
				// state 4 and a null requestUrl tell the polling loop and the screen that this
				// request is finished.
				state = 4;
				requestUrl = null;
				retriesLeft = 0;
			}

			// 关闭网络流。
			if (responseStream != null) {
				// The stream is closed before its connection, and both references are cleared so
				// the next attempt starts fresh.
				try {
					responseStream.close();
				} catch (Exception e) {
				}
				responseStream = null;
			}
			// 关闭网络连接。
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
				connection = null;
			}
		}
	}

	/**
	 * 设置请求的格式。
	 * <p>
	 * @param type 请求类型：0 投递积分，1 查询。
	 */
	public final void prepareRequest(byte type) {
		taskType = type; // 获取操作类型：查询/投递。

		// 构造 HTTP GET 的请求。
		String base = serverHost + "/integral/"; // 查询地址。
		String qry = null;
		switch (taskType) {
		case 0:
			// Only the user-typed name and phone number go through escapeParam, so their &, = and
			// similar characters cannot start new parameters. The other values are inserted as
			// they are.
			qry = base + "?type=upload"; // 设置操作类型。
			// 添加数据 - 用户姓名(realname)。
			qry += "&realname=" + escapeParam(ScoreRankScreen.userName);
			// 添加数据 - 游戏名称(gameid)。
			qry += "&gameid=" + ScoreRankScreen.storeName;
			// 添加数据 - 模式(cmode)。
			qry += "&cmode=" + ScoreRankScreen.serverPath;
			// 添加数据 - 用户得分(integral)。
			qry += "&integral=" + ScoreRankScreen.score;
			// 添加数据 - 常规页面大小(pagesize)。
			qry += "&pagesize=" + ScoreRankScreen.rowsPerPage;
			// 添加数据 - 项目ID(proid)。
			qry += "&proid=" + ScoreRankScreen.serviceNumber;
			// 添加数据 - 手机号码(mobile)。
			qry += "&mobile=" + escapeParam(ScoreRankScreen.phoneNumber);
			break;
		case 1:
			// A query fetches five screen pages in one request. With rowsPerPage 6, pageIndex 0 to
			// 4 asks for page 1 of size 30, and pageIndex 5 to 9 for page 2.
			qry = base + "?type=query"; // 设置操作类型。
			// 添加数据 - 游戏名称(gameid)。
			qry += "&gameid=" + ScoreRankScreen.storeName;
			// 添加数据 - 常规页面大小(pagesize)。
			qry += "&pagesize=" + (ScoreRankScreen.rowsPerPage * 5);
			// 添加数据 - 页码，从1开始。
			qry += "&page=" + (ScoreRankScreen.pageIndex / 5 + 1);
			break;
		}
		// Runs after escapeParam, so the % signs that escapeParam added are ASCII and pass through
		// unchanged rather than being encoded twice.
		requestUrl = urlEncode(qry);
	}

	/**
	 * 转义用户输入值中的查询保留字符，避免篡改请求参数。
	 * <p>
	 * @param value 用户输入。
	 * @return 转义后的字符串。
	 */
	private static String escapeParam(String value) {
		// A null value stays null. String concatenation in prepareRequest then writes it as the
		// text null.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '%':
				sb.append("%25");
				break;
			case '&':
				sb.append("%26");
				break;
			case '=':
				sb.append("%3D");
				break;
			case '+':
				sb.append("%2B");
				break;
			case '#':
				sb.append("%23");
				break;
			case '?':
				sb.append("%3F");
				break;
			case ' ':
				sb.append("%20");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * @param buffer UTF-8 字节数组。
	 * @return 字符串。
	 */
	private static String decodeUtf(byte[] buffer) {
		int length = buffer.length;
		// 前置两字节长度，供 readUTF 读取。
		byte[] prefixed = new byte[length + 2];
		// readUTF expects a two-byte big-endian length first. Only the low 16 bits are stored, so
		// the body must stay under 65536 bytes to be read whole.
		prefixed[0] = (byte) (length >> 8);
		prefixed[1] = (byte) length;
		System.arraycopy(buffer, 0, prefixed, 2, length);
		// read the string
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(prefixed);
			DataInputStream dis = new DataInputStream(bais);
			return dis.readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 将 UCS-2 字符转化为 UTF-8 字节。
	 * <p>
	 * @param hi UCS-2 的高字节。
	 * @param lo UCS-2 的低字节。
	 */
	private static byte[] encodeUtf8Char(byte hi, byte lo) {
		byte[] result = null;
		// E.g. U+00E9 (hi 0x00, lo 0xE9) becomes C3 A9, and U+4E2D (hi 0x4E, lo 0x2D) becomes E4
		// B8 AD. Only 0x00 to 0x7F stays a single byte.
		if (hi == 0 && (lo & 0x80) == 0) {
			result = new byte[1];
			result[0] = lo;
		} else if ((hi & 0xf8) == 0) { // 小于 0x800，两字节。
			result = new byte[2];
			result[0] = (byte) (0xc0 | ((hi & 0x7) << 2) | ((lo & 0xc0) >> 6));
			result[1] = (byte) (0x80 | (lo & 0x3f));
		} else { // 三字节。
			result = new byte[3];
			result[0] = (byte) (0xe0 | ((hi & 0xf0) >> 4));
			result[1] = (byte) (0x80 | ((hi & 0xf) << 2) | ((lo & 0xc0) >> 6));
			result[2] = (byte) (0x80 | (lo & 0x3f));
		}
		return result;
	}

	/**
	 * 将 UCS-2 字符串转换为 UTF-16LE 字节数组。
	 * <p>
	 * @param value UCS-2 字符串。
	 * @return UTF-16LE 字节串。
	 */
	private static byte[] toUtf16Bytes(String value) {
		int len = value.length();
		// Two bytes per char, so a 3-char string gives 6 bytes.
		byte[] bytes = new byte[len << 1];
		int k = 0;
		for (int i = 0; i < len; ++i) {
			char u = value.charAt(i);
			// 小端序：低字节在前。
			bytes[k++] = (byte) (u & 0xff);
			bytes[k++] = (byte) (u >> 8);
		}
		return bytes;
	}

	/**
	 * URL 编码。
	 * 将 HTTP 的字段项中的非 ASCII 字符编码。
	 * </p>
	 * @param raw UCS-2 字符串。
	 * @return HTTP GET 格式的字符串。
	 */
	private static String urlEncode(String raw) {
		String encoded = "";
		String hex;
		try {
			byte[] bytes;
			int length;
			if (useUtf8) {
				bytes = raw.getBytes("UTF-8");
				length = bytes.length;
				for (int i = 0; i < length; i++) {
					// Only bytes with the high bit set are escaped, always as two lowercase hex
					// digits, e.g. 0xE4 gives %e4. ASCII, including spaces, is copied unchanged.
					if ((bytes[i] & 0x80) == 0) {
						// 0xxx xxxx 是合法的 ASCII 字符。
						encoded = encoded + (char) bytes[i];
					} else {
						// 否则编码这个字符。
						hex = Integer.toHexString(bytes[i] & 0xff);
						int hexLength;
						if ((hexLength = hex.length()) > 2) {
							hex = hex.substring(hexLength - 2, hexLength);
						}
						encoded = encoded + "%" + hex;
					}
				}
			} else {
				bytes = toUtf16Bytes(raw);
				length = bytes.length;
				// Steps two bytes at a time. bytes[i] is the low byte and bytes[i + 1] the high
				// byte, matching toUtf16Bytes.
				for (int i = 0; i < length; i += 2) {
					// 小端序：高字节在后。
					byte[] utf8 = encodeUtf8Char(bytes[i + 1], bytes[i]);
					if (utf8.length != 1) {
						// 非 ASCII 字符，逐字节编码。
						for (int j = 0; j < utf8.length; j++) {
							hex = Integer.toHexString(utf8[j] & 0xff);
							int hexLength;
							if ((hexLength = hex.length()) > 2) {
								hex = hex.substring(hexLength - 2, hexLength);
							}
							encoded = encoded + "%" + hex;
						}
					} else {
						// 是合法的 ASCII 字符。
						encoded = encoded + (char) utf8[0];
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return encoded;
	}

	/**
	 * 读取结果。
	 */
	private void readResponse() throws Exception {
		// 是否再用已经处理过的数据进行处理。
		if (response != null) {
			return;
		}
		state = 2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		// Reads byte by byte until end of stream, so the whole body is held in memory before
		// decoding.
		while (-1 != (ch = responseStream.read())) {
			// 逐字节接收。
			baos.write(ch);
		}

		byte[] data = baos.toByteArray();
		// 根据中文编码方式，解码，并赋给 result。
		String result;
		if (useUtf8) {
			result = new String(data, "UTF-8");
		} else {
			result = decodeUtf(data);
		}
		if (result == null) {
			response = null;
		} else {
			response = result.trim();
			state = 3;
			this.parseResult();
			// parseResult has taken retriesLeft to 0 if the reply carried a SUCCESS tag.
			if (this.retriesLeft <= 0) {
				state = 4;
			}
			try {
				baos.close();
			} catch (Exception exp) {
			}
			// Cleared so the next attempt reads afresh instead of returning early at the top.
			response = null;
		}
	}

	/**
	 * 解析结果。
	 * GET [成绩详细信息]。
	 */
	private void parseResult() {
		// 获取 SUCCESS 标志，判断是否执行成功。
		String str = extractTag("<SUCCESS>", "</SUCCESS>");
		// Without a SUCCESS end tag, retriesLeft is left as it is, so the request is tried again
		// if attempts remain.
		if (str == null) {
			return;
		}
		// 更新重试次数。
		retriesLeft--;
		// 转化。
		int status = Integer.parseInt(str);
		// 判断成功或是失败。
		if (status == 0) {
			// A status of 0 counts as a read failure, and no rows are parsed.
			ScoreRankScreen.errorCode = 2;
			return;
		}
		// 成绩信息。
		str = extractTag("<HIGHSCORE>", "</HIGHSCORE>");
		if (str != null) {
			parseHighScores(str);
		}
	}

	/**
	 * 解析高分榜排名信息。
	 * 格式：分页信息$记录$记录...，各字段以 | 分隔。
	 * <p>
	 * @param str 成绩信息文本。
	 */
	private void parseHighScores(String str) {
		// 分析数据。
		String[] records = splitString(str, "$");
		for (int i = 0; i < records.length; i++) {
			// The first $-separated record is page info: page index, then total count. Only an
			// upload reply sets the page index, while a query keeps the one the screen asked for.
			if (i == 0) {
				// 产生分页信息。
				String pageinfo[] = splitString(records[i], "|");
				if (taskType == 0) {
					ScoreRankScreen.pageIndex = Integer.parseInt(pageinfo[0]);
				}
				ScoreRankScreen.totalCount = Integer.parseInt(pageinfo[1]);
			} else {
				// 产生各条记录的分析。
				String[] row = splitString(records[i], "|");
				// Rows go behind those held: a batch fetched on paging down follows the ones before
				// it, and a query from the list's left soft key has emptied rankRows first.
				ScoreRankScreen.rankRows.addElement(row);
			}
		}
		// 只有分页信息时服务器暂无数据。
		ScoreRankScreen.serverEmpty = records.length == 1;
	}

	/**
	 * 提取字符串里面两个固定标记之间的字串。
	 * 找不到结束标记时返回 null。
	 * <p>
	 * @param startTag 开始标记。
	 * @param endTag 结束标记。
	 * @return 内嵌的字符串。
	 */
	private String extractTag(String startTag, String endTag) {
		// Returns null only when the end tag is missing. The start tag is expected to appear
		// before it.
		int start = response.indexOf(startTag);
		start += startTag.length();
		int end = response.indexOf(endTag);
		if (end == -1) {
			return null;
		}
		return response.substring(start, end);
	}

	/**
	 * 分割字符串。
	 * <p>
	 * @param s 待分割的字符串。
	 * @param sep 指定的分隔符。
	 * @return 数组 - 分割过后的结果。
	 */
	private static String[] splitString(String s, String sep) {
		// E.g. "a$$b" gives a, empty, b. An empty string gives one empty element, and a trailing
		// separator gives an empty last element.
		Vector v = new Vector();
		int lastp = 0;
		int p = 0;
		for (p = 0; (p = s.indexOf(sep, p)) >= 0; lastp = p += sep.length()) {
			v.addElement(s.substring(lastp, p));
		}
		v.addElement(s.substring(lastp, s.length()));

		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) v.elementAt(i);
		}
		return result;
	}
}
