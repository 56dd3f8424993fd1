/*
 * Checks that SmileyManager.replaceSmileys marks every entry of smiley_array as a picture in place
 * while the text itself stays unchanged. It also checks that the lookups map correctly between
 * smiley text and drawable.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brasanor.alarmclock.R;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The smiley text rules the chat rests on (job 18). */
@RunWith(RobolectricTestRunner.class)
public class SmileyTest {
	@Test
	public void eachSmileyTextBecomesItsOwnPictureAndOtherBracketsStayText() {
		Context app = RuntimeEnvironment.getApplication();
		SmileyManager.init(app);
		SmileyManager smileys = SmileyManager.getInstance();
		// The bracketed prefix is 4 characters long and not in the list, and each smiley text is
		// followed by x, so entry i occupies characters 4 + 5i to 8 + 5i; for i = 2 that is 14 to
		// 18.
		StringBuilder all = new StringBuilder("[早安]");
		String[] texts = app.getResources().getStringArray(R.array.smiley_array);
		for (String text : texts)
			all.append(text).append('x');
		Spanned shown = (Spanned) smileys.replaceSmileys(all);
		assertEquals(all.toString(), shown.toString());
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		Arrays.sort(spans, Comparator.comparingInt(shown::getSpanStart));
		assertEquals(texts.length, spans.length);
		for (int i = 0; i < spans.length; i++) {
			assertEquals(4 + 5 * i, shown.getSpanStart(spans[i]));
			assertEquals(8 + 5 * i, shown.getSpanEnd(spans[i]));
			// Span i must come from drawable smiley_i, so the array order and the drawable
			// numbering line up.
			int picture = app.getResources().getIdentifier("smiley_" + i, "drawable", app.getPackageName());
			assertEquals(picture, shadowOf(spans[i].getDrawable()).getCreatedFromResId());
			assertTrue(smileys.isSmiley(shown.subSequence(4 + 5 * i, 8 + 5 * i).toString()));
		}
		// smiley_1 maps back to the array's second entry, and a drawable outside the set gives
		// null.
		assertEquals("[撇嘴]", smileys.getSmileyText(R.drawable.smiley_1));
		assertNull(smileys.getSmileyText(R.drawable.img_emoji_delete));
		assertFalse(smileys.isSmiley("[早安]"));
		assertFalse(smileys.isSmiley("微笑"));
	}
}
