import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主画布：全屏的主菜单，并把按键和重绘交给积分榜画面。
 * <p>
 * keyPressed keeps the key of the frame; each paint hands it once to the screen shown and clears
 * it. A thread of the canvas repaints every 90 ms until the MIDlet is destroyed.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * 卡牌风格：0、1、2。
	 */
	public static int cardStyle = 0;
	/**
	 * 当前画面编号：0 主画面，23 积分榜，24 上传积分。
	 */
	public static int screenId = 0;
	/**
	 * 积分榜画面占用按键时锁定主菜单。
	 */
	public static boolean clickLocked = false;
	/**
	 * 下一画面：0 主画面，1 积分榜画面。
	 */
	public static int nextScreen = 0;

	// 游戏常量：业务号、游戏名（也是本机积分的存储名）、模式。
	public static final String SERVICE_NUMBER = "1";
	public static final String STORE_NAME = "normal";
	public static final String SERVER_PATH = "1";

	/**
	 * 菜单项。
	 */
	public static final String[] MENU = { "积分榜", "上传积分", "本机积分", "牌面风格", "退出" };

	/**
	 * 一局结束时交出的积分。
	 */
	public int score = 0;
	/**
	 * 菜单焦点。
	 */
	public int menuIndex = 0;
	/**
	 * 本帧按键，-1 为无。
	 */
	public int key = -1;

	public Sprite background;
	public Sprite cardSheet;
	public SpriteData card;
	public RmsStore styleStore = new RmsStore("cardStyle");

	public GameCanvas() {
		setFullScreenMode(true);
		// 读取保存的卡牌风格，没有记录时为 0。
		byte[] b = styleStore.loadRecord(1);
		cardStyle = (b == null) ? 0 : b[0];
		background = new Sprite(ImageResources.getImagePath(0));
		cardSheet = new Sprite(ImageResources.getImagePath(22));
		try {
			card = SpriteData.loadFromResource("/game/pai.dat")[0];
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		new Thread(this).start();
	}

	public void run() {
		while (Normal.instance != null) {
			repaint();
			try {
				Thread.sleep(90);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		// 上、下游戏键交给画面时为 16、32，其余按键原样传递。
		int action = getGameAction(keyCode);
		key = (action == UP) ? 16 : (action == DOWN) ? 32 : keyCode;
	}

	protected void pointerPressed(int x, int y) {
		// 点击上传积分画面左下角的“上传”按钮，同左软键。
		if (screenId == 24 && ScoreRankScreen.screenState == ScoreRankScreen.STATE_UPLOAD
				&& x < 3 + ScoreRankScreen.font.stringWidth("上传") + 6
				&& y > 320 - ScoreRankScreen.footerHeight) {
			ScoreRankScreen.upload();
		}
	}

	protected void paint(Graphics g) {
		int keyCode = key;
		key = -1;
		g.setFont(ScoreRankScreen.font);
		if (nextScreen != 0) {
			ScoreRankScreen.paint(g, keyCode);
		} else {
			background.draw(g, 0, 0);
			g.setClip(0, 0, 240, 320);
			for (int i = 0; i < MENU.length; i++) {
				g.setColor(i == menuIndex ? 0xFFD100 : 0xFFFFFF);
				g.drawString(MENU[i], 240 / 2, 90 + i * 24, Graphics.HCENTER | Graphics.TOP);
			}
			card.drawFrame(g, cardSheet, 100, 230, (short) 0, (byte) 0);
			g.setClip(0, 0, 240, 320);
			if (keyCode == 16) {
				menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
			} else if (keyCode == 32) {
				menuIndex = (menuIndex + 1) % MENU.length;
			} else if (keyCode == KEY_NUM5 || keyCode == -6) {
				choose();
			}
		}
	}

	/**
	 * 执行菜单焦点所在的菜单项。
	 */
	private void choose() {
		switch (menuIndex) {
		case 0:
			ScoreRankScreen.reloadRanking(SERVICE_NUMBER, STORE_NAME, SERVER_PATH);
			break;
		case 1:
			ScoreRankScreen.startRanking(score, SERVICE_NUMBER, STORE_NAME, SERVER_PATH);
			break;
		case 2:
			ScoreRankScreen.startRanking(score, SERVICE_NUMBER, STORE_NAME, SERVER_PATH);
			ScoreRankScreen.inputMode = 1;
			break;
		case 3:
			// 切换风格后重新读取随风格变化的牌图，并保存风格。
			cardStyle = (cardStyle + 1) % 3;
			cardSheet = new Sprite(ImageResources.getImagePath(22));
			styleStore.saveRecord(1, new byte[] { (byte) cardStyle });
			return;
		default:
			Normal.instance.destroyApp(true);
			return;
		}
		clickLocked = true;
		nextScreen = 1;
	}

	/**
	 * 积分榜画面交还按键时恢复主画面。
	 *
	 * @param id 画面编号 screenId。
	 * @param item 菜单焦点 menuIndex。
	 * @param unused 主画布没有与之对应的状态，不使用。
	 * @param next 下一画面 nextScreen。
	 * @param keyCode 本帧按键 key。
	 */
	public void restore(int id, int item, int unused, int next, int keyCode) {
		screenId = id;
		menuIndex = item;
		nextScreen = next;
		key = keyCode;
	}
}
