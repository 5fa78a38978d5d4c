/*
 * Checks, under Robolectric for an application context, that PinyinConverter gives one lowercase
 * initials string per reading of a name, passing letters, digits and '*' through.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinyinConverterTest {

	private static List<String> initials(String name) {
		PinyinConverter converter = new PinyinConverter(RuntimeEnvironment.getApplication());
		List<String> list = new ArrayList<String>();
		// Each initials string comes back as bytes and is decoded with the platform charset.
		for (byte[] b : converter.toPinyin(name.toCharArray(), name.length()))
			list.add(new String(b));
		return list;
	}

	@Test
	public void givesTheInitialsOfEveryReading() {
		// 行 has two readings, so two strings come back.
		List<String> list = initials("平安银行");
		assertEquals(2, list.size());
		assertEquals("payx", list.get(0));
		assertEquals("payh", list.get(1));
	}

	@Test
	public void lowersLettersAndKeepsDigitsAndStar() {
		List<String> list = initials("*ST长油");
		assertEquals("[*stzy, *stcy]", list.toString());
		// Full-width letters and digits come back as ASCII.
		assertEquals("[a6]", initials("Ａ６").toString());
	}
}
