/*
 * Checks drawing on real Images: the style item steps through three card sheets and a new canvas
 * reads the saved style back, a sprite at the screen's edge is clipped to the screen, and a
 * mirrored frame swaps the sheet's left and right halves.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
	/** The colours of the placeholder card sheets of styles 0, 1 and 2. */
	private static final int[] SHEETS = { 0xC62828, 0x1565C0, 0xF9A825 };

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void theStyleItemStepsTheCardSheetAndANewCanvasReadsTheStyleBack() throws Exception {
		Host.start();
		int first = GameCanvas.cardStyle;
		for (int i = 1; i <= 3; i++) {
			Host.open(3);
			int style = (first + i) % 3;
			assertEquals(style, GameCanvas.cardStyle);
			Image screen = Image.createImage(240, 320);
			Normal.mainScreen.paint(screen.getGraphics());
			// (120, 250) lies inside the card drawn at (100, 230), so its colour tells which sheet
			// is loaded.
			assertEquals(SHEETS[style], pixel(screen, 120, 250));
			// An out-of-range style proves that the new canvas reads the saved record rather than
			// keeping the field.
			GameCanvas.cardStyle = 9;
			new GameCanvas();
			assertEquals(style, GameCanvas.cardStyle);
		}
	}

	@Test
	public void aSpritePartlyOffScreenIsClippedToTheScreen() throws Exception {
		Host.start();
		Sprite card = new Sprite("/game/pai.png");
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Drawn at x -10, the clip starts at 0, and its 30 by 20 size is the part left on the 240
		// by 320 screen.
		card.draw(g, -10, 300);
		assertEquals(0, g.getClipX());
		assertEquals(300, g.getClipY());
		assertEquals(30, g.getClipWidth());
		assertEquals(20, g.getClipHeight());
	}

	@Test
	public void aMirroredFrameDrawsTheRectMirrored() throws Exception {
		Host.start();
		Image sheet = Image.createImage(40, 56);
		Graphics sg = sheet.getGraphics();
		sg.setColor(0xFF0000);
		sg.fillRect(0, 0, 20, 56);
		sg.setColor(0x0000FF);
		sg.fillRect(20, 0, 20, 56);
		Sprite sprite = new Sprite("/game/pai.png");
		sprite.image = sheet;
		SpriteData card = SpriteData.loadFromResource("/game/pai.dat")[0];
		Image screen = Image.createImage(240, 320);
		card.drawFrame(screen.getGraphics(), sprite, 0, 0, (short) 0, (byte) 0);
		// Mirrored, the blue right half shows at the left and the red left half at the right.
		card.drawFrame(screen.getGraphics(), sprite, 100, 0, (short) 0, (byte) 1);
		assertEquals(0xFF0000, pixel(screen, 5, 5));
		assertEquals(0x0000FF, pixel(screen, 105, 5));
		assertEquals(0xFF0000, pixel(screen, 135, 5));
	}
}
