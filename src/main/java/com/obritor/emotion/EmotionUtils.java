/*
 * Supplies the emoticon name list and loads emoticon images from the directory given by
 * Config.emojiDir(). The static initializer fills one shared list when the class loads, so
 * getAllEmoji normally returns those bracketed names in insertion order, and its directory scan
 * runs only while that list is empty. getBitByName looks up a PNG by a name stem, the same form
 * the scan derives from file names, and decodes it.
 */
package com.obritor.emotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obritor.base.Config;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmotionUtils implements Serializable {

    /**
     * Static and mutable: getAllEmoji hands back this very list rather than a copy, so any caller
     * that adds to or clears it changes what every later caller sees.
     */
    static List<String> emotionNames = new ArrayList<String>();

    static {
        // Each entry keeps its square brackets; the blank lines below only group entries and do
        // not affect the list.
        emotionNames.add("[微笑]");
        emotionNames.add("[撇嘴]");
        emotionNames.add("[偷笑]");
        emotionNames.add("[傲慢]");
        emotionNames.add("[再见]");
        emotionNames.add("[冷汗]");
        emotionNames.add("[发呆]");
        emotionNames.add("[可怜]");
        emotionNames.add("[可爱]");
        emotionNames.add("[右哼哼]");
        emotionNames.add("[困]");
        emotionNames.add("[坏笑]");
        emotionNames.add("[大兵]");
        emotionNames.add("[大哭]");
        emotionNames.add("[咒骂]");
        emotionNames.add("[委屈]");
        emotionNames.add("[害羞]");
        emotionNames.add("[尴尬]");
        emotionNames.add("[左哼哼]");
        emotionNames.add("[得意]");
        emotionNames.add("[嘘]");
        emotionNames.add("[奋斗]");
        emotionNames.add("[快哭了]");
        emotionNames.add("[打哈欠]");
        emotionNames.add("[惊恐]");
        emotionNames.add("[惊讶]");
        emotionNames.add("[憨笑]");
        emotionNames.add("[抓狂]");
        emotionNames.add("[折磨]");
        emotionNames.add("[抠鼻]");
        emotionNames.add("[闭嘴]");
        emotionNames.add("[流汗]");
        emotionNames.add("[流泪]");
        emotionNames.add("[白眼]");
        emotionNames.add("[衰]");
        emotionNames.add("[调皮]");
        emotionNames.add("[怒]");
        emotionNames.add("[鄙视]");
        emotionNames.add("[酷]");
        emotionNames.add("[阴险]");
        emotionNames.add("[难过]");
        emotionNames.add("[饥饿]");
        emotionNames.add("[鼓掌]");
        emotionNames.add("[龇牙]");
        emotionNames.add("[吐]");
        emotionNames.add("[吓]");
        emotionNames.add("[敲打]");
        emotionNames.add("[晕]");
        emotionNames.add("[么么哒]");
        emotionNames.add("[擦汗]");
        emotionNames.add("[糗大了]");
        emotionNames.add("[疑问]");
        emotionNames.add("[睡觉]");
        emotionNames.add("[色]");
        emotionNames.add("[爱心]");
        emotionNames.add("[心碎了]");
        emotionNames.add("[抱抱]");
        emotionNames.add("[发抖]");
        emotionNames.add("[右太极]");
        emotionNames.add("[回头]");
        emotionNames.add("[怄火]");
        emotionNames.add("[挥手]");
        emotionNames.add("[激动]");
        emotionNames.add("[爱情]");
        emotionNames.add("[献吻]");
        emotionNames.add("[飞吻]");
        emotionNames.add("[街舞]");
        emotionNames.add("[磕头]");
        emotionNames.add("[跳绳]");
        emotionNames.add("[跳跳]");
        emotionNames.add("[左太极]");
        emotionNames.add("[转圈]");

        emotionNames.add("[NO]");
        emotionNames.add("[OK]");
        emotionNames.add("[勾引]");
        emotionNames.add("[差劲]");
        emotionNames.add("[弱]");
        emotionNames.add("[强]");
        emotionNames.add("[抱拳]");
        emotionNames.add("[拳头]");
        emotionNames.add("[握手]");
        emotionNames.add("[爱你]");
        emotionNames.add("[胜利]");
        emotionNames.add("[玫瑰]");
        emotionNames.add("[凋谢]");

        emotionNames.add("[下雨]");
        emotionNames.add("[乒乓]");
        emotionNames.add("[便便]");
        emotionNames.add("[信封]");

        emotionNames.add("[刀]");
        emotionNames.add("[菜刀]");
        emotionNames.add("[手枪]");
        emotionNames.add("[炸弹]");

        emotionNames.add("[右车头]");
        emotionNames.add("[咖啡]");
        emotionNames.add("[啤酒]");

        emotionNames.add("[多云]");
        emotionNames.add("[太阳]");
        emotionNames.add("[月亮]");
        emotionNames.add("[闪电]");
        emotionNames.add("[奶瓶]");
        emotionNames.add("[左车头]");
        emotionNames.add("[彩带]");
        emotionNames.add("[彩球]");
        emotionNames.add("[汽车]");
        emotionNames.add("[沙发]");
        emotionNames.add("[灯泡]");
        emotionNames.add("[熊猫]");
        emotionNames.add("[爆筋]");
        emotionNames.add("[猪头]");
        emotionNames.add("[猫咪]");
        emotionNames.add("[瓢虫]");
        emotionNames.add("[青蛙]");
        emotionNames.add("[皮球]");
        emotionNames.add("[示爱]");
        emotionNames.add("[礼品袋]");
        emotionNames.add("[礼物]");
        emotionNames.add("[篮球]");
        emotionNames.add("[红双喜]");
        emotionNames.add("[红灯笼]");
        emotionNames.add("[纸巾]");
        emotionNames.add("[药]");
        emotionNames.add("[蛋糕]");
        emotionNames.add("[棒棒糖]");
        emotionNames.add("[西瓜]");
        emotionNames.add("[米饭]");
        emotionNames.add("[象棋]");
        emotionNames.add("[车厢]");
        emotionNames.add("[钞票]");
        emotionNames.add("[钻戒]");
        emotionNames.add("[闹钟]");
        emotionNames.add("[雨伞]");
        emotionNames.add("[面条]");
        emotionNames.add("[鞭炮]");
        emotionNames.add("[风车]");
        emotionNames.add("[飞机]");
        emotionNames.add("[香蕉]");
        emotionNames.add("[骷髅]");
        emotionNames.add("[蜡烛]");
        emotionNames.add("[麦克风]");
        emotionNames.add("[麻将]");
    }

    /**
     * Returns the shared list, filling it from the emoji directory only when it is empty; because
     * the static block runs first, the scan branch is reached only after the list has been emptied
     * somewhere.
     */
    public static List<String> getAllEmoji() {
        if (emotionNames.size() != 0) {
            return emotionNames;
        } else {
            // listFiles yields null when the path is not a readable directory, in which case the
            // list is returned still empty; directory order is not guaranteed, so scanned names
            // have no fixed order.
            File[] files = new File(Config.emojiDir()).listFiles();
            if (files != null) {
                for (File f : files) {
                    String fname = f.getName();
                    // Keeps the text before the first dot, e.g. abc.png gives abc and a.b.png
                    // gives a; a file name with no dot makes indexOf return -1 and substring throw
                    // StringIndexOutOfBoundsException.
                    String name = fname.substring(0, fname.indexOf("."));
                    // Appending to the shared list means the next call sees a non-empty list and
                    // returns it without scanning again.
                    emotionNames.add(name);
                }
            }
            return emotionNames;
        }
    }

    /**
     * Decodes the emoticon image for a name stem, e.g. abc maps to abc.png in the emoji directory.
     */
    public static Bitmap getBitByName(String imgName) {
        File emojiFile = new File(Config.emojiDir(), imgName + ".png");
        if (emojiFile.exists()) {
            return BitmapFactory.decodeFile(emojiFile
                    .getAbsolutePath());
        }
        // Null when the file does not exist; BitmapFactory.decodeFile also yields null when the
        // file exists but cannot be decoded, so callers must check for null either way.
        return null;
    }

}
