/*
 * Checks GifView built from attributes, whose gif reference becomes getGifResource and which must
 * still measure and draw, and built bare, where it reads -1 until set.
 */
package com.welvelio.adsplugin.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvelio.adsplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric decodes no movie, so the view measures and draws as one without a gif. */
@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    @Test
    public void readsGifFromXmlAndMeasuresAndDrawsWithoutMovie() {
        GifView view = new GifView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gif, "@drawable/icon").addAttribute(R.attr.paused, "true").build());
        assertEquals(R.drawable.icon, view.getGifResource());
        view.setMinimumWidth(12);
        // Offered exactly 100 wide, the view is expected to measure 12, its minimum width, so its
        // measuring does not take an exact spec as given.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(12, view.getMeasuredWidth());
        view.layout(0, 0, 12, 0);
        // Only checks that drawing a 12-wide view without a movie completes; no pixel is asserted.
        view.draw(new Canvas(Bitmap.createBitmap(12, 1, Bitmap.Config.ARGB_8888)));

        GifView plain = new GifView(RuntimeEnvironment.getApplication());
        assertEquals(-1, plain.getGifResource());
        plain.setGifResource(R.drawable.icon);
        assertEquals(R.drawable.icon, plain.getGifResource());
    }
}
