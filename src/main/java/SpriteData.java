/*
 * Holds sprite animation data read from a binary resource: a table of source rectangles and a list
 * of frames, where each frame lists rectangle indices with draw offsets. loadFromResource reads a
 * sprite count and then that many records through readSprite, which must read every field in the
 * file's fixed order. drawFrame draws one frame by pointing the caller's Sprite at each rectangle
 * in turn and drawing it at the frame position plus that part's offset.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteData {

	private SpriteData(byte version) {
	}

	private void drawPart(Graphics g, Sprite s, int x, int y, short part,
			byte reverseX) {
		// A rectangle index past the table is skipped and draws nothing.
		if (part >= rectCount) {
			return;
		}

		// Only the first four of the six shorts in each rectangle row are used, as x, y, width and
		// height on the sheet.
		s.setRegion(spriteRects[part][0], spriteRects[part][1],
				spriteRects[part][2], spriteRects[part][3]);
		// setRegion resets mirroring, so mirror must be called after it; calling it first would be
		// undone.
		if (reverseX == 1) {
			s.mirror();
		}
		s.draw(g, x, y);
	}

	/**
	 * 画一帧。
	 * <p>
	 * @param g 画笔。
	 * @param s 图像资源。
	 * @param x 帧绘图位置 x。
	 * @param y 帧绘图位置 y。
	 * @param frameIndex 帧下标索引。
	 * @param frameTag 镜像模式（1 为镜像），同时选择所用的坐标组。
	 */
	public final void drawFrame(Graphics g, Sprite s, int x, int y,
			short frameIndex, byte frameTag) {
		if (frameIndex >= frameCount) {
			return;
		}

		int partCount = frames[frameIndex].length;
		for (int i = 0; i < partCount; i++) {
			short[] coords = frames[frameIndex][i];
			// Each part row holds a rectangle index and then two offset pairs. frameTag 0 uses
			// coords[1] and coords[2], and frameTag 1 uses coords[3] and coords[4]. The row has
			// five shorts, so frameTag must be 0 or 1.
			drawPart(g, s, x + coords[1 + frameTag * 2], y
					+ coords[1 + frameTag * 2 + 1], coords[0], frameTag);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Loading
	// /////////////////////////////////////////////////////////////////////////

	public short rectCount = 0;
	public short[][] spriteRects;
	public short frameCount;
	public short[][][] frames;
	public short[][] partIndices;
	public short[] partCounts;

	public byte[] types;
	public byte[] codes;
	public byte[] params;

	/**
	 * 从资源文件读取。
	 * <p>
	 * @param filename 文件路径。
	 */
	public static SpriteData[] loadFromResource(String filename)
			throws IOException {
		SpriteData[] result = null;

		InputStream is = null;
		DataInputStream dis = null;
		is = Normal.instance.getClass().getResourceAsStream(filename);
		dis = new DataInputStream(is);

		try {
			short count = dis.readShort(); // number of sprites
			result = new SpriteData[count];

			for (int i = 0; i < count; ++i) {
				result[i] = readSprite(dis);
			}
		} finally {
			// Closing the DataInputStream in finally also closes the resource stream beneath it,
			// even when a read fails part way.
			dis.close();
		}
		return result;
	}

	private static SpriteData readSprite(DataInputStream dis)
			throws IOException {
		SpriteData result;

		// The version byte must still be consumed to keep the stream aligned, even though the
		// constructor ignores it.
		byte ver = dis.readByte();
		result = new SpriteData(ver);

		// These header values are read only to move past them. Their order and sizes must match
		// the file.
		dis.readUTF(); // source
		@SuppressWarnings("unused")
		byte bpp = dis.readByte(); // bpp
		@SuppressWarnings("unused")
		short imageWidth = dis.readShort(); // image-width
		@SuppressWarnings("unused")
		short imageHeight = dis.readShort(); // image-height

		// rects
		int rectCount = result.rectCount = dis.readShort();
		result.spriteRects = new short[rectCount][6];

		for (int i = 0; i < rectCount; ++i) {
			for (int j = 0; j < 6; ++j) {
				result.spriteRects[i][j] = dis.readShort();
			}
		}

		// frames
		int frameCount = result.frameCount = dis.readShort();
		result.frames = new short[frameCount][][];

		for (int i = 0; i < frameCount; ++i) {
			int parts = dis.readShort();
			result.frames[i] = new short[parts][5];

			for (int j = 0; j < parts; ++j) {
				for (int k = 0; k < 5; ++k) {
					result.frames[i][j][k] = dis.readShort();
				}
			}
		}

		// file-code.
		int codeCount = (result.partCounts = new short[dis.readShort()]).length;
		result.partIndices = new short[codeCount][];
		for (int i = 0; i < codeCount; ++i) {
			short partCount = (result.partCounts[i] = dis.readShort());
			// create array and record code:
			result.partIndices[i] = new short[partCount];

			// read parts:
			for (int j = 0; j < partCount; ++j) {
				result.partIndices[i][j] = dis.readShort();
			}
		}

		// tags file.
		@SuppressWarnings("unused")
		short layerNumber = 1;

		// Two bytes and two shorts are read and thrown away to reach the effect count.
		@SuppressWarnings("unused")
		byte typeVer = dis.readByte();
		typeVer = dis.readByte();
		layerNumber = dis.readShort();
		layerNumber = dis.readShort();
		// 生成索引。
		int actionTypeCount = dis.readShort();
		result.types = new byte[actionTypeCount];
		result.codes = new byte[actionTypeCount];
		result.params = new byte[actionTypeCount];

		// 读取效果类型。
		for (int l = 0; l < actionTypeCount; ++l) {
			result.codes[l] = dis.readByte();
		}

		// 读取效果参数。
		for (int l = 0; l < actionTypeCount; ++l) {
			result.params[l] = dis.readByte();
		}

		// 读取效果标记。
		for (int l = 0; l < actionTypeCount; ++l) {
			result.types[l] = dis.readByte();
		}

		return result;
	}
}
