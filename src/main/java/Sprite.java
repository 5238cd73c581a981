import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite.java：
 * <p>
 * 按区域绘制图像的 2D 工具类，绘制范围限制在 240x320 屏幕内。
 */
public final class Sprite {
	public static boolean verbose = false;

	private boolean mirrored;
	public Image image;

	private int regionX;
	private int regionY;

	public int width;
	private int height;

	/**
	 * 构建区域。
	 * <p>
	 * @param x 位置。
	 * @param y 位置。
	 * @param w 区域。
	 * @param h 区域。
	 */
	public final void setRegion(int x, int y, int w, int h) {
		regionX = x;
		regionY = y;
		width = w;
		height = h;
		// Each new region starts unmirrored.
		mirrored = false;
	}

	private void initFromImage() {
		width = image.getWidth();
		height = image.getHeight();
		regionX = 0;
		regionY = 0;
	}

	public Sprite(String name) {
		try {
			// 按扩展名选择加载方式。
			if (name.endsWith(".png")) {
				image = Image.createImage(name);
			} else if (name.endsWith(".zd")) {
				loadEncodedImage(name);
			}
			// Sets the region to the whole image, so a newly built Sprite draws the full picture.
			initFromImage();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * 回收。
	 */
	public final void release() {
		image = null;
	}

	/**
	 * 绘图。
	 * <p>
	 * @param g 画笔。
	 * @param x 位置。
	 * @param y 位置。
	 */
	public final void draw(Graphics g, int x, int y) {
		if (image == null) {
			System.out.println("there is a img is null");
			return;
		}
		// 判断边界。
		if (x > 240 || y > 320
				|| (x + width < 0 && y + height < 0)) {
			return;
		}

		// The clip is the part of the region that falls on the 240x320 screen. E.g. x = -10 with
		// width 50 gives clip x 0 and width 40, while x = 220 gives width 20.
		int startX = 0;
		int startY = 0;

		int drawWidth = 0;
		int drawHeight = 0;
		if (x < 0) {
			startX = 0;
			drawWidth = x + width;
		} else {
			startX = x;
			drawWidth = width;
		}
		if (startX + drawWidth > 240) {
			drawWidth = 240 - startX;
		}

		if (y < 0) {
			startY = 0;
			drawHeight = y + height;
		} else {
			startY = y;
			drawHeight = height;
		}
		if (startY + drawHeight > 320) {
			drawHeight = 320 - startY;
		}
		// The clip stays set on g after drawing, so later drawing on the same Graphics is limited
		// to it until reset.
		g.setClip(startX, startY, drawWidth, drawHeight);

		if (mirrored) {
			// 水平镜像变换。
			drawRegionTransformed(g, x, y, width, height, regionX, regionY,
					image, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
		} else {
			// Shifts the whole sheet so the region's corner lands at (x, y). The clip hides the
			// rest of the sheet.
			g.drawImage(image, x - regionX, y - regionY, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Full image size, not the current region size held in width.
	 */
	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	/**
	 * 镜像图像。
	 */
	public final void mirror() {
		mirrored = true;
	}

	private void loadEncodedImage(String resource) {
		DataInputStream dis = null;
		byte[] buf = null;
		try {
			// Resource layout: a four-byte length, then that many bytes.
			dis = new DataInputStream(getClass().getResourceAsStream(resource));
			// 读取数据。
			buf = new byte[dis.readInt()];
			dis.readFully(buf);
			// 前 10 个字节各减 1 还原图像数据。
			int value = 1;
			// Only bytes 0 to 9 are adjusted. A shorter buffer is adjusted whole.
			for (int i = 0; i < buf.length; ++i) {
				if (i > 9) {
					break;
				}
				buf[i] = (byte) (buf[i] - (byte) value);
			}
			image = Image.createImage(buf, 0, buf.length);
		} catch (Exception exp) {
			System.out.println("read zd erro!");
		} finally {
			try {
				dis.close();
			} catch (Exception exp) {
			}
		}
	}

	/**
	 * 按区域及变换绘制图像。
	 * <p>
	 * @param g 画笔。
	 * @param x 位置。
	 * @param y 位置。
	 * @param width 区域。
	 * @param height 区域。
	 * @param regionX 位置。
	 * @param regionY 位置。
	 * @param image 图像。
	 * @param orientation 变换方式。
	 */
	private static void drawRegionTransformed(Graphics g, int x, int y,
			int width, int height, int regionX, int regionY, Image image,
			int orientation) {
		g.drawRegion(image, regionX, regionY, width, height, orientation, x, y,
				Graphics.TOP | Graphics.LEFT);
	}
}
