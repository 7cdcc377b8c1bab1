/*
 * Checks TextLabel's parsing through its private lines and runs fields. Empty text still gets a
 * line height, and a colour tag closed only by the end of the text gives a run to that end.
 */
package jjx.game.commn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No screen of the game sets these texts, so the label is tried here alone. */
@RunWith(RobolectricTestRunner.class)
public class TextLabelTest {
	@Test
	public void emptyTextIsOneBlankLineAndAColourRunMayCloseAtTheEnd() throws Exception {
		TextLabel empty = new TextLabel(0, 0, 300, 100);
		empty.setText("");
		assertTrue(empty.textHeight > 0);

		TextLabel red = new TextLabel(0, 0, 300, 100);
		red.setText("a <0xff0000red>");
		// The tag is removed from the line, and its colour 0xff0000 is stored with full alpha as
		// 0xffff0000.
		assertArrayEquals(new String[] {"a red"}, (String[]) field(red, "lines"));
		// start and end of the run, four entries each: line, 0 start or 1 end, position, colour
		assertEquals(Arrays.asList(0, 0, 2, 0xffff0000, 0, 1, 5, 0xffff0000), field(red, "runs"));
	}

	private static Object field(TextLabel label, String name) throws Exception {
		Field f = TextLabel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(label);
	}
}
