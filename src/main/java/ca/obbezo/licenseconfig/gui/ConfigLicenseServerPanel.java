/*
 * Swing panel that edits a license server host and port and can test a connection to them. push
 * copies the LicenseServerConfig model into the fields, creating an empty model first if none is
 * set, and pull copies the trimmed host and parsed port back, so a caller calls push before
 * showing the panel and pull after. The Test button hands the current host and port to a
 * SwingWorker, which queries the server off the event thread and then writes a status message into
 * the read-only text pane. A custom NumberFormatter limits the port field to integers from 0 to
 * 65535 and maps blank text to a null value.
 */
package ca.obbezo.licenseconfig.gui;

import ca.obbezo.licenseClient.LicenseClientFactory;
import ca.obbezo.licenseconfig.model.LicenseServerConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.CodeSource;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.NumberFormatter;

public class ConfigLicenseServerPanel extends JPanel {
	private static final Logger logger = Logger
			.getLogger(ConfigLicenseServerPanel.class.getName());

	/**
	 * Math.pow gives 65536.0, and the cast makes it 65536 before the subtraction, so the limit is
	 * 65535, the largest TCP port.
	 */
	private static final int MAX_PORT = (int) Math.pow(2, 16) - 1;
	/**
	 * Five digits are enough for 65535; this caps the integer digits the port number format uses.
	 */
	private static final int MAX_PORT_COLS = 5;

	private static final String GETTING_STATUS_MSG = "Getting license server status...";

	/**
	 * Shown whenever the check yields false, whatever the cause: no code signers, an exception, or
	 * an empty package list.
	 */
	private static final String LIC_SERVER_NOT_AVAILABLE_MSG = "The License Server not available.\n"
			+ "Check that the License Server is installed and that service is started.\n"
			+ "Also check that a License Package is loaded.";

	private static final String LIC_SERVER_AVAILABLE_MSG = "Connection to license server succeeded";

	/**
	 * Null until setModel or push sets it; pull does nothing while it is null.
	 */
	private LicenseServerConfig model;

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JScrollPane jScrollPane1;
	private JTextField licServerIPTextField;
	private JFormattedTextField licServerPortField;
	private JTextPane licServerStatusTextPane;
	private JButton testButton;

	/**
	 * Displays this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		// Components are built on the event dispatch thread, as Swing requires; the sample host
		// and port go straight into the fields without a model.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				JFrame frame = new JFrame("Client Test");
				ConfigLicenseServerPanel panel = new ConfigLicenseServerPanel();
				panel.licServerIPTextField.setText("localhost");
				panel.licServerPortField.setValue(15000);
				frame.setContentPane(panel);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	public ConfigLicenseServerPanel() {
		initComponents();
		initListeners();
	}

	/**
	 * Should be called when the dialog is finished And will pull the
	 * information from the GUI into the respective data models.
	 */
	public void pull() {
		if (model == null)
			return;
		// Blank or whitespace-only text is stored as null rather than as an empty host.
		model.setHost(trimToNull(licServerIPTextField.getText()));
		// getValue returns the last committed value, which PortFormatter makes null for blank
		// text, so the model may be given a null port.
		model.setPort((Integer) licServerPortField.getValue());
	}

	/**
	 * Example: "  host " becomes "host", and "   " becomes null.
	 */
	private String trimToNull(String s) {
		String trimmed = s.trim();
		if (trimmed.isEmpty())
			return null;
		else
			return trimmed;
	}

	/**
	 * Should be called before the dialog popups, push the data in the model(s)
	 * to the GUI.
	 */
	public void push() {
		// Creates a default model so that later pull calls have a target.
		if (model == null)
			setModel(new LicenseServerConfig());

		licServerIPTextField.setText(model.getHost());
		// Goes through PortFormatter.valueToString, so a null or -1 port shows as an empty field.
		licServerPortField.setValue(model.getPort());
	}

	public LicenseServerConfig getModel() {
		return model;
	}

	public void setModel(LicenseServerConfig model) {
		this.model = model;
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		licServerIPTextField = new JTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		testButton = new JButton();
		// The formatter constrains what the field commits as its value; see PortFormatter below.
		licServerPortField = new JFormattedTextField(
				new PortFormatter(MAX_PORT));
		jScrollPane1 = new JScrollPane();
		licServerStatusTextPane = new JTextPane();

		jLabel1.setText("License Server IP:");

		jLabel2.setText("License Server Port:");

		jLabel3.setText("License Server Status:");

		testButton.setText("Test");

		// Read-only because only the status worker writes here.
		licServerStatusTextPane.setEditable(false);
		jScrollPane1.setViewportView(licServerStatusTextPane);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, the labels form one column and the inputs another; the port field is fixed
		// at 74 px, while the IP field and status pane start at 312 px and stretch.
		layout.setHorizontalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												Alignment.TRAILING)
												.addComponent(testButton,
														GroupLayout.PREFERRED_SIZE,
														68,
														GroupLayout.PREFERRED_SIZE)
												.addGroup(
														Alignment.LEADING,
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addComponent(
																						jLabel1,
																						Alignment.TRAILING)
																				.addComponent(
																						jLabel2,
																						Alignment.TRAILING)
																				.addComponent(
																						jLabel3,
																						Alignment.TRAILING))
																.addPreferredGap(
																		ComponentPlacement.UNRELATED)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addComponent(
																						jScrollPane1,
																						GroupLayout.DEFAULT_SIZE,
																						312,
																						Short.MAX_VALUE)
																				.addGroup(
																						layout.createParallelGroup(
																								Alignment.LEADING,
																								false)
																								.addComponent(
																										licServerPortField,
																										GroupLayout.PREFERRED_SIZE,
																										74,
																										GroupLayout.PREFERRED_SIZE)
																								.addComponent(
																										licServerIPTextField,
																										GroupLayout.DEFAULT_SIZE,
																										312,
																										Short.MAX_VALUE)))))
								.addContainerGap(21, Short.MAX_VALUE)));
		// Vertically, the rows follow a 24 px top gap, each label is baseline-aligned with its
		// field, and the status pane is fixed at 91 px high.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(24, 24, 24)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE).addComponent(
												jLabel1).addComponent(
												licServerIPTextField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel2)
												.addComponent(
														licServerPortField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.LEADING)
												.addComponent(jLabel3)
												.addComponent(
														jScrollPane1,
														GroupLayout.PREFERRED_SIZE,
														91,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(testButton).addContainerGap(
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
	}

	private void initListeners() {
		testButton.addActionListener(new TestButtonListener());
	}

	final class TestButtonListener implements ActionListener {

		private ConfigLicenseServerPanel owner;

		private TestButtonListener() {
			owner = ConfigLicenseServerPanel.this;
		}

		public final void actionPerformed(ActionEvent event) {
			String host = owner.trimToNull(owner.licServerIPTextField.getText());
			Integer port = (Integer) owner.licServerPortField.getValue();
			// A blank host or an empty port makes the click do nothing, with no message shown.
			if (host != null && port != null) {
				// Disabled here and re-enabled in the worker's done, so a second check cannot be
				// started from the button while one is running.
				owner.testButton.setEnabled(false);
				owner.licServerStatusTextPane
						.setText(GETTING_STATUS_MSG);
				// execute runs doInBackground on a worker thread and later runs done on the event
				// thread.
				owner.new StatusCheckWorker(host, port).execute();
			}
		}
	}

	final class StatusCheckWorker extends SwingWorker {

		/**
		 * Host and port are captured at click time, so edits made during the check do not affect
		 * it.
		 */
		private String host;
		private Integer port;
		private ConfigLicenseServerPanel owner;

		StatusCheckWorker(String host, Integer port) {
			super();
			owner = ConfigLicenseServerPanel.this;
			this.host = host;
			this.port = port;
		}

		private Boolean checkLicenseServer() {
			boolean licOK;
			try {

				CodeSource source = null;
				// Refuses to contact the server when the factory class has no code source or its
				// code source has no signers, returning false without a query.
				if ((source = LicenseClientFactory.class.getProtectionDomain()
						.getCodeSource()) == null
						|| source.getCodeSigners() == null) {
					System.err.println("LicenseClientFactory can't be trusted.");
					System.err
							.println("Code source is "
							+ source);
					return false;
				}

				LicenseClientFactory licenseClientFactory = new LicenseClientFactory();
				// True only when the server reports at least one license package; an empty list
				// counts as unavailable.
				licOK = !licenseClientFactory.createLicenseClient(host, port)
						.getLicensePackageQueryExec().getAll().isEmpty();
			} catch (Exception e) {
				// Any exception becomes false, so the background task still returns a result
				// normally.
				licOK = false;
				System.err.println("Crap happened: ");
				e.printStackTrace();
			}
			return licOK;
		}

		@Override
		protected final void done() {
			try {
				// done runs after doInBackground has finished, so get returns at once; the cast is
				// needed because the worker uses the raw SwingWorker type.
				Boolean licOK = (Boolean) get();
				owner.licServerStatusTextPane.setText(licOK ?
					LIC_SERVER_AVAILABLE_MSG : LIC_SERVER_NOT_AVAILABLE_MSG);
			} catch (InterruptedException e) {
				logger.log(Level.SEVERE, "Error calling license server", e);
				// Restores the interrupt flag that catching InterruptedException cleared.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				logger.log(Level.SEVERE, "Error calling license server", e);
			} finally {
				// In finally so that the button comes back even when the result could not be read,
				// allowing a retry.
				owner.testButton.setEnabled(true);
			}
		}

		@Override
		protected final Object doInBackground() throws Exception {
			return checkLicenseServer();
		}
	}

	final class PortFormatter extends NumberFormatter {
		public PortFormatter(int max) {
			NumberFormat nf = DecimalFormat.getIntegerInstance();
			// Without grouping, 15000 is shown as "15000" rather than "15,000".
			nf.setGroupingUsed(false);
			nf.setMaximumIntegerDigits(MAX_PORT_COLS);
			super.setFormat(nf);
			setMinimum(0);
			setMaximum(max);
			// Makes stringToValue produce an Integer, which matches the casts in pull and in the
			// button listener.
			setValueClass(Integer.class);
		}

		public final String valueToString(Object value) throws ParseException {
			// -1 is treated like null and displayed as an empty field.
			if (value == null || ((Integer) value).intValue() == -1)
				return "";
			else
				return super.valueToString(value);
		}

		public final Object stringToValue(String text) throws ParseException {
			// Blank text commits null instead of raising ParseException, so the field can be
			// cleared.
			if (text == null || text.trim().isEmpty())
				return null;
			else
				return super.stringToValue(text);
		}
	}
}
