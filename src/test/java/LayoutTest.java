/*
 * Checks that a layout file becomes a UiPanel's buttons, mode, background and overlays. It also
 * checks that a malformed file raises a PositionalException naming its line while init of the same
 * file yields no buttons, and that RecordSerializer reads back the values written in the same
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Layouts read through Element into UiPanel's buttons and overlays, and the saved-record format. */
@RunWith(MidletRunner.class)
public class LayoutTest {
	@Test
	public void buttonsAreNamedByTheirTagsAndChildrenComeBeforeTheirParent() {
		// Waits for a UiPanel on screen before building a panel on Play.view().
		Play.waitFor(UiPanel.class);
		UiPanel panel = new UiPanel();
		panel.init("/test_layout.pna", Play.view(), null, null);
		assertEquals(3, panel.buttons.size());
		// Play and Item are expected before Menu, with the children ahead of their parent.
		assertEquals("Play", ((Button) panel.buttons.elementAt(0)).name);
		assertEquals("Item", ((Button) panel.buttons.elementAt(1)).name);
		assertEquals("Menu", ((Button) panel.buttons.elementAt(2)).name);
		assertEquals(Variant.SECOND, panel.layoutMode);
		assertTrue(panel.background == Play.view().menuBackground);
		Thumbnail logo = (Thumbnail) panel.overlays.elementAt(0);
		assertEquals("Logo", logo.name);
		assertTrue(logo.hidden);
		assertEquals(0.2F, logo.width, 1e-6F);
	}

	@Test
	public void aMalformedFileIsReportedWithItsPosition() throws Exception {
		Element parser = new Element();
		parser.setInput(getClass().getResourceAsStream("/test_malformed.pna"), null);
		try {
			// next() is called until it returns 1; the malformed file must throw before that.
			while (parser.next() != 1)
				;
			fail("no error");
		} catch (PositionalException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("line 1") >= 0 || e.getMessage().indexOf("@1:") >= 0);
		}
		UiPanel panel = new UiPanel();
		panel.init("/test_malformed.pna", Play.view(), null, null);
		assertEquals(0, panel.buttons.size());
	}

	@Test
	public void aRecordRoundTrips() {
		// Deleting the store first keeps a record from an earlier run out of the read below.
		RecordSerializer.deleteStore("LayoutTest");
		RecordSerializer out = new RecordSerializer("LayoutTest", false);
		out.loadRecord();
		out.transferInt(-7);
		out.transferString("grasslands");
		out.transferFloat(2.5F);
		out.transferBoolean(true);
		assertTrue(out.saveRecord());
		out.closeStore();
		RecordSerializer in = new RecordSerializer("LayoutTest", true);
		assertTrue(in.loadRecord());
		// The arguments differ from the written values, so each check shows that the value came
		// from the record.
		assertEquals(-7, in.transferInt(0));
		assertEquals("grasslands", in.transferString(null));
		assertEquals(2.5F, in.transferFloat(0), 0F);
		assertTrue(in.transferBoolean(false));
		in.closeStore();
	}
}
