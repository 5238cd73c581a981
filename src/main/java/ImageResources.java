/**
 * Maps an integer image ID to the classpath path of a PNG resource. A single switch covers IDs 0
 * to 55. IDs 15, 22, 42 and 46 read the static GameCanvas.cardStyle at call time and pick one of
 * three files, so the same ID can give different paths. Any ID outside 0 to 55, or a card style
 * other than 0, 1 or 2 on one of those four IDs, returns the empty string, never null.
 */
public final class ImageResources {
    /**
     * 返回图片的路径。
     *
     * @param type 图片ID。
     * @return 图片路径。
     */
    public static String getImagePath(int type) {
        // The empty default is what comes back for any ID or card style that no case sets.
        String path = ""; // 定义路径。
        // IDs are grouped by folder: 4 to 10 sit under /cover/, 14 to 28 and 55 under /game/, 35
        // to 38 under /menglong/ and 42 to 48 under /puke/, and the rest sit at the resource root.
        switch (type) {
        case 0:
            path = "/back.png";
            break;
        case 1:
            path = "/button.png";
            break;
        case 2: // 称号。
            path = "/chenghao.png";
            break;
        case 3:
            path = "/conf.png";
            break;
        case 4: // 封面系列。
            path = "/cover/gamename.png";
            break;

        case 5: // 封面系列。
            path = "/cover/goon.png";
            break;

        case 6: // 封面系列。
            path = "/cover/head.png";
            break;
        case 7: // 封面系列。
            path = "/cover/line.png";
            break;
        case 8: // 封面系列。
            path = "/cover/menu.png";
            break;
        case 9: // 封面系列。
            path = "/cover/power.png";
            break;
        case 10: // 封面系列。
            path = "/cover/title.png";
            break;

        case 11: // 小数点。
            path = "/flapoint.png";
            break;

        case 12:
            path = "/frame.png";
            break;
        case 13: // 符号。
            path = "/fuhao.png";
            break;
        case 14:
            path = "/game/basescore.png";
            break;
        case 15: // 随卡牌风格变化。
            // Style 0 gives the plain file name and styles 1 and 2 add that digit. For example,
            // cardStyle 2 gives /game/bq2.png.
            switch (GameCanvas.cardStyle) {
            case 0:
                path = "/game/bq.png";
                break;
            case 1:
                path = "/game/bq1.png";
                break;
            case 2:
                path = "/game/bq2.png";
                break;
            }
            break;
        case 16:
            path = "/game/clock.png";
            break;
        case 17:
            path = "/game/dz.png";
            break;

        case 18:
            path = "/game/fuzi.png";
            break;
        case 19:
            path = "/game/gb1.png";
            break;
        case 20:
            path = "/game/hand.png"; // 手。
            break;
        case 21:
            path = "/game/liangzhu.png";
            break;

        case 22: // 牌。
            // Same style rule as ID 15: cardStyle 1 gives /game/pai1.png and cardStyle 0 gives
            // /game/pai.png.
            switch (GameCanvas.cardStyle) {
            case 0:
                path = "/game/pai.png";
                break;
            case 1:
                path = "/game/pai1.png";
                break;
            case 2:
                path = "/game/pai2.png";
                break;
            }
            break;
        case 23:
            path = "/game/point.png"; // 点。
            break;
        case 24:
            path = "/game/puke.png"; // 扑克 。
            break;
        case 25:
            path = "/game/pukebg.png"; // 扑克背景。
            break;
        case 26:
            path = "/game/qz.png";
            break;

        case 27:
            path = "/game/tipwords.png"; // 提示文字。
            break;
        case 28:
            path = "/game/winzi.png"; // win 字。
            break;
        case 29:
            path = "/hand.png";
            break;
        case 30:
            path = "/ico.png";
            break;
        case 31:
            path = "/jiahao.png";
            break;
        case 32:
            path = "/logo1.png";
            break;
        case 33:
            path = "/logo2.png";
            break;
        case 34:
            path = "/logo3.png";
            break;

        // 萌龙系列。
        case 35: // 萌龙。
            path = "/menglong/meng_0.png";
            break;
        case 36: // 萌龙。
            path = "/menglong/meng_1.png";
            break;
        case 37: // 萌龙。
            path = "/menglong/meng_2.png";
            break;
        case 38: // 萌龙。
            path = "/menglong/meng_3.png";
            break;

        case 39:
            path = "/num.png";
            break;
        case 40:
            path = "/num2.png";
            break;
        case 41:
            path = "/num3.png";
            break;
        case 42:
            // Style-dependent like IDs 15 and 22. For example, cardStyle 1 gives /puke/bgui1.png.
            switch (GameCanvas.cardStyle) {
            case 0:
                path = "/puke/bgui.png";
                break;
            case 1:
                path = "/puke/bgui1.png";
                break;
            case 2:
                path = "/puke/bgui2.png";
                break;
            }
            break;
        case 43:
            path = "/puke/bhuase.png";
            break;
        case 44:
            path = "/puke/bpai.png";
            break;
        case 45:
            path = "/puke/number.png";
            break;
        case 46:
            // Style-dependent like ID 42 but under the sgui name. For example, cardStyle 2 gives
            // /puke/sgui2.png.
            switch (GameCanvas.cardStyle) {
            case 0:
                path = "/puke/sgui.png";
                break;
            case 1:
                path = "/puke/sgui1.png";
                break;
            case 2:
                path = "/puke/sgui2.png";
                break;
            }
            break;
        case 47:
            path = "/puke/shuase.png";
            break;
        case 48:
            path = "/puke/spai.png";
            break;

        case 49:
            path = "/rect.png";
            break;

        case 50:
            path = "/rightleft.png";
            break;
        case 51:
            path = "/score.png";
            break;

        case 52:
            path = "/sysmenu.png";
            break;
        case 53:
            path = "/updown.png";
            break;

        case 54:
            path = "/winlost.png";
            break;
        case 55:
            path = "/game/score.png"; // 得分。
            break;

        }
        // At this point path is either a name set by one case or the starting empty string.
        return path;
    }
}
