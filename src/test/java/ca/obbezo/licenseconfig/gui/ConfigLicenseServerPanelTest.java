/*
 * Tests ConfigLicenseServerPanel: how it copies host and port between a LicenseServerConfig and
 * its fields, what its test button does, and how its port formatter parses and prints. Fields,
 * button and status pane are found by a breadth-first search of the panel's component tree.
 */
package ca.obbezo.licenseconfig.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.obbezo.licenseClient.StandIn;
import ca.obbezo.licenseconfig.model.LicenseServerConfig;

import java.awt.Component;
import java.awt.Container;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConfigLicenseServerPanelTest {

	/**
	 * Breadth-first: the list grows while it is walked, and the first match in that order wins.
	 * With exact set, only the class itself matches, which keeps JTextField from matching its
	 * subclass JFormattedTextField. If nothing matches, it throws AssertionError.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, boolean exact) {
		List<Component> all = new ArrayList<Component>();
		all.add(c);
		for (int i = 0; i < all.size(); i++) {
			Component each = all.get(i);
			if (exact ? each.getClass() == type : type.isInstance(each)) return type.cast(each);
			if (each instanceof Container) for (Component child : ((Container) each).getComponents()) all.add(child);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Clicks on the event thread, then polls every 50 ms for up to 10 s until the button is
	 * enabled again. The empty invokeAndWait then lets queued event-thread work finish before the
	 * status pane is read.
	 */
	private static String statusAfterTest(ConfigLicenseServerPanel panel) throws Exception {
		final JButton test = find(panel, JButton.class, true);
		SwingUtilities.invokeAndWait(test::doClick);
		for (int i = 0; i < 200 && !test.isEnabled(); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> { });
		return find(panel, JTextPane.class, true).getText();
	}

	/**
	 * pull trims the host, so "  other  " becomes "other". A panel given no model still has one
	 * with port -1, which push shows as an empty port field.
	 */
	@Test
	public void pushAndPullMoveHostAndPortBetweenModelAndFields() {
		ConfigLicenseServerPanel panel = new ConfigLicenseServerPanel();
		LicenseServerConfig model = new LicenseServerConfig();
		model.setHost("licence-host");
		model.setPort(15000);
		panel.setModel(model);
		panel.push();
		assertEquals("licence-host", find(panel, JTextField.class, true).getText());
		assertEquals("15000", find(panel, JFormattedTextField.class, true).getText());

		find(panel, JTextField.class, true).setText("  other  ");
		find(panel, JFormattedTextField.class, true).setValue(16000);
		panel.pull();
		assertEquals("other", model.getHost());
		assertEquals(Integer.valueOf(16000), model.getPort());

		ConfigLicenseServerPanel fresh = new ConfigLicenseServerPanel();
		fresh.push();
		assertEquals(Integer.valueOf(-1), fresh.getModel().getPort());
		assertEquals("", find(fresh, JFormattedTextField.class, true).getText());
	}

	/**
	 * The status text is checked only by its opening sentence.
	 */
	@Test
	public void testButtonShowsTheStatusMessageOfUnsignedCode() throws Exception {
		ConfigLicenseServerPanel panel = new ConfigLicenseServerPanel();
		LicenseServerConfig model = new LicenseServerConfig();
		model.setHost("localhost");
		model.setPort(StandIn.port());
		panel.setModel(model);
		panel.push();

		assertTrue(statusAfterTest(panel).startsWith("The License Server not available."));
	}

	/**
	 * With a host of only spaces, the click must leave the status empty and the button enabled.
	 */
	@Test
	public void testButtonDoesNothingWithABlankField() throws Exception {
		ConfigLicenseServerPanel panel = new ConfigLicenseServerPanel();
		panel.push();
		find(panel, JTextField.class, true).setText("   ");
		find(panel, JFormattedTextField.class, true).setValue(15000);

		assertEquals("", statusAfterTest(panel));
		assertTrue(find(panel, JButton.class, true).isEnabled());
	}

	/**
	 * Blank text parses to null and -1 prints as empty, so both mean unset. -5 and 70000 fall
	 * outside the range and must throw ParseException.
	 */
	@Test
	public void portFormatterTreatsBlankAndMinusOneAsUnsetAndKeepsTheRange() throws ParseException {
		ConfigLicenseServerPanel.PortFormatter f = new ConfigLicenseServerPanel().new PortFormatter(65536);
		assertNull(f.stringToValue("  "));
		assertEquals("", f.valueToString(-1));
		assertEquals("15000", f.valueToString(15000));
		assertEquals(Integer.valueOf(15000), f.stringToValue("15000"));
		for (String outOfRange : new String[] { "-5", "70000" }) {
			try {
				f.stringToValue(outOfRange);
				fail(outOfRange);
			} catch (ParseException expected) {
			}
		}
	}
}
