// Stand-in for the IM SDK (io.rong): emoji in message text.
package io.rong.imkit.emoticon;

public final class AndroidEmoji {

    private AndroidEmoji() {
    }

    /**
     * Text ready to show with its emoji. The emoji are plain Unicode characters, which the
     * system's font draws, so the text is shown as it is.
     */
    public static CharSequence ensure(String input) {
        // The SDK's own ensure swaps emoji for image spans; this stub returns the text unchanged.
        return input;
    }
}
