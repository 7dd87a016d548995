/*
 * Static helpers that construct or cast Android platform types: adaptive icon drawables, window
 * insets builders, locale lists and image decoder header listeners.
 */
package androidx.core.os;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.view.WindowInsets;

import java.util.Locale;

public final /* synthetic */ class TraceCompat$$ExternalSyntheticApiModelOutline0 {
    /**
     * Per the platform constructor, the first drawable is the background layer and the second is
     * the foreground layer.
     */
    public static /* synthetic */ AdaptiveIconDrawable newAdaptiveIconDrawable(Drawable drawable, Drawable drawable2) {
        return new AdaptiveIconDrawable(drawable, drawable2);
    }

    public static /* synthetic */ WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Does nothing and returns immediately.
     */
    public static /* synthetic */ void noOp() {
    }

    public static /* synthetic */ LocaleList newLocaleList(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    /**
     * A null argument passes through, and a non-null object that does not implement the listener
     * throws ClassCastException.
     */
    public static /* synthetic */ ImageDecoder.OnHeaderDecodedListener toOnHeaderDecodedListener(Object obj) {
        return (ImageDecoder.OnHeaderDecodedListener) obj;
    }
}
