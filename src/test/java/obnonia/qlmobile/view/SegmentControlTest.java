/*
 * Builds a three-button chart switch whose buttons carry commands 11, 12 and 13, then checks
 * selection by command and by index through both the listener and each child's selected state.
 */
package obnonia.qlmobile.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentControlTest {

	/**
	 * A one-element array lets the anonymous listener record the last command it got; -1 means the
	 * listener never fired.
	 */
	private final int[] selected = { -1 };

	private SegmentControl chartSwitch() {
		SegmentControl seg = new SegmentControl(RuntimeEnvironment.getApplication(), 2);
		seg.createButton("分时", 0, 0, 0, 11);
		seg.createButton("日K", 0, 0, 0, 12);
		seg.createButton("周K", 0, 0, 0, 13);
		seg.setOnSegmentChangedListener(new SegmentControl.SegmentChangeListener() {
			public void onSegmentSelected(int cmdId) {
				selected[0] = cmdId;
			}
		});
		return seg;
	}

	@Test
	public void selectingByCommandSelectsThatSegmentOnly() {
		SegmentControl seg = chartSwitch();
		// Command 12 belongs to the second button added, so selecting it reports index 1.
		seg.setSelectedID(12);
		assertEquals(12, selected[0]);
		assertEquals(1, seg.getSelectedIndex());
		seg.setSelectedIndex(2);
		assertEquals(13, selected[0]);
		assertEquals(false, seg.getChildAt(1).isSelected());
		assertEquals(true, seg.getChildAt(2).isSelected());
	}

	@Test
	public void unknownCommandChangesNothing() {
		SegmentControl seg = chartSwitch();
		// 99 matches no button, so the listener stays silent and index 0 stays selected.
		seg.setSelectedID(99);
		assertEquals(-1, selected[0]);
		assertEquals(0, seg.getSelectedIndex());
	}
}
