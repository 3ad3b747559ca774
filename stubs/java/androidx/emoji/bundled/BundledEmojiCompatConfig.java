// Stand-in for androidx.emoji: BundledEmojiCompatConfig (not served by any reachable registry); holds no font.
package androidx.emoji.bundled;

import android.content.Context;

public class BundledEmojiCompatConfig {
    public BundledEmojiCompatConfig(Context context) {
    }
}
