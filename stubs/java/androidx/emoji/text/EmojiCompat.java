// Stand-in for androidx.emoji: EmojiCompat (not served by any reachable registry); emoji are drawn by the platform's own font.
package androidx.emoji.text;

import androidx.emoji.bundled.BundledEmojiCompatConfig;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    /** Safe to call more than once; the first call makes the instance. */
    public static EmojiCompat init(BundledEmojiCompatConfig config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) instance = new EmojiCompat();
            }
        }
        return instance;
    }
}
