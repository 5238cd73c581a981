/*
 * Drives a score-ranking board drawn on a fixed 240 by 320 canvas, using only static state.
 * startRanking or reloadRanking must run first, because they compute the layout from the font
 * height and create the row vector and the NetworkThread worker that the painters use. paint is
 * called once per frame with the latest key code. A nonzero errorCode takes precedence; otherwise
 * screenState picks one painter, which both draws and handles the key. Network work goes through
 * setState, which holds the screen in the loading state until NetworkThread.state reaches 4 and
 * then switches to returnState, while saveRecord keeps a local list in one RecordStore record and
 * exit clears the shared state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so only one board exists at a time and every painter reads and writes
 * the same fields.
 */
public final class ScoreRankScreen {
    // state
    public static byte screenState = 0;
    /**
     * Values of screenState; for any other value the switch in paint matches no case and nothing
     * is drawn.
     */
    public static final byte STATE_RANKING = 0;
    public static final byte STATE_UPLOAD = 1;
    public static final byte STATE_RANKING_ALL = 2;
    public static final byte STATE_RANKING_PAGE = 3;
    public static final byte STATE_LOADING = 4;

    /**
     * Entry for the upload flow. It stores the score and server settings, resets paging and
     * layout, and opens the popup with inputMode 0, so the left soft key later sends request type
     * 0 through the loading screen.
     */
    public static final void startRanking(int score, String serviceNumber, String storeName, String serverPath) {
        ScoreRankScreen.serverPath = serverPath;
        ScoreRankScreen.storeName = storeName;
        ScoreRankScreen.serviceNumber = serviceNumber;
        rankRows = new Vector();
        worker = new NetworkThread();

        ScoreRankScreen.score = score;
        inputMode = 0;
        screenState = STATE_UPLOAD;
        pageIndex = 1;

        // ranking list area
        fontHeight = font.getHeight();
        // Example with a 16-pixel font: listTop is 18, footerHeight is 22, and listHeight is 320 -
        // 18 - 22 = 280.
        listTop = fontHeight + 2; // below the title
        footerHeight = fontHeight + 6; // padding + footer text height
        listHeight = 320 - listTop - footerHeight;

        // ranking row area
        rowWidth = 240 - 2 * rowMargin;
        // Two text lines plus padding give 16 * 2 + 13 = 45 here, against 2 * fontHeight + 7 in
        // reloadRanking, so the two entry points fit different row counts on a page.
        rowHeight = fontHeight * 2 + 13;
        // Takes 12 pixels of list padding before dividing: (280 - 12) / 45 = 5 rows per page. A
        // result of zero would make every later paging division by rowsPerPage throw
        // ArithmeticException.
        rowsPerPage = (listHeight - 3 * 4) / rowHeight;

        // input popup
        popupHeight = fontHeight * 4 + 4 * 8;
        // Centres the popup vertically: with a 16-pixel font popupHeight is 64 + 32 = 96, so
        // popupY is (320 - 96) / 2 = 112.
        popupY = (320 - popupHeight) / 2;
        popupWidth = 240 - 2 * popupMargin;

        // inputing name field
        nameWidth = 240 - 2 * nameX;
        // Box heights leave 2 pixels above and below one text line, which matches the + 2 text
        // offset used in paintUpload.
        nameHeight = fontHeight + 4;

        // inputing score field
        scoreWidth = nameWidth;
        scoreHeight = nameHeight;

        // inputing phone field
        phoneWidth = 240 - 2 * phoneX;
        phoneHeight = fontHeight + 4;

        // name and phone input
        inputScreen = new NameInputScreen();
    }

    /**
     * Opens the board directly in STATE_RANKING with no score and no popup; inputScreen is left as
     * it is, so only startRanking prepares the upload path.
     */
    public static final void reloadRanking(String serviceNumber, String storeName, String serverPath) {
        ScoreRankScreen.serverPath = serverPath;
        ScoreRankScreen.storeName = storeName;
        ScoreRankScreen.serviceNumber = serviceNumber;
        rankRows = new Vector();
        pageIndex = 1;

        // ranking list area
        fontHeight = font.getHeight();
        listTop = fontHeight + 2; // below the title
        footerHeight = fontHeight + 6; // padding + footer text height
        listHeight = 320 - listTop - footerHeight;

        // ranking row area
        rowWidth = 240 - 2 * rowMargin;
        // With a 16-pixel font rowHeight is 39, and rowsPerPage is (280 - 12) / 39 = 6.
        rowHeight = fontHeight * 2 + 7;
        rowsPerPage = (listHeight - 3 * 4) / rowHeight;

        // A fresh worker is created on each call; setState with a request type needs it to be
        // non-null.
        worker = new NetworkThread();
        inputMode = 0;
        screenState = STATE_RANKING;
    }

    /**
     * Each painter also reads keyCode, so a key is handled only by the state being shown, at most
     * once per frame.
     */
    public static final void paint(Graphics g, int keyCode) {
        // The error display overrides every state, including loading, until exit clears errorCode.
        if (errorCode != 0) {
            paintErrorState(g, keyCode);
            return;
        }
        switch (screenState) {
            case STATE_RANKING:
                // A screen id is recorded on GameCanvas for the ranking and upload states only.
                GameCanvas.screenId = 23;
                paintRanking(g, keyCode);
                break;
            case STATE_UPLOAD:
                GameCanvas.screenId = 24;
                paintUpload(g, keyCode);
                break;
            case STATE_RANKING_ALL:
                paintRankingAll(g, keyCode);
                break;
            case STATE_RANKING_PAGE:
                paintRankingPage(g, keyCode);
                break;
            case STATE_LOADING:
                paintLoading(g);
                break;
        }
    }

    /**
     * Draws an outline only; used for the page-up and page-down arrows.
     */
    private static final void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
    	g.drawLine(x1,y1,x2,y2);
    	g.drawLine(x2,y2,x3,y3);
    	g.drawLine(x3,y3,x1,y1);
    }
    private static final void fillBackground(Graphics g, int color) {
        // Resets the clip first, because painters leave narrower clips behind and this fill must
        // cover the whole screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Server-backed list: pages are counted from totalCount, while rankRows holds only the rows
     * fetched so far, so moving forward can trigger another request.
     */
    private static final void paintRanking(Graphics g, int keyCode) {
        fillBackground(g, 0x77D6E7);

        // ranking list
        g.setColor(0xBFF0FA);
        g.fillRect(0, listTop, 240, listHeight);
        g.setColor(0x57C0D8);
        g.drawLine(0, listTop, 240, listTop);
        g.drawLine(0, 320 - footerHeight, 240, 320 - footerHeight);

        // footer text - left
        g.setColor(0x10BDE1);
        g.fillRect(3, 320 - footerHeight + 1, g.getFont().stringWidth("上传") + 6, fontHeight + 2);
        g.setColor(0x0793B8);
        g.drawRect(3, 320 - footerHeight + 1, g.getFont().stringWidth("上传") + 6, fontHeight + 2);

        // footer text - right
        g.setColor(0x10BDE1);
        g.fillRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0x0793B8);
        g.drawRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0xFFFFFF);
        g.drawString("查询", 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("返回", 240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);

        // title top-middle
        g.setColor(0x005E77);
        g.drawString("积分榜", 240 / 2, 2, Graphics.HCENTER | Graphics.TOP);

        if (rankRows.size() != 0) {
            // pageIndex is 1-based. With 6 rows per page, page 2 shows indices 6 to 11, clamped to
            // the rows actually loaded.
            int startIndex = (pageIndex - 1) * rowsPerPage;
            int endIndex = startIndex + rowsPerPage;
            if (endIndex > rankRows.size())
                endIndex = rankRows.size();

            for (int i = startIndex; i < endIndex; ++i) {
                String[] row = (String[]) rankRows.elementAt(i);
                // i % rowsPerPage gives the slot on the page: with reloadRanking's 39-pixel rows,
                // index 7 at 6 per page lands in slot 1, at y = 18 + 6 + 39 = 63.
                int y = listTop + 6 + i % rowsPerPage * rowHeight;
                drawRankRow(g, row, y);
            }
            g.setColor(0x10BDE1);
            // up triangle
            if (pageIndex > 1)
                drawTriangle(g,240/2,listTop+1,240/2-2,listTop+1+4,240/2+2,listTop+1+4);
            // down triangle
            int totalPage = (totalCount/rowsPerPage) + ((totalCount % rowsPerPage) == 0 ? 0 : 1);
            // totalPage is a ceiling division; for example, totalCount 13 with 6 rows per page
            // gives 2 + 1 = 3. The down arrow shows on every page except the one equal to
            // totalPage.
            if (pageIndex != totalPage)
                drawTriangle(g,240/2,listTop+listHeight-1,240/2-2,listTop+listHeight-1-4,240/2+2,listTop+listHeight-1-4);
        } else {
            // serverEmpty chooses between the no-data message and the prompt to press the left
            // soft key.
            if (serverEmpty) {
                g.setColor(0xffffff);
                g.drawString("服务器暂无数据", 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xffffff);
                g.drawString("按左软件查询", 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // The left key drops the rows held and goes back to page 1, then runs request type 1
        // through the loading screen, so the list shows the board afresh.
        if (keyCode == -6) { // left soft key
            rankRows.removeAllElements();
            pageIndex = 1;
            setState(STATE_RANKING, (byte) 1);
        } else if (keyCode == -7) { // right soft key
            exit();
        } else if (keyCode == 32) {
            // next page
            int totalPage = (totalCount/rowsPerPage) + ((totalCount % rowsPerPage) == 0 ? 0 : 1);
            // The limit comes from totalCount, not from the number of rows held.
            if (pageIndex < totalPage) {
                ++pageIndex;
                // the page is not loaded yet, fetch it
                totalPage = (rankRows.size() / rowsPerPage) + ((rankRows.size() % rowsPerPage) == 0 ? 0 : 1);
                // Counts pages again from the rows held. Example: 6 rows loaded, totalCount 13,
                // moving to page 2 finds only 1 loaded page, so request type 1 runs and the
                // loading screen returns here. Unlike the left soft key, this keeps the rows
                // already held.
                if (totalPage < pageIndex){
	            	setState(STATE_RANKING, (byte) 1);
                	return;
                }
            }
        } else if (keyCode == 16) {
            // prev page
            if (pageIndex > 1) {
                // Going back issues no request.
                --pageIndex;
            }
        }
    }
    /**
     * Chooses which box gets the focus frame and is passed to inputScreen.show on KEY_NUM5; focus
     * can move to the phone box only while inputMode is 0.
     */
    public static boolean nameFocused = true;
    public static NameInputScreen inputScreen;
    /**
     * Layout heights come from this font, while text widths during painting are measured with
     * g.getFont().
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int score, fontHeight;
    private static int nameX = 7;
    private static int scoreX = 7;
    private static int phoneX = 7;
    private static int popupMargin = 3;
    public static int listTop;
    public static int listHeight;
    public static int footerHeight;
    private static int rowMargin = 3;
    /**
     * Rows shown per page; set by startRanking or reloadRanking and used as a divisor in every
     * paging calculation.
     */
    public static int rowsPerPage;
    private static int rowHeight, rowWidth;
    private static int popupY, popupWidth, popupHeight;
    /**
     * The Y positions are recomputed by paintUpload on each frame; the widths and heights are
     * fixed by startRanking.
     */
    private static int nameY, nameWidth, nameHeight;
    private static int phoneY, phoneWidth, phoneHeight;
    private static int scoreY, scoreWidth, scoreHeight;
    /**
     * Upload popup: shows the score, the name box and, when inputMode is 0, a phone box, and the
     * left soft key submits. Box positions are chained down from popupY on each frame.
     */
    private static void paintUpload(Graphics g, int keyCode) {
        fillBackground(g, 0x77D6E7);

        // ranking list
        g.setColor(0xBFF0FA);
        g.fillRect(0, listTop, 240, listHeight);
        g.setColor(0x57C0D8);
        g.drawLine(0, listTop, 240, listTop);
        g.drawLine(0, 320 - footerHeight, 240, 320 - footerHeight);

        // popup base
        g.setColor(0xFFFFFF);
        g.fillRect(popupMargin, popupY, popupWidth, popupHeight);
        g.setColor(0x57C0D8);
        g.drawRect(popupMargin, popupY, popupWidth, popupHeight);
        // popup header
        g.setColor(0XFFD100);
        g.fillRect(popupMargin, popupY, popupWidth, fontHeight + 4);
        g.setColor(0XFF8900);
        g.drawRect(popupMargin, popupY, popupWidth, fontHeight + 4);

        // 积分 box
        scoreY = popupY + fontHeight + 4 + 4; // below the popup header
        // box
        g.setColor(0X10BDE1);
        // scoreY, set just above, sits 4 pixels below the header, which is itself padded by 4: 112
        // + 16 + 4 + 4 = 136 with a 16-pixel font.
        g.fillRect(scoreX, scoreY, scoreWidth, scoreHeight);
        g.setColor(0X0793B8);
        g.drawRect(scoreX, scoreY, scoreWidth, scoreHeight);

        // footer text - left
        g.setColor(0X10BDE1);
        g.fillRect(3, 320 - footerHeight + 1, g.getFont().stringWidth("上传") + 6, fontHeight + 2);
        g.setColor(0X0793B8);
        g.drawRect(3, 320 - footerHeight + 1, g.getFont().stringWidth("上传") + 6, fontHeight + 2);

        // name box
        nameY = scoreY + scoreHeight + 2 + 2 + 2;
        // box
        g.setColor(0XF0F0F0);
        // nameY is 6 pixels below the score box: 136 + 20 + 6 = 162 in the same example.
        g.fillRect(nameX, nameY, nameWidth, nameHeight);
        g.setColor(0XA5D8E3);
        g.drawRect(nameX, nameY, nameWidth, nameHeight);
        // underline
        g.setColor(0XC4E5ED);
        g.drawLine(nameX - 2, nameY + nameHeight + 2 + 2, nameX - 2 + nameWidth + 4, nameY + nameHeight + 2 + 2);

        // footer text - right
        g.setColor(0X10BDE1);
        g.fillRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0X0793B8);
        g.drawRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);

        // popup title
        g.setColor(0X5F5F5F);
        g.drawString("积分", 240 / 2, popupY + 2, Graphics.HCENTER | Graphics.TOP);

        // 积分
        g.setClip(scoreX, scoreY, scoreWidth, scoreHeight);
        // The clip set just above keeps the score text inside its box, so a long number is cut at
        // the box edge.
        g.setColor(0xFFFFFF);
        g.drawString(score + "", 240 / 2, scoreY + 2, Graphics.HCENTER | Graphics.TOP);

        // name
        g.setColor(16, 180, 240);
        g.setClip(nameX, nameY, nameWidth, nameHeight);
        // A blank or all-space name shows the KEY_NUM5 prompt instead of the name.
        if (userName.trim().equals("")) {
            g.drawString("按5键输入姓名", 240 / 2, nameY + 2, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString(userName, 240 / 2, nameY + 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (inputMode == 0) {
        	// Resets the clip left by the name box; otherwise the phone box would be clipped away.
        	g.setClip(0,0,240,320);
            // The phone box sits 3 pixels under the name box: 162 + 20 + 3 = 185 in the example.
            // phoneY is updated only in this branch.
            phoneY = nameY + nameHeight + 3;
            // box
            g.setColor(0XF0F0F0);
            g.fillRect(phoneX, phoneY, phoneWidth, phoneHeight);
            g.setColor(0XA5D8E3);
            g.drawRect(phoneX, phoneY, phoneWidth, phoneHeight);

            // phone text
            g.setColor(16, 180, 240);
            g.setClip(phoneX, phoneY, phoneWidth, phoneHeight);
            if (phoneNumber.trim().equals("")) {
                g.drawString("按5键输入手机号", 240 / 2, phoneY + 2, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(phoneNumber, 240 / 2, phoneY + 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // The focus frame extends 2 pixels outside its box, so the full-screen clip is restored
        // before it is drawn.
        g.setClip(0, 0, 240, 320);
        // blinking focus frame
        animTick = animTick < 200 ? animTick + 1 : 0;
        // animTick rises by one per frame and wraps from 200 to 0, so the frame colour alternates
        // on each frame; paintLoading uses the same counter.
        if (animTick % 2 == 0) {
            g.setColor(0X5BC0D4);
        } else {
            g.setColor(0X299AB0);
        }
        if (nameFocused) {
            g.drawRect(nameX - 2, nameY - 2, nameWidth + 4, nameHeight + 4);
        } else {
            g.drawRect(phoneX - 2, phoneY - 2, phoneWidth + 4, phoneHeight + 4);
        }
        g.setColor(0XFFFFFF);
        g.setClip(0, 0, 240, 320);
        g.drawString("上传", 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("返回", 240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);
        // KEY_NUM5 opens the input for whichever field has focus.
        if (keyCode == Canvas.KEY_NUM5) {
            inputScreen.show(nameFocused);
        } else if (keyCode == -6) {// left soft key
        	System.out.println("上传");
            // An empty name blocks submission and opens the name input instead.
            if (userName.trim().equals("")) {
                inputScreen.show(true);
                return;
            }
            // inputMode 0 sends request type 0 and then shows STATE_RANKING_ALL. Any other mode
            // saves locally and switches at once to STATE_RANKING_PAGE, whose rows saveRecord has
            // just appended.
            if (inputMode == 0) {
                setState(STATE_RANKING_ALL, (byte) 0);
            } else {
                saveRecord();
                setState(STATE_RANKING_PAGE, (byte) -1);
            }
        } else if (keyCode == -7) {// right soft key
        	System.out.println("没有来这");
            exit();
        } else if (keyCode == 32) {
            // Key codes 32 and 16 move focus to the phone box and the name box, and only while the
            // phone box is shown.
            if (inputMode == 0) {
                nameFocused = false;
            }
        } else if (keyCode == 16) {
            if (inputMode == 0) {
                nameFocused = true;
            }
        }
    }
    /**
     * Runs the same submission steps as the left soft key in paintUpload, without needing a key
     * event.
     */
    public static void upload(){
    	System.out.println("上传");
        if (userName.trim().equals("")) {
            inputScreen.show(true);
            return;
        }
        if (inputMode == 0) {
            setState(STATE_RANKING_ALL, (byte) 0);
        } else {
            saveRecord();
            setState(STATE_RANKING_PAGE, (byte) -1);
        }
    }
    /**
     * Draws the loaded rows that fit on one page, without paging; only the right soft key is
     * handled.
     */
    private static void paintRankingAll(Graphics g, int keyCode) {
        fillBackground(g, 0x77D6E7);
        g.setColor(0xBFF0FA);
        g.fillRect(0, listTop, 240, listHeight);
        g.setColor(0x57C0D8);
        g.drawLine(0, listTop, 240, listTop);
        g.drawLine(0, 320 - footerHeight, 240, 320 - footerHeight);

        // footer text - right
        g.setColor(0X10BDE1);
        g.fillRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0X0793B8);
        g.drawRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0XFFFFFF);
        g.drawString("返回", 240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);

        // title top-middle
        g.setColor(0X005E77);
        g.drawString("积分榜", 240 / 2, 2, Graphics.HCENTER | Graphics.TOP);
        // i % rowsPerPage equals i here, because the loop bound keeps i below rowsPerPage.
        for (int i = 0; i < rankRows.size() && i < rowsPerPage; i++) {
            String[] row = (String[]) rankRows.elementAt(i);
            int y = listTop + 6 + i % rowsPerPage * rowHeight;
            drawRankRow(g, row, y);
        }
        if (keyCode == -7) {
            exit();
        }
    }
    /**
     * 0 means no error. paintErrorState has messages for 1, 2 and 3, and any nonzero value
     * replaces the normal screens in paint.
     */
    public static byte errorCode = 0; // none

    /**
     * Local list shown after saveRecord: paging counts only rankRows.size(), so no request is ever
     * made, and only the right soft key leaves the screen.
     */
    private static void paintRankingPage(Graphics g, int keyCode) {
        fillBackground(g, 0x77D6E7);
        g.setColor(0xBFF0FA);
        g.fillRect(0, listTop, 240, listHeight);
        g.setColor(0x57C0D8);
        g.drawLine(0, listTop, 240, listTop);
        g.drawLine(0, 320 - footerHeight, 240, 320 - footerHeight);

        // footer text - right
        g.setColor(0X10BDE1);
        g.fillRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0X0793B8);
        g.drawRect(240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, g.getFont().stringWidth("返回") + 6, fontHeight + 2);
        g.setColor(0XFFFFFF);
        g.drawString("返回", 240 - g.getFont().stringWidth("返回") - 6 - 3, 320 - footerHeight + 1, Graphics.LEFT | Graphics.TOP);

        // title top-middle
        g.setColor(0X005E77);
        g.drawString("积分榜", 240 / 2, 2, Graphics.HCENTER | Graphics.TOP);

        if (rankRows.size() != 0) {
            int startIndex = (pageIndex - 1) * rowsPerPage;
            int endIndex = startIndex + rowsPerPage;
            if (endIndex > rankRows.size())
                endIndex = rankRows.size();

            for (int i = startIndex; i < endIndex; ++i) {
                String[] row = (String[]) rankRows.elementAt(i);
                int y = listTop + 6 + i % rowsPerPage * rowHeight;
                drawRankRow(g, row, y);
            }
            g.setColor(0X10BDE1);
            // up triangle
            if (pageIndex > 1)
                drawTriangle(g,240/2,listTop+1,240/2-2,listTop+1+4,240/2+2,listTop+1+4);
            // down triangle
            int totalPage = (rankRows.size() / rowsPerPage) + ((rankRows.size() % rowsPerPage) == 0 ? 0 : 1);
            // Pages here are the ceiling of rankRows.size() / rowsPerPage; for example, 20 rows at
            // 6 per page give 3 + 1 = 4.
            if (pageIndex != totalPage)
                drawTriangle(g,240/2,listTop+listHeight-1,240/2-2,listTop+listHeight-1-4,240/2+2,listTop+listHeight-1-4);
        } else {
            g.setColor(0XFFFFFF);
            g.drawString("暂无记录", 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (keyCode == 32) {
            // next page
            int totalPage = (rankRows.size() / rowsPerPage) + ((rankRows.size() % rowsPerPage) == 0 ? 0 : 1);
            if (pageIndex < totalPage) {
                ++pageIndex;
            }
        } else if (keyCode == 16) {
            // prev page
            if (pageIndex > 1) {
                --pageIndex;
            }
        } else if (keyCode == -7) {
            exit();
        }
    }
    /**
     * Frame counter shared by the upload focus blink and the loading dots; it wraps from 200 to 0.
     */
    public static int animTick = 0;

    /**
     * Draws only the status box, with no background fill, so it overlays the last frame of the
     * previous screen.
     */
    private static void paintLoading(Graphics g) {
        g.setColor(0X10BDE1);
        g.fillRect(3, (320 - 3 * fontHeight) / 2, 240 - 2 * 3, 3 * fontHeight);
        g.setColor(0X0793B8);
        g.drawRect(3, (320 - 3 * fontHeight) / 2, 240 - 2 * 3, 3 * fontHeight);
        g.setColor(0XFFFFFF);
        animTick = animTick < 200 ? animTick + 1 : 0;
        // Every fifth tick restarts the text from buildLoadingText, and each frame in between adds
        // one dot, so "链接中." grows to five dots before it resets.
        if (animTick % 5 == 0) {
            loadingText = buildLoadingText();
        } else {
            loadingText += ".";
        }
        g.drawString(loadingText, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.TOP);
        // This is the only path from STATE_LOADING to returnState; a nonzero errorCode is handled
        // by paint before this method runs.
        if (NetworkThread.state == 4) {
            // request finished, go to the pending state
            screenState = returnState;
        }
    }

    /**
     * Maps NetworkThread.state values 1 to 3 to a status line; 0, 4 and any other value keep the
     * default text.
     */
    private static String buildLoadingText() {
        String status = "正在链接网络.";
        if (NetworkThread.state == 1) {
            status = "链接中.";
        } else if (NetworkThread.state == 2) {
            status = "数据下载.";
        } else if (NetworkThread.state == 3) {
            status = "数据处理中.";
        }
        return status;
    }

    // vector of String[{0:rank, 1:name, 2:score}, ...]
    public static Vector rankRows;
    /**
     * Read only when rankRows is empty, to choose the message that paintRanking shows.
     */
    public static boolean serverEmpty = false;
    /**
     * The state paintLoading switches to once NetworkThread.state reaches 4.
     */
    public static byte returnState = 0;
    /**
     * 0 selects the request path with the phone box; any other value makes submission save locally
     * through saveRecord.
     */
    public static byte inputMode = 0;
    /**
     * exit sets this to null, so setState with a request type must not run after exit until
     * startRanking or reloadRanking runs again.
     */
    public static NetworkThread worker;

    /**
     * Row count that paintRanking pages over, separate from how many rows rankRows holds.
     */
    public static int totalCount;
    // requestType -1 switches at once; otherwise the worker runs the request and nextState follows it
    public static final void setState(byte nextState, byte requestType) {
        if (requestType == -1) {
            screenState = nextState;
        } else {
            ScoreRankScreen.screenState = STATE_LOADING;
            ScoreRankScreen.returnState = nextState;

            // Cleared before the new request so that paintLoading does not see state 4 left by the
            // previous request and leave at once.
            NetworkThread.state = 0;
            worker.prepareRequest(requestType);
        }
    }

    /**
     * Merges the current name and score into the single local record with id 1. Its layout is an
     * int count, then count triples of UTF strings: rank, name, score. At most 20 entries are
     * written, and the merged rows are appended to rankRows for display. Any exception, including
     * a non-numeric stored score, aborts the save and sets errorCode 2 (数据错误); the record is
     * written only as the last step, and the store is closed on every path.
     */
    private static final void saveRecord() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // A store with no records takes the else branch. RecordStore gives the first added
            // record id 1, which is why getRecord(1) works on later saves.
            if (rs.getNumRecords() > 0) {

                byte[] record = rs.getRecord(1); // one record, always

                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                int size = dis.readInt();
                // One extra slot at index size holds the new entry; a negative stored count throws
                // here and ends in errorCode 2.
                String[][] rows = new String[size + 1][3];
                for (int i = 0; i < size; ++i) {
                    rows[i][0] = dis.readUTF();
                    rows[i][1] = dis.readUTF();
                    rows[i][2] = dis.readUTF();
                }
                // Rank "1" is a placeholder; every rank is rewritten after sorting.
                rows[size][0] = 1 + "";
                rows[size][1] = userName;
                rows[size][2] = score + "";
                
                // sort by score, highest first
                for (int i=0;i<rows.length;i++) {
                    // Bubble sort, highest first, that swaps only name and score because the rank
                    // column is rewritten below. The strict < keeps an equal score after the
                    // earlier one. Example: stored A 50 and B 30 plus the new C 40 becomes A 50, C
                    // 40, B 30.
                    for(int j=0;j<rows.length-1;j++) {
                        if(Integer.parseInt(rows[j][2]) < Integer.parseInt(rows[j+1][2])) {
                            String tempName = rows[j][1];
                            String tempScore = rows[j][2];
                            rows[j][1] = rows[j+1][1];
                            rows[j][2] = rows[j+1][2];
                            rows[j+1][1] = tempName;
                            rows[j+1][2] = tempScore;
                        }
                    }
                }
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // The count written must match the number of triples written below, and both are
                // capped at 20. With 20 stored rows plus the new one, 21 are sorted and the lowest
                // is dropped.
                if (rows.length > 20) {
                    dos.writeInt(20);
                } else {
                    dos.writeInt(rows.length);
                }
                for (int i = 0; i < rows.length; ++i) {
                    // Ranks are renumbered 1, 2, 3 and so on in sorted order.
                    rows[i][0] = String.valueOf(i + 1);
                    if (i< 20) {
                        // The same arrays go into rankRows, so the list shown is the saved top 20.
                        rankRows.addElement(rows[i]);
                        dos.writeUTF(rows[i][0]);
                        dos.writeUTF(rows[i][1]);
                        dos.writeUTF(rows[i][2]);
                    }
                }

                byte[] b = baos.toByteArray();
                // Replaces record 1 in place, only after every row has been encoded.
                rs.setRecord(1, b, 0, b.length);
            } else {
                // First save: a single row ranked 1, written with the same layout of a count
                // followed by triples.
                String[] row = new String[3];
                row[0] = 1 + "";
                row[1] = userName;
                row[2] = score + "";
                rankRows.addElement(row);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(1);
                dos.writeUTF(row[0]);
                dos.writeUTF(row[1]);
                dos.writeUTF(row[2]);

                byte[] b = baos.toByteArray();
                rs.addRecord(b, 0, b.length);
            }
        } catch (Exception e) {
            errorCode = 2;
        } finally {
            // Close failures are swallowed, so errorCode reflects only the save itself.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Stops the worker through its flag and drops the list, the input screen and the error.
     * rankRows is null afterwards, so startRanking or reloadRanking must run before the next paint.
     */
    public static final void exit() {
    	System.out.println("为什么没有退出呢");
        // Clearing running is how the worker is told to stop; the reference is dropped right
        // after.
        if (worker != null)
            worker.running = false;
        worker = null;
        errorCode = 0;
        // rankRows must be non-null here, so exit depends on an earlier startRanking or
        // reloadRanking.
        rankRows.removeAllElements();
        rankRows = null;
        inputScreen = null;
        // When GameCanvas.clickLocked is set, the main screen is restored and the lock cleared
        // before GameCanvas.nextScreen is set.
        if(GameCanvas.clickLocked)
        {
        	Normal.mainScreen.restore(0, 0, -3, 0, -1);
        	GameCanvas.clickLocked = false;
        }
        GameCanvas.nextScreen = 0;
    }
    public static String loadingText = "正在链接网络.";
    // server
    public static String serverPath;
    public static String storeName;
    public static String serviceNumber;
    public static String userName = "";
    public static String phoneNumber = "";

    /**
     * Like paintLoading, draws a box over the last frame with no background fill. KEY_NUM5 is the
     * only key handled, and it goes through exit, which resets errorCode.
     */
    private static void paintErrorState(Graphics g, int keyCode) {
        g.setColor(0X10BDE1);
        g.fillRect(3, (320 - 3 * fontHeight) / 2, 240 - 2 * 3, 3 * fontHeight);
        g.setColor(0X0793B8);
        g.drawRect(3, (320 - 3 * fontHeight) / 2, 240 - 2 * 3, 3 * fontHeight);
        g.setColor(0XFFFFFF);
        // A nonzero code other than 1, 2 or 3 still shows the box and the 退出 button, but no
        // message.
        if (errorCode == 1) {
            // network failure
            g.drawString("网络故障", 240 / 2, (320 - 3 * fontHeight) / 2 + 3, Graphics.HCENTER | Graphics.TOP);
        } else if (errorCode == 2) {
            // data failure
            g.drawString("数据错误", 240 / 2, (320 - 3 * fontHeight) / 2 + 3, Graphics.HCENTER | Graphics.TOP);
        } else if (errorCode == 3) {
            // encoding failure
            g.drawString("UTF-8错误", 240 / 2, (320 - 3 * fontHeight) / 2 + 3, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0XFFD100);
        // The 退出 button sits two text lines below the top of the box and is centred by subtracting
        // half the string width from 120.
        g.fillRect(240 / 2 - g.getFont().stringWidth("退出") / 2 - 1, (320 - 3 * fontHeight) / 2 + 2 * fontHeight, g.getFont().stringWidth("退出") + 2, fontHeight + 2);
        g.setColor(0XFF8900);
        g.drawRect(240 / 2 - g.getFont().stringWidth("退出") / 2 - 1, (320 - 3 * fontHeight) / 2 + 2 * fontHeight, g.getFont().stringWidth("退出") + 2, fontHeight + 2);
        g.setColor(0XFFFFFF);
        g.drawString("退出", 240 / 2 - g.getFont().stringWidth("退出") / 2 - 1, (320 - 3 * fontHeight) / 2 + 2 * fontHeight, Graphics.LEFT | Graphics.TOP);
        if (keyCode == Canvas.KEY_NUM5) {
            exit();
        }
    }
    /**
     * draw a single rank row
     * 
     * @param g
     * @param row
     *            String[] of [0:rank, 1:name, 2:score]
     * @param y
     *            beginning y coordinate for row
     */
    private static void drawRankRow(Graphics g, String[] row, int y) {
        // box
        g.setColor(0XFFFFFF);
        // Each row is rowWidth wide, inset by rowMargin on both sides.
        g.fillRect(rowMargin, y, rowWidth, rowHeight);
        g.setColor(0X57C0D8);
        g.drawRect(rowMargin, y, rowWidth, rowHeight);

        // rank badge
        g.setColor(0XFFD100);
        // The rank badge is as wide as the rank text plus 2, so a longer rank pushes the name area
        // to the right.
        g.fillRect(rowMargin+2, y + 1, g.getFont().stringWidth(row[0]) + 2, fontHeight + 2);
        g.setColor(0XFF8900);
        g.drawRect(rowMargin+2, y + 1, g.getFont().stringWidth(row[0]) + 2, fontHeight + 2);

        // score badge
        g.setColor(0X10BDE1);
        // The second line starts fontHeight + 4 below y. With rowHeight 2 * fontHeight + 7, this
        // badge ends at y + 2 * fontHeight + 6, one pixel inside the row.
        g.fillRect(rowMargin + 2, y + fontHeight + 3 + 1, 240 - 2 * rowMargin - 4, fontHeight + 2);
        g.setColor(0X0793B8);
        g.drawRect(rowMargin + 2, y + fontHeight + 3 + 1, 240 - 2 * rowMargin - 4, fontHeight + 2);

        // row must be !null and contain 3 element, otherwise no text is drawn
        if (row == null || row.length < 3)
            return;

        // rank
        g.setColor(0XFFFFFF);
        g.drawString(row[0], rowMargin + 2, y + 2, Graphics.LEFT | Graphics.TOP);

        // name
        g.setColor(0X058EA7);
        // The clip runs from just right of the rank badge to the right edge of the row, so a long
        // name is cut there instead of drawing over the badge.
        g.setClip(rowMargin + 2 + g.getFont().stringWidth(row[0]) + 2, y + 1, 240 - rowMargin - (rowMargin + 2 + g.getFont().stringWidth(row[0]) + 2), fontHeight + 2);
        // The centre of the name is shifted right of 120 by the rank width plus 1.
        g.drawString(row[1], 240 / 2 + g.getFont().stringWidth(row[0]) + 1, y + 1, Graphics.HCENTER | Graphics.TOP);

        // score
        g.setColor(0XFFFFFF);
        g.setClip(rowMargin + 2, y + fontHeight + 3 + 1, 240 - 2 * rowMargin - 4, fontHeight + 2);
        g.drawString(row[2], 240 / 2, y + fontHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);

        // Restores the full clip so the next row and later drawing are not cut.
        g.setClip(0, 0, 240, 320);
    }
    /**
     * 1-based page shown by paintRanking and paintRankingPage; startRanking and reloadRanking both
     * reset it to 1.
     */
    public static int pageIndex = 1;
}
