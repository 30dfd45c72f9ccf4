package ink.forms;

import ink.applications.inkchat.ExportedInkChatData;
import ink.applications.inkchat.InkChatDriver;
import ink.canvas.CanvasAdapter;
import ink.canvas.LayeredCanvas;
import ink.canvas.TraceList;
import ink.db.DBConnect;
import ink.elements.Brush;
import ink.elements.Trace;
import ink.forms.parser.Catalog;
import ink.forms.parser.Model;
import ink.forms.parser.ModelParser;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;
import ink.forms.recognizer.RecClass;
import ink.forms.recognizer.Recognizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DebugGraphics;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Captures and saves instances written by the user, along with labels. 
 * Profiles can be submitted to and reloaded from the server, or saved as 
 * ink and raw InkML files on the local machine.
 * <p>
 * The provided symbols are grouped under catalogs (the tabs at the top). Each 
 * symbol may have several styles (different ways of writing the same symbol), 
 * and each style holds the samples entered by the user. Below the catalogs are 
 * the style panels, the canvas for capturing the current sample and the pages 
 * of samples already provided for the current symbol.
 * <p>
 * A new sample must have the same number of strokes as the selected style. 
 * When no particular style is selected, the recognizer is used to find the 
 * style the sample belongs to.
 */
public class FormsApplet extends JApplet {

	private static final long serialVersionUID = 972926207759536625L;
	/**
	 * The address of the server where the database is. The FormsApplet 
	 * uses it to send and receive data to and from the database. Set by the
	 * system property <code>ink.forms.server</code>, by default the forms server
	 * stand-in on this machine.
	 */
	private static final String DEFAULT_SERVER_ADDRESS = System.getProperty("ink.forms.server", "http://127.0.0.1:8088/");
	
	public static final int DEFAULT_CANVAS_WIDTH = 200;	// The width of the area where user writes ink.
	public static final int DEFAULT_CANVAS_HEIGHT = 200;	// The height of the area where user writes ink.
	public static final int NEW_VARIANT_WIDTH = 120;		// The width of the area for drawing a new style.
	public static final int NEW_VARIANT_HEIGHT = 120;		// The height of the area for drawing a new style.
	public static final int MAX_VARIANTS_IN_SYMBOL = 25;	// The maximum number of variants allowed in a symbol.
	
	public static final int DEFAULT_RENDERERS_SIZE = 9;	// The number of samples of the current symbol shown to the user on the main panel.
	public static final int VARIANT_RENDERERS_SIZE = 62;	// The size in pixels of the style renderers on the all styles panel.

	public static final int TIMEOUT_ANIMATE_VARIANTS = 2000;	// The number of milli seconds before stopping the animation.
	public static final short BUTTON_FONT_SIZE = 18;			// The font size of the characters shown on the buttons.
	public static final String FONT_FAMILY = "Arial Unicode MS";	// The font family used for showing the symbols.
	public static final int MAX_SYMBOL_SIZE = 3;					// The maximum number of characters allowed in the symbol name.
	
	public static final int NUMBER_OF_BUTTONS_ON_PANEL = 52;	//  The limit on the number of buttons that can be placed onto a panel without scrolling.

	private static final int VARIANT_NAME_SIZE = 10;	// Name of style can not exceed this number of characters.
	
	private static final String NEW_VARIANT_TAB_PANEL = "NEW_VARIANT_TAB_PANEL";
	private static final String ALL_VARIANTS_TAB_PANEL = "ALL_VARIANTS_TAB_PANEL";

	private static final String STATUS_TEXT = "Log in to access the online database.";

	/**
	 * Screen size of the primary monitor of the user.
	 */
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * JLabel stating the page number of the main samples panel.
	 */
	private JLabel samplesPage;
	
	/** 
	 * The user can press this button to animate the samples of all the styles 
	 * for the current symbol. The label on the button changes correspondingly 
	 * when it is in 'animating' mode.
	 * 
	 * @see #getAnimateButtonAction()
	 */
	private JButton animateButton;
	
	/**
	 * Button for entering many samples of the selected style at once. 
	 * 
	 * @see #stylesAction
	 */
	private JButton inputMany;
	
	/**
	 * Determines whether the user is currently authenticated with the server.
	 */
	private static boolean authenticated = false;
	
	/**
	 * Whether the current model has been reloaded from the server.
	 */
	private static boolean isReloaded = false;
	
	/**
	 * Username of the current user for associating it with the model currently in 
	 * the memory. When unauthenticated this is set to empty string.
	 */
	private static String username = "";
	
	/**
	 * Password of the current user. When unauthenticated this is set to empty string.
	 */
	private static String password = "";
	
	public static String SESSION_ID = "1";

	/**
	 * This dialog lets user enter more than one sample at one screen.
	 */
	private MultiVariantDialog mvd;

	/**
	 * Authentication dialog.
	 */
	private static LogInDialog lgd = new LogInDialog(null);

	/**
	 * TracesRenderer objects showing the samples of the current page of the 
	 * current symbol.
	 */
	private TracesRenderer[] mainSamplesRenderers;

	/**
	 * While painting the current sample on its associated canvas, this int 
	 * variable is used to indicate the position in the {@link #mainSamplesRenderers}
	 * array where the next sample should be painted.
	 */
	private int rendererIndex;
	
	/**
	 * The model that the user is working on. The {@link ModelParser} class is
	 * used to populate this object from XML files both from the server and
	 * from local file system.
	 * 
	 * @see ModelParser
	 */
	private static Model model;
	
	/**
	 * The {@link SymbolButton} object related to the symbol that is currently highlighted.
	 * Only one symbol can be highlighted at a time.
	 */
	private SymbolButton currentButton;
	
	/** 
	 * The symbol label to {@link SymbolButton} map. This is populated when the 
	 * symbol buttons are created. You can find the corresponding button for any 
	 * symbol using this map.
	 */
	private HashMap<String, SymbolButton> symbolButtonsMap;
	
	/**
	 * The color with which the button of the item currently under focus is highlighted.
	 */
	private Color FOCUS_COLOR;
	
	/**
	 * The default {@link Brush} to be applied to the strokes drawn onto the canvases 
	 * prior to rendering.
	 */
	public static Brush DEFAULT_BRUSH = new Brush();

	/**
	 * Progress bar indicating the progress of the current profile.
	 */
	private JProgressBar progressBar;
	
	private AbstractAction stylesAction;
	private JRadioButton fingerRadioButton;
	private JRadioButton mouseRadioButton;
	private JRadioButton penRadioButton;
	private ButtonGroup inputTypeButtonGroup;
	private JScrollPane jScrollPane1;
	private AbstractAction recognizeAction;
	private JLabel recognizeMsgLabel;
	private JList topList;
	private JLabel topLabel;
	private JLabel authenticationStatusLabel;
	private JButton logInButton;
	private AbstractAction reloadAction;
	private JLabel submitMsgLabel;
	private AbstractAction submitAction;
	private JButton submitButton;
	private JPanel submitPanel;
	private JTabbedPane actionsTabbedPane;
	private JButton recButton;
	private AbstractAction clearButtonAction;
	private AbstractAction saveButtonAction;
	private AbstractAction saveVariantButtonAction;
	private AbstractAction delVariantButtonAction;
	private TracesRenderer tracesRenderer;
	private AbstractAction prevButtonAction;
	private AbstractAction nextButtonAction;
	private AbstractAction animateButtonAction;
	private AbstractAction NextMainSampleAction;
	private AbstractAction PrevMainSampleAction;
	private JButton prevButton;
	private JButton nextButton;
	private LayeredCanvas captureCanvas;
	private LayeredCanvas newVariantCanvas;
	private JPanel inputPanel;
	private JPanel recognizePanel;
	private JButton clearButton;
	private JButton saveButton;
	private JButton saveVariantButton;
	private JButton delVariantButton;
	private JPanel bottomPanel;
	private JTabbedPane modelTabbedPanel;
	private JTabbedPane variantsTabbedPanel;
	private static JSplitPane mainSplitPanel;
	private JLabel progressLabel;
	private JButton reloadButton;
	private JButton nextMainSamplesButton;
	private JButton prevMainSamplesButton;
	private JPanel ProvidedSamplesPanel;
	private JLabel providedSamplesLabel;
	private JPanel mainSamplesPanel;
	private Boolean animateVariants;
	/**
	 * The current page number of the main samples panel, starting from 1. 
	 * Each page shows <code>DEFAULT_RENDERERS_SIZE</code> samples.
	 */
	private int mainSamplesPage;
	private static JFrame frame;
	private static JFileChooser fc;
	private static FormsApplet inst;
	private static JMenuBar menuBar;
	private static boolean modelSaved = true;
	
	private boolean modelOpened;
	/**
	 * The file being worked on. This is useful when saving the file after someone makes some modifications.
	 */
	private static File curFile;
	
	private JMenuBar menubar;
	private JMenuItem file_new;
	private JMenuItem file_open;
	private JMenuItem file_save;
	private JMenuItem file_save_raw;
	private JMenuItem file_save_raw_as;
	private JMenuItem file_save_as;
	private JMenuItem file_exit;
	private JMenuItem server_login;
	private JMenuItem server_logout;
	private JMenuItem server_up;
	private JMenuItem server_reload;
	private JMenuItem help_content;
	private JMenuItem help_about;
	private JMenuItem file_close;
	private TracesRenderer currentRenderer;
	
	/**
	 * Data exported from a running InkChat; its background is shown on the 
	 * capture canvas.
	 */
	private static ExportedInkChatData exportedInkChatData;
    
    static {
    	// Setting up the default brush for the canvases.
    	DEFAULT_BRUSH.setColor(Color.BLACK);
		DEFAULT_BRUSH.setWidth(2.0F);
		DEFAULT_BRUSH.setShape("round");
    }
	
	/**
	 * Starts the UI of the applet in its own frame. 
	 * @param args Not used.
	 */
	public static void main(String[] args) {
		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	if(InkChatDriver.isRunning())
	        		exportedInkChatData = InkChatDriver.getRunningInstance().exportData();
		        
		        frame = new JFrame();
		        inst = new FormsApplet();
		        frame.setPreferredSize(new Dimension(800, 700));
		        frame.setResizable(true);
		        inst.start();
		        frame.getContentPane().add(inst);
		        frame.getContentPane().setPreferredSize(inst.getSize());
		        frame.pack();
		        frame.setJMenuBar(menuBar);
		        frame.setVisible(true);
                frame.addWindowListener(new WindowAdapter() {
                    	public void windowClosing(WindowEvent e) {
                    		closeFrame();
                    }
                });
            }
		});
	}

	/**
	 * When exiting if the model has unsaved changes, asks the user 
	 * and saves changes before exiting. After that exits the applet.
	 */
	private static void closeFrame() {
		if(closeProfile()==1){
			inst.stop();
			if(!InkChatDriver.isRunning()){
				System.exit(0);
			}
		}
	}

	/**
	 * Initializes fields. If it fails parsing the model file then displays a 
	 * message and does not initialize the rest of the applet.
	 */
	public FormsApplet() {
		try {
			UIManager
					.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		rendererIndex = 0;
		symbolButtonsMap = new HashMap<String, SymbolButton>();
		FOCUS_COLOR = new Color(255, 243, 209);
		animateVariants = false;
		mainSamplesPage = 1;
		modelOpened = true;
		
		menubar = new JMenuBar();
		
		try {
			InputStream xmlStream = FormsApplet.class
					.getResource("master.xml").openStream();
			InputStream inkmlStream = FormsApplet.class
			.getResource("master.inkml.xml").openStream();
			model = new ModelParser().parse(xmlStream, inkmlStream);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		if (model != null && model.catalogsSize() != 0) {
			initGUI();
			layoutModel();
			focusSymbol(0, 0);
			captureCanvas.addLayeredCanvasListener(new CanvasAdapter() {
				@Override
				public void traceCaptured(Trace trace) {
					captureCanvas.dispatch(trace);
					captureCanvas.requestFocus();
					Sample sample = new Sample();
					sample.setTraceList(captureCanvas.getTraceList());
			
					if(rendererIndex==-1){
						updateMainSamplesRenderers();
						mainSamplesRenderers[rendererIndex].setSample(sample);
						captureCanvas.setTraceList(sample);
					} else { 
						mainSamplesRenderers[rendererIndex].setSample(sample);
					}
					
					mainSamplesRenderers[rendererIndex].setDoAnimation(true);
					
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
					
					mainSamplesPanel.repaint();
				}
			});
			
			lgd.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					updateAuthentication();
					if(authenticated && LogInDialog.getAction()==1){
						getSubmitAction().actionPerformed(null);
					}else if(authenticated && LogInDialog.getAction()==2){
						getReloadAction().actionPerformed(null);
					}
					LogInDialog.setNoAction();
				}
				
				@Override
				public void windowClosing(WindowEvent e) {
					updateAuthentication();
					if(authenticated && LogInDialog.getAction()==1){
						getSubmitAction().actionPerformed(null);
					}else if(authenticated && LogInDialog.getAction()==2){
						getReloadAction().actionPerformed(null);
					}
					LogInDialog.setNoAction();
				}
			});
		} else {
			add(new JLabel(
					"XML model DB file couldn't be found, or couldn't be parsed"));
		}
	}

	/**
	 * Invoked when the user tries to log in and it updates the
	 * program's state depending upon whether it is successful or not.
	 */
	private void updateAuthentication() {
		authenticated = LogInDialog.isAuthenticated();
		if (authenticated) {
			username = LogInDialog.getUsername();
			password = LogInDialog.getPassword();

			authenticationStatusLabel.setText("Logged in as " + username + ".");
			switchMenuState(modelOpened, authenticated);
		}
	}
	
	/**
	 * @return The user name of the current user logged in.
	 */
	public static String getUsername(){
		return username;
	}
	
	public static String getPassword(){
		return password;
	}

	/**
	 * @return The user name and password of the current user as the value of an
	 * HTTP Basic <code>Authorization</code> header, which keeps them out of the
	 * addresses asked from the server.
	 */
	private static String getAuthorization() throws UnsupportedEncodingException {
		return "Basic " + Base64.getEncoder().encodeToString((getUsername() + ":" + getPassword()).getBytes("UTF-8"));
	}

	
	/**
	 * Overrides the applet's <code>start()</code> and starts all the renderers' 
	 * animation threads.
	 * 
	 * @see JApplet#start()
	 */
	@Override
	public void start() {
		super.start();
		tracesRenderer.startThread();
		for (int i = 0; i < DEFAULT_RENDERERS_SIZE; i++) {
			mainSamplesRenderers[i].startThread();
		}
	}

	/**
	 * Overrides the applet's <code>stop()</code> and stops all the renderers 
	 * animation threads.
	 * 
	 * @see JApplet#stop()
	 */
	@Override
	public void stop() {
		tracesRenderer.stopThread();
		for (int i = 0; i < DEFAULT_RENDERERS_SIZE; i++) {
			mainSamplesRenderers[i].stopThread();
		}
	}

	/**
	 * Initializes the gui components by placing menus, labels, buttons, etc.
	 */
	private void initGUI() {
		try {
			GroupLayout layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(layout);
			{
				menuBar = getMenuBar();
			}
			{
				// create all tracerenderers
				mainSamplesRenderers = new TracesRenderer[DEFAULT_RENDERERS_SIZE];
				for (int i = 0; i < DEFAULT_RENDERERS_SIZE; i++) {
					mainSamplesRenderers[i] = new TracesRenderer(
							DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);
				}

				captureCanvas = new LayeredCanvas(DEFAULT_CANVAS_WIDTH,
						DEFAULT_CANVAS_HEIGHT);
				captureCanvas.setDrawingBrush(DEFAULT_BRUSH);
				
				if(InkChatDriver.isRunning()) {
					captureCanvas.setLayer(exportedInkChatData.getBackground(),
							ExportedInkChatData.getImageCanvasLayer());
					captureCanvas.repaint();
				}
			}
			{
				mainSplitPanel = new JSplitPane();
				mainSplitPanel.setName("YYY");
				mainSplitPanel.setDividerLocation(220);
				mainSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
				mainSplitPanel.setSize(800, 650);
				mainSplitPanel.setEnabled(false);
				modelTabbedPanel = new JTabbedPane();
				mainSplitPanel.add(modelTabbedPanel, JSplitPane.TOP);
				modelTabbedPanel.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent e) {
						int index = ((JTabbedPane) e.getSource())
								.getSelectedIndex();
						if (index >= 0
								&& index < (modelTabbedPanel.getTabCount() - 1)) {
							focusSymbol(index, 0);
						}

					}
				});
			}
			{
				bottomPanel = new JPanel();
				bottomPanel.setLayout(null);
				mainSplitPanel.add(bottomPanel, JSplitPane.BOTTOM);
				bottomPanel.setPreferredSize(new java.awt.Dimension(800, 615));
				{
					inputPanel = new JPanel();
					inputPanel.setLayout(null);
					bottomPanel.add(inputPanel);
				}
				{
					bottomPanel.add(getActionsTabbedPane());
				}
				{
					bottomPanel.add(getVariantsTabbedPanel());
				}
				{
					inputPanel.setBounds(329, 12, 458, 269);
					{
						inputPanel.setBorder(BorderFactory
								.createTitledBorder(null, "Write here ...",
										TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					}

					LayeredCanvas inputCanvas = captureCanvas;
					inputPanel.add(inputCanvas);
					inputCanvas.setLocation(12, 24);
					inputCanvas.setBounds(12, 22, DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);
					inputCanvas.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if(e.getKeyCode()==KeyEvent.VK_ENTER){
								getSaveButtonAction().actionPerformed(null);
							}
							else if(e.getKeyCode() == KeyEvent.VK_R && 
								    e.isControlDown()) {
								getRecognizeAction().actionPerformed(null);
							}
							else if(e.getKeyCode() == KeyEvent.VK_C &&
								    e.isControlDown()) {
								clearCanvas();
							}
							if(e.getKeyCode()==KeyEvent.VK_DELETE){
								getClearButtonAction().actionPerformed(null);
							}
						}
					});
					{
						nextButton = new JButton();
						inputPanel.add(nextButton);
						nextButton.setText(">>");
						nextButton.setFont(new java.awt.Font("Dialog", 0, 16));
						nextButton.setAction(getNextButtonAction());
						nextButton.setBounds(178, 228, 37, 34);
						nextButton.setToolTipText("Move to next symbol");
						nextButton.setSize(34, 34);
					}
					{
						prevButton = new JButton();
						inputPanel.add(prevButton);
					}
					{
						clearButton = new JButton();
						inputPanel.add(clearButton);
						inputPanel.add(getProvidedSamplesPanel());
						clearButton.setLayout(new FlowLayout());
						clearButton.setBounds(54, 228, 34, 34);
						clearButton.setAction(getClearButtonAction());
						clearButton.setToolTipText("Clear canvas/Delete sample (Del)");
					}
					{
						prevButton.setText("<<");
						prevButton.setFont(new java.awt.Font("Dialog", 0, 14));
						prevButton.setAction(getPrevButtonAction());
						prevButton.setBounds(12, 228, 36, 35);
						prevButton.setToolTipText("Move to previous symbol (Shift+Enter)");
						prevButton.setSize(34, 34);
					}
					{
						saveButton = new JButton();
						inputPanel.add(saveButton);
					}
					{
						inputMany = new JButton();
						inputPanel.add(inputMany);
						inputMany.setBounds(95, 228, 32, 34);
						inputMany.setAction(getStylesAction());
						inputMany.setToolTipText("Input many samples");
					}
					{
						saveButton.setBounds(135, 228, 34, 34);
						saveButton.setAction(getSaveButtonAction());
						saveButton.setToolTipText("Save and move to the next sample (Enter)");
					}
				}
			}
			{
				layout.setVerticalGroup(layout.createSequentialGroup().addComponent(
					mainSplitPanel, GroupLayout.PREFERRED_SIZE, 650,
					GroupLayout.PREFERRED_SIZE));
			}
			{
				layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(
						mainSplitPanel, 0,
						800, Short.MAX_VALUE));
			}
			
			fc = new JFileChooser();
			switchMenuState(modelOpened, authenticated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by the Save and Save As menu options to save the current model
	 * to an ink file.
	 * @param saveas Whether to ask a file name.
	 */
	private static void saveProfileToFile(boolean saveas) {
		if (curFile == null || saveas) {
			boolean ask = true;
			while (ask) {
				ask = false;
				if (fc.showSaveDialog(mainSplitPanel)==JFileChooser.APPROVE_OPTION) {
					curFile = fc.getSelectedFile();
					if (curFile.exists()) {
						int result = JOptionPane.showConfirmDialog(
								mainSplitPanel, "Replace existing file?");
						if (result == JOptionPane.CANCEL_OPTION) {
							curFile = null;
							return;
						} else if (result == JOptionPane.NO_OPTION)
							ask = true;
					}
				} else
					return;
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(curFile);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
			try {
				model.toXML(out);
			} finally {
				out.close();
			}
			modelSaved = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(mainSplitPanel, "The profile could not be saved: " + e1.getMessage());
		} catch (IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(mainSplitPanel, "The profile could not be saved: " + e1.getMessage());
		}
	}

	/**
	 * Used by the Save raw and Save raw as menu options to save the current model
	 * to an InkML file.
	 * @param saveas Whether to ask a file name.
	 */
	private static void saveRawProfileToFile(boolean saveas) {
		if (curFile == null || saveas) {
			boolean ask = true;
			while (ask) {
				ask = false;
				if (fc.showSaveDialog(mainSplitPanel)==JFileChooser.APPROVE_OPTION) {
					curFile = fc.getSelectedFile();
					if (curFile.exists()) {
						int result = JOptionPane.showConfirmDialog(
								mainSplitPanel, "Replace existing file?");
						if (result == JOptionPane.CANCEL_OPTION) {
							curFile = null;
							return;
						} else if (result == JOptionPane.NO_OPTION)
							ask = true;
					}
				} else
					return;
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(curFile);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
			try {
				model.toXMLRaw(out);
			} finally {
				out.close();
			}
			modelSaved = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Asks user to save the model and closes the profile. If the model hasn't been
	 * changed since it was last saved, it does not ask and simply closes the
	 * currently opened profile.
	 * 
	 * @return 0 if the user cancelled or the profile could not be saved, 1 otherwise
	 */
	private static int closeProfile() {
		if (!modelSaved) {
			int n = JOptionPane.showConfirmDialog(mainSplitPanel,
					"Do you want to save the profile?");
			if (n == JOptionPane.YES_OPTION) {
				saveProfileToFile(false);
				if (!modelSaved)
					return 0;
			} else if (n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) {
				return 0;
			}
		}
		curFile = null;
		return 1;
	}

	/**
	 * Switches the state of the menu items depending on whether a model is
	 * currently opened and whether the user is authenticated.
	 * <ul>
	 * <li><i>New</i> and <i>Open</i> are only enabled if no model is opened.</li>
	 * <li><i>Save</i>, <i>Save as</i> and <i>Close</i> are only enabled while 
	 * a model is opened.</li>
	 * <li><i>Submit</i> is only enabled if a model is opened and the user is 
	 * authenticated, <i>Reload</i> only if no model is opened and the user is 
	 * authenticated.</li>
	 * <li><i>Log in</i> is only enabled if there is no authenticated user; 
	 * <i>Log out</i> is disabled in that case.</li>
	 * </ul>
	 * The main panel is only visible while a model is opened.
	 *
	 * @param opened		Whether the model is opened or not.
	 * @param authenticated	Whether the user is authenticated with the server or not.
	 */
	private void switchMenuState(boolean opened, boolean authenticated){
		if(opened){
			file_new.setEnabled(false);
			file_open.setEnabled(false);
			server_reload.setEnabled(false);
			file_save.setEnabled(true);
			file_save_as.setEnabled(true);
			file_close.setEnabled(true);
			
			if(authenticated)
				server_up.setEnabled(true);
			else
				server_up.setEnabled(false);
			mainSplitPanel.setVisible(true);
		} else {
			file_new.setEnabled(true);
			file_open.setEnabled(true);
			
			if(authenticated)
				server_reload.setEnabled(true);
			else
				server_reload.setEnabled(false);
			
			file_save.setEnabled(false);
			file_save_as.setEnabled(false);
			file_close.setEnabled(false);
			server_up.setEnabled(false);
			mainSplitPanel.setVisible(false);
		}
		
		if(authenticated){
			server_logout.setEnabled(true);
			server_login.setEnabled(false);
		}else {
			server_logout.setEnabled(false);
			server_login.setEnabled(true);
		}
	}
	
	/**
	 * Asks the user whether to save the current model if necessary and then 
	 * removes all samples and catalogs from the model so that user does not 
	 * see anything in the main panel.
	 */
	private void closeModel(){
		if (closeProfile()==0) {
			return;
		}
		for(int i=model.catalogsSize()-1; i>=0; i--){
			model.removeCatalog(i);
		}
		clearCanvas();
		clearMainSamplesRenderers();
		modelSaved = true;
		modelOpened= false;
		bottomPanel.revalidate();
		bottomPanel.repaint();
		layoutModel();
		variantsTabbedPanel.removeAll();
		switchMenuState(modelOpened, authenticated);
	}
	
	/**
	 * Tells modelParser to parse the file and if it successfully parses
	 * the file then layes out the model in the applet.
	 */
	private void openModel(File file, Model model) throws ParserConfigurationException, SAXException, IOException{
		ModelParser.XMLToModel(file, model);
		bottomPanel.revalidate();
		bottomPanel.repaint();
		layoutModel();
		layoutVariants();
		if (model.catalogsSize() != 0)
			focusSymbol(0, 0);
		modelOpened = true;
		switchMenuState(modelOpened, authenticated);
	}


	/**
    * Builds the menu bar of the applet.
    * 
    * @return <code>JMenuBar</code> associated with the applet
    */

	private JMenuBar getMenuBar() {
		// menu items file
		{
			// File menu
			{
				JMenu file = new JMenu("File");
				file.getPopupMenu().setLightWeightPopupEnabled(false);
				{
					file_new = new JMenuItem("New");
					file_new.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_N, ActionEvent.CTRL_MASK));
					file_new.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							if(newCatalog()==0){
								return;
							} else {
								createSymbol(true);
								if(model.getCatalog(0).symbolsSize()>0){
									focusSymbol(0, 0);
									modelOpened = true;
									switchMenuState(modelOpened, authenticated);
								} else {
									model.removeCatalog(0);
									layoutModel();
									modelSaved = true;
								}
							}
						}
					});
					file.add(file_new);
				}
				{
					file_open = new JMenuItem("Open");
					file_open.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_O, ActionEvent.CTRL_MASK));
					file_open.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							if(fc.showOpenDialog(mainSplitPanel)==JFileChooser.APPROVE_OPTION){
						        File file = fc.getSelectedFile();

						        try {
									openModel(file, model);
								} catch (Exception e) {
									JOptionPane.showMessageDialog(mainSplitPanel, "There was an error openning profile. The file can be damaged.\n" +
										"If the error persists, please report to admin@forms-server.example.");
									modelOpened = false;
									switchMenuState(modelOpened, authenticated);
								}
							}
						}
					});
					file.add(file_open);
				}
				{
					file_save = new JMenuItem("Save");
					file_save.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_S, ActionEvent.CTRL_MASK));
					file_save.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							saveProfileToFile(false);
						}
					});
					file.add(file_save);
				}
				{
					file_save_as = new JMenuItem("Save as");
					file_save_as.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							saveProfileToFile(true);
						}
					});
					file.add(file_save_as);
				}
				{
					file_save_raw = new JMenuItem("Save raw");
					file_save_raw.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_S, ActionEvent.CTRL_MASK));
					file_save_raw.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							saveRawProfileToFile(false);
						}
					});
					file.add(file_save_raw);
				}
				{
					file_save_raw_as = new JMenuItem("Save raw as");
					file_save_raw_as.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_S, ActionEvent.CTRL_MASK));
					file_save_raw_as.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							saveRawProfileToFile(true);
						}
					});
					file.add(file_save_raw_as);
				}
				{
					file_close = new JMenuItem("Close");
					file_close.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							closeModel();
						}
					});
					file.add(file_close);
				}
				{
					file_exit = new JMenuItem("Exit");
					file_exit.setAccelerator(KeyStroke.getKeyStroke(
					        KeyEvent.VK_F4, ActionEvent.ALT_MASK));
					file_exit.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							closeFrame();
						}
					});
					file.add(file_exit);
				}

				menubar.add(file);
			}
			// Server menu
			{
				JMenu server = new JMenu("Server");
				server.getPopupMenu().setLightWeightPopupEnabled(false);
				{
					server_login = new JMenuItem("Log in");
					server_login.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							logInButtonActionPerformed(evt);
						}
					});
					server.add(server_login);
				}
				{
					server_up = new JMenuItem("Submit");
					server_up.setAction(getSubmitAction());
					server.add(server_up);
				}
				{
					server_reload = new JMenuItem("Reload");
					server_reload.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent evt){
							modelOpened = true;
							new ReloadWorker().execute();
							switchMenuState(modelOpened, authenticated);
						}
					});
					server.add(server_reload);
				}
				{
					server_logout = new JMenuItem("Log out");
					server_logout.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt){
							logOutButtonActionPerformed(evt);
						}
					});
					server.add(server_logout);
				}
				menubar.add(server);
			}
			// Help menu
			{
				JMenu help = new JMenu("Help");
				help.getPopupMenu().setLightWeightPopupEnabled(false);
				{
					help_content = new JMenuItem("View help");
					help_content.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							BareBonesBrowserLaunch.openURL("help.htm");
						}
					});
					help.add(help_content);
				}
				{
					help_about = new JMenuItem("About");
					help_about.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							AboutDialog ad = new AboutDialog(null);
							ad.setLocationRelativeTo(mainSplitPanel);
							ad.setVisible(true);
						}
					});
					help.add(help_about);
				}
				menubar.add(help);
			}
		}
		return menubar;
	}

	private void clearMainSamplesRenderers() {
		for (int i = 0; i < DEFAULT_RENDERERS_SIZE; i++) {
			mainSamplesRenderers[i].clear();
		}
	}

	private int newCatalog() {
		modelTabbedPanel.setSelectedIndex(modelTabbedPanel.getTabCount() - 1);
		variantsTabbedPanel.removeAll();
		String name = JOptionPane.showInputDialog(modelTabbedPanel,
				"Name of the new catalog is:");
		boolean ask = true;
		while (ask) {
			ask = false;
			if (name == null){
				modelTabbedPanel.setSelectedIndex(0);
				return 0;
			}

			if (name.trim().equals("")) {
				JOptionPane.showMessageDialog(modelTabbedPanel,
						"Empty name is not allowed.");
				ask = true;
			} else if (model.getCatalogIndex(name)>-1) {
				JOptionPane
						.showMessageDialog(
								modelTabbedPanel,
								"A catalog with such name already exists.\nChoose another name.");
				ask = true;
			}
			if(ask)
				name = JOptionPane.showInputDialog(modelTabbedPanel,
					"Name of the new catalog is:");
		}
		Catalog catalog = new Catalog();
		catalog.setName(name);
		catalog.setUserDefined(true);
		model.addCatalog(catalog);
		modelTabbedPanel.removeAll();
		layoutModel();
		modelTabbedPanel.setSelectedIndex(model.getCatalogs().size() - 1);
		modelSaved = false;
		return 1;
	}

	/**
	 * Iterates over all the catalogs and layouts them on the UI.
	 */
	private void layoutModel() {
		modelTabbedPanel.removeAll();
		final class currentCatalog{
			String catName;
		}
		final currentCatalog cat = new currentCatalog();
		progressBar.setMaximum(model.totalSymbolsCount());
		JPopupMenu popupCateg = new JPopupMenu();
		JPopupMenu popupCategSys = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Rename catalog");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				String name = JOptionPane.showInputDialog(modelTabbedPanel,
						"New name of the catalog \""+cat.catName+ "\" is:");
				if (name == null){
					return;
				}else if(name.trim().equals("")){
					JOptionPane.showMessageDialog(modelTabbedPanel,
					"Empty name is not allowed.");
					return;
				}else if (model.getCatalogIndex(name)>-1) {
					JOptionPane
							.showMessageDialog(
									modelTabbedPanel,
									"A catalog with such name already exists.\nChoose another name.");
					return;
				}
				
				int catIndex = model.getCatalogIndex(cat.catName);
				model.getCatalog(catIndex).setName(name);
				layoutModel();
			}
		});
		popupCateg.add(menuItem);
		menuItem = new JMenuItem("Delete catalog");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
					modelTabbedPanel,"Delete catalog " + cat.catName+ "?",
						"Are you sure?",JOptionPane.YES_NO_OPTION)){
					int catIndex = model.getCatalogIndex(cat.catName);
					model.removeCatalog(catIndex);
					layoutModel();
				}
			}
		});
		popupCateg.add(menuItem);
		menuItem = new JMenuItem("New catalog");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				newCatalog();
			}
		});
		popupCateg.add(menuItem);

		menuItem = new JMenuItem("New catalog");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				newCatalog();
			}
		});
		popupCategSys.add(menuItem);
		
		// here for each catalog add a new JMenuItem to submenu
		JMenu merge = new JMenu("Merge with");
		for (int i = 0; i < model.getCatalogs().size(); i++) {
			final String catName = model.getCatalog(i).getName();
			menuItem = new JMenuItem(catName);
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if(cat.catName.equals(catName)){
						JOptionPane.showMessageDialog(
								modelTabbedPanel,
								"Merging a catalog to itself is not allowed.");
						return;
					}
					
					if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
							modelTabbedPanel,"Merge catalog " + cat.catName+ 
							" with catalog "+ catName + "?\nThis operation " +
							"will move all samples from catalog "+ cat.catName +
							" to catalog " + catName + " and delete catalog "+cat.catName+".",
								"Are you sure?",JOptionPane.YES_NO_OPTION)){
						int fromIndex = model.getCatalogIndex(cat.catName);
						int toIndex = model.getCatalogIndex(catName);
						
						for(Symbol symb: model.getCatalog(fromIndex).getSymbols()){
							model.getCatalog(toIndex).addSymbol(symb);
						}
						
						model.removeCatalog(fromIndex);
						layoutModel();
					}
				}
			});
			merge.add(menuItem);
		}
		popupCateg.add(merge);
		for (int i = 0; i < model.catalogsSize(); i++) {
			final Catalog catalog = model.getCatalogs().get(i);
			if (catalog.getSymbols().size() <= NUMBER_OF_BUTTONS_ON_PANEL) {
				modelTabbedPanel.addTab(null, createCatalogPanel(catalog, i));
			} else {
				modelTabbedPanel.addTab(null, getButtonsScrollPanel(catalog,
						i));
			}
			
			JLabel categlabel = new JLabel(catalog.getName());
			class PopupCategListener extends MouseAdapter {
				public void mousePressed(MouseEvent e) {
					maybeShowPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					maybeShowPopup(e);
				}

				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						cat.catName = ((JLabel)e.getComponent()).getText().trim();
						if(model.getCatalog(model.getCatalogIndex(cat.catName)).isUserDefined()){
							popupCateg.show(e.getComponent(), e.getX(), e.getY());
						}else{
							popupCategSys.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}

			categlabel.addMouseListener(new PopupCategListener());

			categlabel.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
					String catName = ((JLabel)e.getComponent()).getText().trim();
					modelTabbedPanel.setSelectedIndex(model.getCatalogIndex(catName));
				}
			});
			modelTabbedPanel.setTabComponentAt(i, categlabel);
		}
		
		final JPanel newCatalogPanel = new JPanel();
		JLabel label = new JLabel("...");
		label.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e){
				if(modelTabbedPanel.getSelectedIndex()!=model.catalogsSize())
					newCatalog();
			}
		});

		modelTabbedPanel.addTab(null, newCatalogPanel);
		modelTabbedPanel.setTabComponentAt(model.catalogsSize(), label);
	}

	/**
	 * Removes all the old variant tabs and makes sure the current symbol 
	 * has all its variants laid out on the UI.
	 */
	private void layoutVariants() {
		variantsTabbedPanel.removeAll();
		if (currentButton.getSymbol().variantsCount() > 1) {
			variantsTabbedPanel.addTab("Select style", getVariantsVerticalScrollPanel());
		}
		
		for (int i = 0; i < currentButton.getSymbol().variantsCount(); i++) {
			variantsTabbedPanel.addTab(currentButton.getSymbol().getVariant(i)
					.getName(), getVariantPanel(currentButton.getSymbol()
					.getVariant(i)));
		}
		variantsTabbedPanel.addTab("...", getVariantPanel(null));
		JPopupMenu samplePopup = new JPopupMenu();
		final class Renderer{
			int sampleID;
			String varName;
		}
		final Renderer sampleRend = new Renderer();
		JMenuItem dlSample = new JMenuItem("Delete Sample");
		dlSample.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				currentButton.getSymbol().getVariant(sampleRend.varName).
					removeSample(sampleRend.sampleID);
				repaintMainSamplesRenderers();
			}
		});
		samplePopup.add(dlSample);
		if((currentButton!=null) && currentButton.getSymbol().variantsCount()>1){
			JMenu moveTo = new JMenu("Move to Style");
			for(int i=0; i<currentButton.getSymbol().variantsCount(); i++){
				final String varName = currentButton.getSymbol().getVariant(i).getName();
				JMenuItem menuItem = new JMenuItem(varName);
				menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ev){
						if(sampleRend.varName.equals(varName)){
							JOptionPane.showMessageDialog(FormsApplet.this,
									"This sample already belongs to style \"" + varName + "\".");
						}else{
							currentButton.getSymbol().getVariant(varName).
								addSample(currentButton.getSymbol().getVariant(sampleRend.varName).
										getSample(sampleRend.sampleID));
							currentButton.getSymbol().getVariant(sampleRend.varName).
								removeSample(sampleRend.sampleID);
							repaintMainSamplesRenderers();
						}
					}
				});
				moveTo.add(menuItem);
			}
			samplePopup.add(moveTo);
		}

		class samplePopupListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					if(((TracesRenderer)e.getComponent()).getSample().size()>0){
						String name = ((TracesRenderer)e.getComponent()).getName();
						if(name==null){
							JOptionPane.showMessageDialog(FormsApplet.this,
							"Please, save the sample (click the save button) before trying to show its context menu.");
							return;
						}
						sampleRend.sampleID = Integer.parseInt(name.substring(0, name.indexOf('-')));
						sampleRend.varName = name.substring(name.indexOf('-')+1);
						
						if(currentButton.getSymbol().getVariant(sampleRend.varName).
								getSample(sampleRend.sampleID).isUserDefined()){
							samplePopup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
		}
		for (int i = 0; i < DEFAULT_RENDERERS_SIZE; i++) {
			for (MouseListener l : mainSamplesRenderers[i].getMouseListeners())
				if (l instanceof samplePopupListener)
					mainSamplesRenderers[i].removeMouseListener(l);
			mainSamplesRenderers[i].addMouseListener(new samplePopupListener());
		}
	}


	/**
	 * Renders and layouts the catalog ands adds symbols to it.
	 * 
	 * @param catalog
	 *            the catalog to lay out
	 * @param catalogIndex
	 *            the index of the catalog
	 * @return the panel holding the symbol buttons of the catalog
	 */
	private JComponent createCatalogPanel(final Catalog catalog,
			final int catalogIndex) {
		JPanel newCatalogPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if(catalog.isUserDefined()) newCatalogPanel.setBackground(Color.green);
		final class CurButton{
			String character;
		}
		final CurButton curButton = new CurButton();
		//Create the popup menu.
		JPopupMenu popup = new JPopupMenu();
		JPopupMenu popupSys = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Rename Symbol");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				String character = getNewSymbolName(catalog, false, true);
				
				if (character != null && character.trim().length()>0) {
					int index = modelTabbedPanel.getSelectedIndex();
					model.getSymbolByChar(curButton.character).setChar(character);
					layoutModel();
					focusSymbol(index, 0);
				}
				
			}
		});
		popup.add(menuItem);
		menuItem = new JMenuItem("Delete Symbol");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
						modelTabbedPanel,"Delete symbol \"" + curButton.character+ "\"?",
							"Are you sure?",JOptionPane.YES_NO_OPTION)){
						
					catalog.removeSymbol(curButton.character); 
					layoutModel(); 
					modelTabbedPanel.setSelectedIndex(catalogIndex);
					focusSymbol(catalogIndex, 0);
				}
			}
		});
		popup.add(menuItem);
		menuItem = new JMenuItem("New Symbol");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				int oldSize = catalog.getSymbols().size();
				createSymbol(false);
				if(oldSize==catalog.getSymbols().size()){
					focusSymbol(catalogIndex, 0);
				}else{
					focusSymbol(catalogIndex, catalog.getSymbols().size()-1);
				}
			}
		});
		popup.add(menuItem);

		menuItem = new JMenuItem("New Symbol");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				int oldSize = catalog.getSymbols().size();
				createSymbol(false);
				if(oldSize==catalog.getSymbols().size()){
					focusSymbol(catalogIndex, 0);
				}else{
					focusSymbol(catalogIndex, catalog.getSymbols().size()-1);
				}
			}
		});
		popupSys.add(menuItem);

		// here for each symbol of the catalog add a new JMenuItem to submenu
		JMenu merge = new JMenu("Merge with");
		for (int i = 0; i < catalog.getSymbols().size(); i++) {
				final String targetChar = catalog.getSymbol(i).getChar();
				menuItem = new JMenuItem(targetChar);
				menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						if(curButton.character.equals(targetChar)){
							JOptionPane.showMessageDialog(
									modelTabbedPanel,
									"Merging a symbol to itself is not allowed.");
							return;
						}
						
						if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
								modelTabbedPanel,"Merge symbol \"" + curButton.character+ 
								"\" with symbol \""+ targetChar + "\"?\nThis operation " +
								"will move all variants and samples from symbol \""+ curButton.character +
								"\" to symbol \"" + targetChar + "\" and delete symbol \""+curButton.character+"\".",
									"Are you sure?",JOptionPane.YES_NO_OPTION)){
							
							int fromVarCount = model.getSymbolByChar(curButton.character).variantsCount();
							int toVarCount = model.getSymbolByChar(targetChar).variantsCount();
							
							if(toVarCount+fromVarCount>MAX_VARIANTS_IN_SYMBOL){
								JOptionPane.showMessageDialog(modelTabbedPanel, "If you merge these symbols, " +
								"the number of styles in the symbol \"" + targetChar + "\" will exceed " +
								"the limit of "+MAX_VARIANTS_IN_SYMBOL+" allocated for each symbol.\n" +
								"To perform merging, please delete unused styles from either of the symbols " +
								"or move styles to a separate symbol.");
								return;
							}
							
							Symbol fromSymbol = model.getSymbolByChar(curButton.character);
							int numOfVariants = fromSymbol.variantsCount();
							for(int i=0; i<numOfVariants; i++){
								Variant var = fromSymbol.getVariant(i);
								var.setName(curButton.character+"-"+var.getName());
								model.getSymbolByChar(targetChar).addVariant(var);
							}
							catalog.removeSymbol(curButton.character);

							layoutModel(); 
							modelTabbedPanel.setSelectedIndex(catalogIndex);
							focusSymbol(catalogIndex, model.getCatalog(catalogIndex)
									.getSymbolIndex(targetChar));
						}
					}
				});
				merge.add(menuItem);
		}
		popup.add(merge);
		
		//Create the popup menu item for moving symbol to a different catalog
		JMenu move = new JMenu("Move to catalog");
		for(final Catalog targetCatalog : model.getCatalogs()){
			final String catName = targetCatalog.getName();
			menuItem = new JMenuItem(catName);
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if(model.getCatalogBySymbolChar(curButton.character).
							getName().equals(catName)){
						JOptionPane.showMessageDialog(
								modelTabbedPanel,
								"This symbol is already in the catalog " + catName + ".");
						return;
					}
					
					if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
					modelTabbedPanel,"Move symbol \"" + curButton.character+ 
					"\" to the catalog \""+ catName + "\"?" , "Are you sure?",
							JOptionPane.YES_NO_OPTION)){
						Catalog fromCat = model.getCatalogBySymbolChar(curButton.character);
						int toCat = model.getCatalogIndex(catName);
						model.getCatalog(toCat).addSymbol(model.getSymbolByChar(curButton.character));
						fromCat.removeSymbol(curButton.character);
						layoutModel();
					}
				}
			});
			move.add(menuItem);
		}
		popup.add(move);

		for (int i = 0; i < catalog.symbolsSize(); i++) {
			Symbol symbol = catalog.getSymbols().get(i);
			JComponent symbolButton = createSymbolComponent(symbol, catalogIndex, i);

			class PopupListener extends MouseAdapter {
				public void mousePressed(MouseEvent e) {
					maybeShowPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					maybeShowPopup(e);
				}

				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						curButton.character = ((SymbolButton)e.getComponent()).
								getSymbol().getChar();
						if(model.getSymbolByChar(curButton.character).isUserDefined()){
							popup.show(e.getComponent(), e.getX(), e.getY());
						}else{
							popupSys.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}

			symbolButton.addMouseListener(new PopupListener());
			if(symbol.isUserDefined()){
				symbolButton.setBackground(Color.green);
			}
			newCatalogPanel.add(symbolButton);
		}
		return newCatalogPanel;
	}

	/**
	 * Fills the renderers with the current items and redraw them. This is called when catalog changes
	 * or a symbol or variant has been added or removed.
	 */
	private void updateMainSamplesRenderers(){
		rendererIndex = 0;

		// get current tab's variant
		String varName = variantsTabbedPanel.getSelectedComponent().getName();
		int varIndex = currentButton.getSymbol().getVariantIndex(varName);
		if(varName.equals(ALL_VARIANTS_TAB_PANEL)){
			updateMainSamplesRenderers(-1, currentButton.getSymbol().getAllSamplesCount());
		}else{
			updateMainSamplesRenderers(varIndex, currentButton.getSymbol().getVariant(varIndex).nonEmptySamplesSize());
		}
	}
	
	private void repaintMainSamplesRenderers(){
		rendererIndex = 0;

		// get current tab's variant
		String varName = variantsTabbedPanel.getSelectedComponent().getName();
		int varIndex = currentButton.getSymbol().getVariantIndex(varName);
		int startIndex = (mainSamplesPage - 1) * DEFAULT_RENDERERS_SIZE;
		if(varName.equals(ALL_VARIANTS_TAB_PANEL)){
			updateMainSamplesRenderers(-1, startIndex);
		}else{
			updateMainSamplesRenderers(varIndex, startIndex);
		}
	}
	
	/**
	 * Fills the mainSamplesRenderers with the page of samples that contains the 
	 * sample with the given index, taken from the variant with the given index 
	 * or, if the index is -1, from all variants of the current symbol. Sets 
	 * {@link #rendererIndex} to the first free renderer (or -1 if more samples 
	 * follow) and updates paging.
	 * 
	 * @see #mainSamplesPage
	 * @see #updatePaging()
	 */
	private void updateMainSamplesRenderers(int varIndex, int samplesPageStart){
		rendererIndex = 0;
		mainSamplesPage = (samplesPageStart/DEFAULT_RENDERERS_SIZE)+1;
		int startIndex =  DEFAULT_RENDERERS_SIZE * (mainSamplesPage-1) ;
		for(TracesRenderer renderer: mainSamplesRenderers){
			renderer.clear();
			renderer.setDoAnimation(false);
		}
		
		if(variantsTabbedPanel.getSelectedComponent().getName().equals(NEW_VARIANT_TAB_PANEL)){
			return;
		}
		
		int i=0;
		if(varIndex!=-1 && varIndex<currentButton.getSymbol().variantsCount()){
			// set the samples belong to this variant
			for(int j=startIndex; j<startIndex+DEFAULT_RENDERERS_SIZE && 
					j<currentButton.getSymbol().getVariant(varIndex).nonEmptySamplesSize(); j++){
				int index = j%DEFAULT_RENDERERS_SIZE;
				mainSamplesRenderers[index].setSample(currentButton.
						getSymbol().getVariant(varIndex).getSample(j));
				mainSamplesRenderers[index].
					setName(Integer.toString(j)+"-"+variantsTabbedPanel.getSelectedComponent().getName());
				
				i++;
			}
			
			// set the rendererIndex
			rendererIndex = (i)%DEFAULT_RENDERERS_SIZE;
			if(currentButton.getSymbol().getVariant(varIndex).nonEmptySamplesSize()>
				DEFAULT_RENDERERS_SIZE*mainSamplesPage){
				rendererIndex = -1;
			}
			
		}else if(varIndex==-1){
			// set the samples of all variants
			int ind=0;
			int count=0;
			for(int j=0; j<currentButton.getSymbol().variantsCount() &&
					i<DEFAULT_RENDERERS_SIZE; j++){
				for(int k=0; k<currentButton.getSymbol().getVariant(j).nonEmptySamplesSize(); 
					k++){
					if(ind>=startIndex){
						int index = (startIndex+i)%DEFAULT_RENDERERS_SIZE;
						mainSamplesRenderers[index].setSample(currentButton.getSymbol().
								getVariant(j).getSamples().get(k));

						mainSamplesRenderers[index].setName(Integer.toString(k)+"-"+
								currentButton.getSymbol().getVariant(j).getName());
						i++;
						count++;
					}
					ind++;
					if(count==DEFAULT_RENDERERS_SIZE){
						break;
					}
				}
			}
			// set the rendererIndex
			rendererIndex = (i)%DEFAULT_RENDERERS_SIZE;
			if(currentButton.getSymbol().getAllSamplesCount()>
				DEFAULT_RENDERERS_SIZE*mainSamplesPage){
				rendererIndex = -1;
			}
		}
		captureCanvas.setTraceList(new TraceList());
		updatePaging();
	}
	
	private void updatePaging() {
		int sampleCount=0;
		if(mainSamplesPage==1){
			prevMainSamplesButton.setEnabled(false);
		}else{
			prevMainSamplesButton.setEnabled(true);
		}
		String varName;
		if(variantsTabbedPanel.getSelectedComponent()!=null)
			varName = variantsTabbedPanel.getSelectedComponent().getName();
		else
			varName = ALL_VARIANTS_TAB_PANEL;
		
		if(varName.equals(ALL_VARIANTS_TAB_PANEL)){
			for(int i=0; i<currentButton.getSymbol().variantsCount(); i++){
				sampleCount += currentButton.getSymbol().getVariant(i).nonEmptySamplesSize();
			}
		}else if(!varName.equals(NEW_VARIANT_TAB_PANEL)){
			sampleCount = currentButton.getSymbol().getVariant(varName).nonEmptySamplesSize();
		}
		
		if(((sampleCount/DEFAULT_RENDERERS_SIZE)+1)==mainSamplesPage){
			nextMainSamplesButton.setEnabled(false);
		}else{
			nextMainSamplesButton.setEnabled(true);
		}
		samplesPage.setText(Integer.toString(mainSamplesPage)+"/"+Integer.toString((sampleCount/DEFAULT_RENDERERS_SIZE)+1));
	}

	/**
	 * Renders and layouts the variant.
	 * 
	 * @param variant the variant to show, or null for the new style panel
	 * @return the panel of the variant
	 */
	private JComponent getVariantPanel(Variant variant) {
		JPanel inputPanelInTab = new JPanel(null);
		if (variant != null) {
			TracesRenderer traceRend = new TracesRenderer(NEW_VARIANT_WIDTH,
					NEW_VARIANT_HEIGHT, DEFAULT_CANVAS_WIDTH,
					DEFAULT_CANVAS_HEIGHT);
			traceRend.setSample(variant.getStyle());
			traceRend.setBackground(Color.WHITE);
			traceRend.setDoAnimation(true);
			traceRend.startThread();
			traceRend.setBounds(168, 10, NEW_VARIANT_WIDTH, NEW_VARIANT_HEIGHT);
			inputPanelInTab.add(traceRend);
			
		} else {
			newVariantCanvas = new LayeredCanvas(NEW_VARIANT_WIDTH, NEW_VARIANT_HEIGHT);
			newVariantCanvas.setDrawingBrush(DEFAULT_BRUSH);
			newVariantCanvas.addLayeredCanvasListener(new CanvasAdapter() {
				@Override
				public void traceCaptured(Trace trace) {
					newVariantCanvas.dispatch(trace);
				}
			});
			newVariantCanvas.setBounds(168, 10, NEW_VARIANT_WIDTH, NEW_VARIANT_HEIGHT);
			inputPanelInTab.add(newVariantCanvas);
		}
		
		JLabel label1 = new JLabel();
		label1.setText("Name :");
		label1.setBounds(5, 10, 55, 22);
		JLabel label2 = new JLabel();
		label2.setText("Label :");
		label2.setBounds(5, 44, 55, 22);
		JLabel label3 = new JLabel();
		label3.setText("Unicode :");
		label3.setBounds(5, 78, 53, 22);
		JLabel label4 = new JLabel();
		label4.setText("LaTeX :");
		label4.setBounds(5, 112, 52, 22);
		JTextField nameText = new JTextField();
		nameText.setBounds(66, 10, 94, 24);
		nameText.setHorizontalAlignment(SwingConstants.CENTER);
		nameText.setName("nameText");
		JTextField unicodeText = new JTextField();
		unicodeText.setBounds(66, 78, 94, 24);
		unicodeText.setHorizontalAlignment(SwingConstants.CENTER);
		unicodeText.setName("unicodeText");
		JTextField labelText = new JTextField();
		labelText.setBounds(66, 44, 94, 24);
		labelText.setHorizontalAlignment(SwingConstants.CENTER);
		labelText.setName("labelText");
		JTextField latexText = new JTextField();
		latexText.setBounds(66, 112, 94, 24);
		latexText.setHorizontalAlignment(SwingConstants.CENTER);
		latexText.setName("latexText");
		if (variant != null) {
			nameText.setText(variant.getName());
			inputPanelInTab.setName(variant.getName());
			unicodeText.setText(currentButton.getSymbol().getUnicodeString(
					variant));
			labelText.setText(currentButton.getSymbol().toString(variant));
			latexText.setText(currentButton.getSymbol().getLatexCommand(
					variant));
		} else {
			inputPanelInTab.setName(NEW_VARIANT_TAB_PANEL);
			unicodeText.setText(currentButton.getSymbol()
					.getUnicodeString());
			labelText.setText(currentButton.getSymbol().toString());
			latexText.setText(currentButton.getSymbol().getLatexCommand());
		}
		inputPanelInTab.add(label2);
		inputPanelInTab.add(label1);
		inputPanelInTab.add(label3);
		inputPanelInTab.add(label4);
		inputPanelInTab.add(nameText);
		inputPanelInTab.add(unicodeText);
		inputPanelInTab.add(labelText);
		inputPanelInTab.add(latexText);
		delVariantButton = new JButton();
		inputPanelInTab.add(delVariantButton);
		delVariantButton.setBounds(100, 144, 34, 34);
		delVariantButton.setAction(getDelVariantButtonAction());
		delVariantButton.setToolTipText("Delete");
		saveVariantButton = new JButton();
		inputPanelInTab.add(saveVariantButton);
		saveVariantButton.setBounds(160, 144, 34, 34);
		saveVariantButton.setAction(getSaveVariantButtonAction());
		saveVariantButton.setToolTipText("Save");
		return inputPanelInTab;
	}
	
	private int getComponentByName(JComponent comp, String compName){
		int compInd = -1;
		for(int i=0; i<comp.getComponentCount(); i++){
			if(comp.getComponent(i).getName().equals(compName)){
				return i;
			}
		}
		return compInd;
	}

	/**
	 * Adds all variants of the current symbol to a panel.
	 * 
	 * @return the panel with the styles of the current symbol
	 */
	private JComponent getAllVariantsPanel() {
		final class Renderer {
			String variantName;
		}
		final Renderer rend = new Renderer();
		JPanel allVarsPanel = new JPanel(null);
		int offsetX = 3;	// horizontal gap between the renderers
		int offsetY = 3;	// vertical gap between the renderers
		int xStart = 15;
		int noCols = 4;
		
		animateButton = new JButton();
		animateButton.setBounds(xStart, 3, 136, 25);
		
		int xCurrent = xStart;
		int yCurrent = 2*offsetY+animateButton.getHeight();
		
		allVarsPanel.setPreferredSize(new Dimension(304,
				20+yCurrent+(Math.round((2*offsetY+VARIANT_RENDERERS_SIZE)*currentButton.
				getSymbol().variantsCount()/noCols))));
		animateButton.setAction(getAnimateButtonAction());
		allVarsPanel.add(animateButton);
		if (!this.animateVariants) {
			animateButton.setText("Animate");
		} else {
			animateButton.setText("Stop animation");
		}
		
		JPopupMenu popup = new JPopupMenu();
		JPopupMenu popupSys = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Delete Style");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if(JOptionPane.YES_OPTION == 
				     JOptionPane.showConfirmDialog(variantsTabbedPanel,
				     "Delete style \"" + rend.variantName + "\"?", "Are you sure?",
				     JOptionPane.YES_NO_OPTION)){
					currentButton.getSymbol().removeVariant(currentButton.getSymbol().
								getVariantIndex(rend.variantName));
					layoutVariants();
				}
			}
		});
		popup.add(menuItem);
		menuItem = new JMenuItem("New Style");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				variantsTabbedPanel.setSelectedIndex(getComponentByName(variantsTabbedPanel,
						NEW_VARIANT_TAB_PANEL));
			}
		});
		popup.add(menuItem);

		menuItem = new JMenuItem("New Style");
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				variantsTabbedPanel.setSelectedIndex(getComponentByName(variantsTabbedPanel,
						NEW_VARIANT_TAB_PANEL));
			}
		});
		popupSys.add(menuItem);
		
		//Create the submenu for merging a style with another style
		JMenu merge = new JMenu("Merge with");
		for(int i=0; i<currentButton.getSymbol().variantsCount(); i++){
			final String varName = currentButton.getSymbol().getVariant(i).getName();
			menuItem = new JMenuItem(varName);
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if(rend.variantName.equals(varName)){
						JOptionPane.showMessageDialog(
								variantsTabbedPanel,
								"Merging a style to itself is not allowed.");
						return;
					}
					
					if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
					variantsTabbedPanel,"Merge style \"" + rend.variantName+ 
					"\" with style \""+ varName + "\"?\nThis operation " +
					"will move all samples from style \""+ rend.variantName +
					"\" to style \"" + varName + "\" and delete style \""+rend.variantName+"\".",
						"Are you sure?",JOptionPane.YES_NO_OPTION)){
						for(Sample sample: currentButton.getSymbol().getVariant(rend.variantName).getSamples()){
							currentButton.getSymbol().getVariant(varName).addSample(sample);
						}
						
						currentButton.getSymbol().removeVariant(currentButton.getSymbol().
								getVariantIndex(rend.variantName));
							layoutVariants();
					}
				}
			});
			merge.add(menuItem);
		}
		popup.add(merge);
		
		int ind=0;
		for(ind=0; ind< currentButton.getSymbol().variantsCount(); ind++){
			TracesRenderer traceRend = new TracesRenderer(VARIANT_RENDERERS_SIZE,
					VARIANT_RENDERERS_SIZE, DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);
			traceRend.setSample(currentButton.getSymbol().getVariant(ind).getStyle());
			traceRend.setBackground(Color.WHITE);
			traceRend.startThread();
			traceRend.setBounds(xCurrent, yCurrent, VARIANT_RENDERERS_SIZE, VARIANT_RENDERERS_SIZE);
			traceRend.setToolTipText(currentButton.getSymbol().getVariant(ind).getName());
			traceRend.setDoAnimation(true);
			traceRend.setName(currentButton.getSymbol().getVariant(ind).getName());
			class PopupListener extends MouseAdapter {
				public void mousePressed(MouseEvent e) {
					maybeShowPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					maybeShowPopup(e);
				}

				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						rend.variantName = ((TracesRenderer)e.getComponent()).getName();
						if(currentButton.getSymbol().getVariant(rend.variantName).isUserDefined()){
							popup.show(e.getComponent(), e.getX(), e.getY());
						}else{
							popupSys.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}

			traceRend.addMouseListener(new PopupListener());

			traceRend.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
					variantMouseClicked(e);
				}
			});

			allVarsPanel.add(traceRend);
			
			xCurrent = xCurrent+offsetX+VARIANT_RENDERERS_SIZE;
			if(((ind+1)%noCols==0)){
				yCurrent=yCurrent+offsetY+VARIANT_RENDERERS_SIZE;
				xCurrent = xStart;
			}
		}

		return allVarsPanel;
	}

	private SymbolButton createSymbolComponent(final Symbol symbol, int catalogIndex, int symbolIndex) {
		final SymbolButton symbolButton = new SymbolButton(symbol, catalogIndex, symbolIndex);
		symbolButtonsMap.put(symbol.getLabel(), symbolButton);
		symbolButton.setPreferredSize(new Dimension(55, 35));
		symbolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				focusButton(symbolButton);
				layoutVariants();
			}
		});
		return symbolButton;
	}

	/**
	 * Sets the symbol button as the current symbol and
	 * updates the gui accordingly with new symbol's variants.
	 * The recognizer creates repositories again for the new 
	 * current symbol in case we wish to recognize the user 
	 * input at a certain point.
	 * 
	 * @param symbolButton the symbol button which will be the current symbol
	 */
	private void focusButton(SymbolButton symbolButton) {
		// Prepare the recognizer for the newly focused symbol.
		Recognizer.initSymbolRepository(symbolButton.getSymbol());
		
		if (currentButton != null) {
			currentButton.setBackground(currentButton.getParent().getBackground());
		}
		symbolButton.setBackground(FOCUS_COLOR);
		currentButton = symbolButton;

		clearCanvas();
		for(int i=0; i<mainSamplesRenderers.length; i++){
			mainSamplesRenderers[i].setDoAnimation(false);
		}
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
		captureCanvas.repaint();
		
		layoutVariants();
	}

	/**
	 * Opens a dialog box and asks user for the symbol for a variant. 
	 * If valid, the string is returned, otherwise it returns an empty string, or null.
	 * 
	 * @param toBackFirst
	 *            sets selected tab index to 0
	 * @return Name entered by user
	 */
	private String getNewSymbolName(Catalog catalog, boolean toBackFirst) {
		return getNewSymbolName(catalog, toBackFirst, false);
	}
	
	/**
	 * Opens a dialog box and asks user for a new symbol or for the new name 
	 * of an existing symbol.
	 * 
	 * @param catalog the catalog of the symbol
	 * @param toBackFirst sets selected tab index to 0 if the user cancels
	 * @param renaming whether an existing symbol is being renamed
	 * @return Name entered by user, an empty string if it is not valid, or null if cancelled
	 */
	private String getNewSymbolName(Catalog catalog, boolean toBackFirst, boolean renaming) {
		String character = null;
		if (renaming)
			character = JOptionPane.showInputDialog(modelTabbedPanel,
					"You can provide the new symbol or\n its unicode " +
					"representation starting from \\.\nFor example, "+
					"\"a\" or \"\\u0061\":");
		else
			character = JOptionPane.showInputDialog(modelTabbedPanel,
					"Add a symbol to this catalog.\nYou can provide a symbol " +
					"or\n its unicode representation starting from \\.\nFor " +
					"example, \"a\" or \"\\u0061\":");

		if (character == null && renaming) {
			return null;
		} else if (character == null) {
			JOptionPane.showMessageDialog(modelTabbedPanel,
					"The catalog has to have at least 1 symbol.");
			if (toBackFirst)
				modelTabbedPanel.setSelectedIndex(0);
			return null;
		} else if (character.trim().equals("")) {
			JOptionPane.showMessageDialog(modelTabbedPanel,
					"Empty symbol is not allowed.");
			return "";
		} else if (character.contains("\\u") || character.contains("\\U")) {
			try {
				character = Character.toString((char) Integer.parseInt(character
						.substring(2), 16));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(modelTabbedPanel,
						"\"" + character + "\" is not a unicode representation.");
				return "";
			}
		}  
		if (model.getSymbolByChar(character) != null) {
			JOptionPane
					.showMessageDialog(
							modelTabbedPanel,
							"Such symbol already exists in the catalog \""+
							model.getCatalogBySymbolChar(character).getName()+
							"\". \nChoose another Symbol.");
			return "";
		}else if(character.length()>MAX_SYMBOL_SIZE){
			JOptionPane.showMessageDialog(modelTabbedPanel, "Symbol can not exceed "+MAX_SYMBOL_SIZE+" characters.");
			return "";
		}

		return character;
	}
	
	/**
	 * Opens a dialog box and asks user for the symbol for a variant. It analyses
	 * the string and if correct, adds it into the model tree. If the labels does
	 * not pass the validations, relevant message is shown to the user and symbol 
	 * creation is reattempted in the same catalog.
	 * 
	 * @param toBackFirst
	 *            sets selected tab index to 0
	 */
	private void createSymbol(boolean toBackFirst) {
		String character = "";
		int catalogIndex = modelTabbedPanel.getSelectedIndex();
		while (character != null && character.equals("")) {
			character =  getNewSymbolName(model.getCatalog(catalogIndex), toBackFirst);
		}

		if (character != null) {
			Symbol sym = new Symbol();
			sym.setUserDefined(true);
			sym.setChar(character);

			if(character.length()==2){
				sym.setSize((short) (BUTTON_FONT_SIZE-6));
			}else if(character.length()==3){
				sym.setSize((short) (BUTTON_FONT_SIZE-8));
			}else{
				sym.setSize(BUTTON_FONT_SIZE);
			}
			
			model.getCatalog(catalogIndex).addSymbol(sym);
			layoutModel();
			modelTabbedPanel.setSelectedIndex(catalogIndex);
		}
		modelSaved = false;
	}

	/**
	 * Focuses the given symbol. It moves the symbol buttons panel to the 
	 * catalog of the symbol and highlights the corresponding button.
	 * 
	 * @param catIndex
	 *            the index of the associated catalog
	 * @param symbIndex
	 *            the index of the button to be highlighted within the catalog
	 */
	private void focusSymbol(int catIndex, int symbIndex) {
		mainSamplesPage = 1;
		catIndex = catIndex%(model.catalogsSize());
		if(model.getCatalogs().get(catIndex).symbolsSize()>0){
			symbIndex = symbIndex%(model.getCatalogs().get(catIndex).symbolsSize());
			JPanel cPan;
			if (modelTabbedPanel.getComponentAt(catIndex) 
					instanceof JPanel) {
				cPan = (JPanel) modelTabbedPanel
						.getComponentAt(catIndex);
			} else {
				cPan = (JPanel) ((JScrollPane) modelTabbedPanel
						.getComponentAt(catIndex)).getViewport()
						.getComponents()[0];
			}
			modelTabbedPanel.setSelectedIndex(catIndex);
			focusButton((SymbolButton) cPan.getComponent(symbIndex));
			for(int i=0; i<mainSamplesRenderers.length; i++){
				mainSamplesRenderers[i].setDoAnimation(false);
			}
		}else{
			variantsTabbedPanel.removeAll();
			createSymbol(true);
		}
	}

	/**
	 * Sets the TraceList of the capture canvas to an empty 
	 * TraceList thus clearing the canvas and repaints it.
	 */
	private void clearCanvas() {
		captureCanvas.setTraceList(new TraceList());
		captureCanvas.repaint();
		getTracesRenderer().setSample(new Sample());
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

	/**
	 * Creates appropriate action for animateButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getAnimateButtonAction() {
		if (animateButtonAction == null) {
			animateButtonAction = new AbstractAction("Animate",
					null) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (animateVariants) {
						animateButton.setText("Animate");
					} else {
						animateButton.setText("Stop animation ");
					}
					animateVariants = !animateVariants;
					for (Component c: variantsTabbedPanel.getComponents()) {
						if(c instanceof JScrollPane){
							for (Component c2: ((JPanel)((JScrollPane) 
									c).getViewport().getComponents()[0]).getComponents()){
								if(c2 instanceof TracesRenderer){
									((TracesRenderer)c2).setDoAnimation(animateVariants);
									((TracesRenderer)c2).repaint();
								}
							}
							break;
						}
					}
				}
			};
		}
		return animateButtonAction;
	}

	/**
	 * Creates appropriate action for nextButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getNextButtonAction() {
		if (nextButtonAction == null) {
			nextButtonAction = new AbstractAction("", new ImageIcon(
					"img" + File.separator + 
					"icons" + File.separator + "arrowright.png")){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int catIndex = currentButton.getCatalogIndex();
					int symbolIndex = currentButton.getSymbolIndex();
					if (symbolIndex == model.getCatalogs().get(catIndex).symbolsSize() - 1) {
						catIndex++;
						symbolIndex = 0;
					} else {
						symbolIndex++;
					}
					clearCanvas();
					focusSymbol(catIndex, symbolIndex);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
			};
		}
		return nextButtonAction;
	}

	/**
	 * Invoked when user presses next page button for the main samples 
	 * panel. Recomputes the samples to be shown from the current 
	 * model and updates paging.
	 * 
	 * @return associated action
	 */
	private AbstractAction getNextMainSample() {
		if (NextMainSampleAction == null) {
			NextMainSampleAction = new AbstractAction(">", null) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					String varName = variantsTabbedPanel.getSelectedComponent().getName();
					int varIndex = currentButton.getSymbol().getVariantIndex(varName);

					mainSamplesPage++;
					updateMainSamplesRenderers(varIndex,
							DEFAULT_RENDERERS_SIZE * (mainSamplesPage-1));
				}
			};
		}
		return NextMainSampleAction;
	}

	/**
	 * Invoked when user presses prev page button for the main samples 
	 * panel. Recomputes the samples to be shown from the current 
	 * model and updates paging.
	 * 
	 * @return associated action
	 */
	private AbstractAction getPrevMainSample() {
		if (PrevMainSampleAction == null) {
			PrevMainSampleAction = new AbstractAction("<", null) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					String varName = variantsTabbedPanel.getSelectedComponent().getName();
					int varIndex = currentButton.getSymbol().getVariantIndex(varName);
					
					mainSamplesPage--;
					updateMainSamplesRenderers(varIndex,
							DEFAULT_RENDERERS_SIZE * (mainSamplesPage-1));
				}
			};
		}
		return PrevMainSampleAction;
	}

	/**
	 * Creates appropriate action for prevButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getPrevButtonAction() {
		if (prevButtonAction == null) {
			prevButtonAction = new AbstractAction("", new ImageIcon(
					"img" + File.separator + "icons" + File.separator + "arrowleft.png")) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int catIndex = currentButton.getCatalogIndex();
					int symbolIndex = currentButton.getSymbolIndex();

					if (symbolIndex == 0) {
						catIndex--;
						if (catIndex < 0) {
							catIndex = model.getCatalogs().size() - 1;
						}
						symbolIndex = model.getCatalogs().get(catIndex).symbolsSize() - 1;
					} else {
						symbolIndex--;
					}
					clearCanvas();
					focusSymbol(catIndex, symbolIndex);
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
			};
		}
		return prevButtonAction;
	}

	/**
	 * Renderer of the last sample; clicking it loads the sample onto the 
	 * main canvas.
	 * @return the renderer
	 */
	private TracesRenderer getTracesRenderer() {
		if (tracesRenderer == null) {
			tracesRenderer = new TracesRenderer(captureCanvas.getWidth(),
					captureCanvas.getHeight());
			tracesRenderer.setBackground(Color.WHITE);
			tracesRenderer.setDoAnimation(true);
			tracesRenderer.setBounds(190, 13, 111, 108);
			tracesRenderer.setToolTipText("Click to re-load this onto the main canvas.");
			tracesRenderer.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
					tracesRendererMouseClicked(e);
				}
			});
		}
		return tracesRenderer;
	}

	/**
	 * Creates appropriate action for clearButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getClearButtonAction() {
		if (clearButtonAction == null) {
			clearButtonAction = new AbstractAction("", new ImageIcon(
					"img" + File.separator + "icons" + File.separator + "cross.png")){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (rendererIndex == -1) {
						// a full page with more samples beyond it: no sample is selected
						clearCanvas();
						return;
					}
					System.out.println(rendererIndex + " " + 
							mainSamplesRenderers[rendererIndex].
							getSample().isUserDefined() + " " +
							mainSamplesRenderers[rendererIndex].
							getSample().toString());
					for(int i = 0; i < currentButton.getSymbol().
							variantsCount(); i++){
						currentButton.getSymbol().getVariant(i)
							.removeSample(mainSamplesRenderers[rendererIndex].getSample());
						
					}
					clearCanvas();
					mainSamplesRenderers[rendererIndex].getSample().clear();
					mainSamplesPanel.repaint();
					modelSaved = false;
				}
			};
		}
		return clearButtonAction;
	}

	/**
	 * Creates appropriate action for deleteVariantButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getDelVariantButtonAction() {
		if (delVariantButtonAction == null) {
			delVariantButtonAction = new AbstractAction("", new ImageIcon(
					"img" + File.separator + "icons" + File.separator + "cross.png")){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int selectedIndex = variantsTabbedPanel.getSelectedIndex();
					if(variantsTabbedPanel.getComponent(selectedIndex).getName().
						equals(NEW_VARIANT_TAB_PANEL)){
						layoutVariants();
						variantsTabbedPanel.setSelectedIndex(selectedIndex);
					}else if(JOptionPane.YES_OPTION == 
						JOptionPane.showConfirmDialog(variantsTabbedPanel,
							"Delete this style?", "Are you sure?", 
							JOptionPane.YES_NO_OPTION)){
							
						currentButton.getSymbol().removeVariant(currentButton.getSymbol()
							.getVariantIndex(variantsTabbedPanel
							.getComponent(selectedIndex).getName()));	
						
						layoutVariants();
					}
				}
			};
		}
		return delVariantButtonAction;
	}

	/**
	 * Creates appropriate action for saveVariantButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getSaveVariantButtonAction() {
		saveVariantButtonAction = new AbstractAction("", new ImageIcon(
				"img" + File.separator + "icons" + File.separator + "checkbtn.png")){
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				JPanel varPanel = (JPanel) variantsTabbedPanel.getSelectedComponent();
				Component[] panelCom = varPanel.getComponents();
				String name = "";
				JTextField jTextField = null;
				for (int i = 0; i < panelCom.length; i++) {
					Component c = panelCom[i];
					if(c.getName()=="nameText"){
						jTextField = (JTextField) c;
						name = jTextField.getText().trim();
						break;
					}
				}
				if(currentButton.getSymbol().variantsCount()==MAX_VARIANTS_IN_SYMBOL) {
					if(varPanel.getName().equals(NEW_VARIANT_TAB_PANEL)){
						JOptionPane.showMessageDialog(variantsTabbedPanel, 
							"The maximum number of styles in a symbol is "+
							MAX_VARIANTS_IN_SYMBOL+".\nYou have reached "+
							"this limit.");
						return;
					}
				}
				
				if(name.equals("")){
					JOptionPane.showMessageDialog(variantsTabbedPanel, 
							"Style name can't be empty.");
					if(!varPanel.getName().equals(NEW_VARIANT_TAB_PANEL)){
						jTextField.setText(varPanel.getName());
					}
					return;
				}else if(name.length()>VARIANT_NAME_SIZE){
					JOptionPane.showMessageDialog(variantsTabbedPanel, 
							"Style name can't exceed "+VARIANT_NAME_SIZE+" characters.");
					if(!varPanel.getName().equals(NEW_VARIANT_TAB_PANEL)){
						jTextField.setText(varPanel.getName());
					}
					return;
				}
					
				Sample sam = new Sample();
				if(varPanel.getName().
						equals(NEW_VARIANT_TAB_PANEL)){
					sam.setTraceList(newVariantCanvas.getTraceList());
				}else{
					sam = currentButton.getSymbol().getVariant(varPanel.getName()).getStyle();
				}
				
				if(sam.size()==0){
					JOptionPane.showMessageDialog(variantsTabbedPanel, 
							"Style can't be empty.");
					return;
				}
				
				String nameSuff;
				String variantName;
				if((name.indexOf('-')==-1)){
					variantName = name+"-"+sam.size();
				}else{
					nameSuff = name.substring(0, name.indexOf('-'))+"-"+sam.size();
					if(!nameSuff.equals(name)){
						JOptionPane.showMessageDialog(variantsTabbedPanel,
								"Style name should have the form \"s-d\",\n" +
								"where \"s\" is some combination of characters, and " +
								"\"d\" is the number of strokes in the style.");
					}
					variantName = nameSuff;
				}
				if(currentButton.getSymbol().getVariantIndex(variantName)!=-1 &&
						currentButton.getSymbol().variantsCount()>0){
					JOptionPane.showMessageDialog(variantsTabbedPanel, 
							"The symbol already contains a style with such name.\n" +
							"Please choose another name.");
					
					if(!varPanel.getName().equals(NEW_VARIANT_TAB_PANEL)){
						jTextField.setText(varPanel.getName());
					}
					
					return;
				}
				
				if(varPanel.getName().
						equals(NEW_VARIANT_TAB_PANEL)){
					currentButton.getSymbol().addVariant(new Variant(variantName));
					currentButton.getSymbol().getVariant(variantName).setStyle(sam);
					
					currentButton.getSymbol().getVariant(variantName).setUserDefined(true);
					varPanel.setName(variantName);
					jTextField.setText(variantName);
				}
				
				int vInd = currentButton.getSymbol().getVariantIndex(varPanel.getName());
				varPanel.setName(variantName);
				jTextField.setText(variantName);

				// Setting up variant according to the components
				for (int i = 0; i < panelCom.length; i++) {
					Component c = panelCom[i];
					if(c.getName() == "nameText"){
						jTextField = (JTextField) c;
						currentButton.getSymbol().getVariant(vInd).setName(jTextField.getText());
					}
					if(c.getName() == "labelText"){
						jTextField = (JTextField) c;
						if(currentButton.getSymbol().getLabel()!=jTextField.getText().trim()){
							currentButton.getSymbol().getVariant(vInd).setLabel(jTextField.getText().trim());
						}
					}
					if(c.getName() == "unicodeText"){
						jTextField = (JTextField) c;
						if(currentButton.getSymbol().getUnicodeString()!=jTextField.getText().trim()){
							currentButton.getSymbol().getVariant(vInd).setUnicode(jTextField.getText().trim());
						}
					}
					if(c.getName() == "latexText"){
						jTextField = (JTextField) c;
						if(currentButton.getSymbol().getLatexCommand()!=jTextField.getText().trim()){
							currentButton.getSymbol().getVariant(vInd).setLatex(jTextField.getText().trim());
						}
					}
				}
				
				JOptionPane.showMessageDialog(variantsTabbedPanel, "The style has been saved!");
				layoutVariants();
				variantsTabbedPanel.setSelectedIndex(getComponentByName(variantsTabbedPanel, varPanel.getName()));
				Recognizer.initSymbolRepository(currentButton.getSymbol());
			}
		};
		return saveVariantButtonAction;
	}

	/**
	 * Creates appropriate action for saveButton.
	 * 
	 * @return associated action
	 */
	private AbstractAction getSaveButtonAction() {
		if (saveButtonAction == null) {
			saveButtonAction = new AbstractAction("", new ImageIcon(
					"img" + File.separator + "icons" + File.separator + "checkbtn.png")){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if(variantsTabbedPanel.getTabCount()==1){
						JOptionPane.showMessageDialog(FormsApplet.this, 
								"At least one style has to be created before adding samples.");
						captureCanvas.clearInkCanvas();
						mainSamplesPanel.repaint();
						return;
					}
					
					TraceList srcList = captureCanvas.getTraceList();
					
					TraceList curStyle = getCurrentStyle();
					if(curStyle!=null && (srcList.size()!=curStyle.size())){
						JOptionPane.showMessageDialog(FormsApplet.this, 
							"The number of strokes in the provided sample (" + 
							srcList.size()+") " + "does not match the number of " +
							"strokes in the selected style ("+curStyle.size()+").");
						captureCanvas.clearInkCanvas();
						return;
					}

					boolean recognized = false;
					RecClass[] rcs;
					String varName = null;
					if (srcList.size() > 0) {
						mainSamplesRenderers[rendererIndex].setDoAnimation(false);
						prevButton.setEnabled(true);
						nextButton.setEnabled(true);
						if (variantsTabbedPanel.getSelectedComponent().getName()
								.equals(ALL_VARIANTS_TAB_PANEL) || 
								variantsTabbedPanel.getSelectedComponent().getName()
								.equals(NEW_VARIANT_TAB_PANEL)) {
							rcs = null;
							try {
								// get the candidate list
								rcs = Recognizer.recognize(srcList, true);
								for (int i = 0; i < rcs.length && !recognized; i++) {
									if (rcs[i].getName().equals(currentButton.getSymbol().getLabel())) {
										for(int j=0; j<currentButton.getSymbol().variantsCount(); j++){
											if(currentButton.getSymbol().getVariant(j).getName().equals(rcs[i].getVariant()+"-"+srcList.size())){
												varName = currentButton.getSymbol().getVariant(j).getName();
												recognized = true;
												break;
											}
										}
									}
								}
							} catch (Throwable ex) {
								ex.printStackTrace();
								JOptionPane
										.showMessageDialog(FormsApplet.this,
												"Error occurred while " +
												"recognizing.\n"+ex.getMessage());
								return;
							} finally {
								if (rcs == null) {
									JOptionPane
										.showMessageDialog(FormsApplet.this,
												"Recognizer couldn't compute a result.");
									captureCanvas.clearInkCanvas();
									mainSamplesPanel.repaint();
									return;
								} else {
									topList.setModel(new DefaultComboBoxModel(rcs));
								}
							}
							if(!recognized){
								JOptionPane
								.showMessageDialog(FormsApplet.this,
										"Recognizer can't recognize the style."+
										" Please, select the style manually or "+
										"add to the collection.");
								captureCanvas.clearInkCanvas();
								return;
							}
						}
						if(!recognized){
							varName = variantsTabbedPanel.getSelectedComponent().getName();
						}
					
						// If current sample doesn't already exists, add it
						if(currentButton.getSymbol().
								getVariant(varName).nonEmptySamplesSize()<=
								DEFAULT_RENDERERS_SIZE*(mainSamplesPage-1)+rendererIndex){
							Sample sam = new Sample(captureCanvas.getTraceList());
							sam.setUserDefined(true);
							currentButton.getSymbol().getVariant(varName).
								addSample(sam);
						}

						if(recognized){
							variantsTabbedPanel.setSelectedIndex(
									getComponentByName(variantsTabbedPanel, varName));
							
							rendererIndex--;
						}
						// If the associated renderer has no name yet, name it after its position and variant.
						if(mainSamplesRenderers[rendererIndex].getName()==null){
							mainSamplesRenderers[rendererIndex].setName(rendererIndex+"-"+
							variantsTabbedPanel.getSelectedComponent().getName());
						}

						// selected variant might have changed, so vIndex must change
						if(((rendererIndex + 1) % DEFAULT_RENDERERS_SIZE) == 0){
							rendererIndex = 0;
							mainSamplesPage++;
							int vIndex = currentButton.getSymbol().
								getVariantIndex(varName);
							updateMainSamplesRenderers(vIndex,
									(mainSamplesPage-1)*DEFAULT_RENDERERS_SIZE);
						}else{
							rendererIndex++;
						}
						mainSamplesRenderers[rendererIndex].setDoAnimation(true);
						captureCanvas.setTraceList(mainSamplesRenderers[
												   rendererIndex].getSample());
						mainSamplesPanel.repaint();
						captureCanvas.repaint();
						modelSaved = false;
					} else {
						JOptionPane.showMessageDialog(FormsApplet.this,
								"The provided sample is empty");
					}
					
				}
			};
		}
		return saveButtonAction;
	}

	/**
	 * Recomputes the style of the given variant as the average of its 
	 * samples, sets it as the variant's style and shows it in the 
	 * current renderer.
	 * 
	 * @param varName variant name selected
	 */
	private void redrawStyle(String varName){
		TraceList style = currentButton.getSymbol().getVariant(varName).getStyle();
		Sample dstList = new Sample();
		int sampleCount;
		
		int styleSize = currentButton.getSymbol().getVariant(varName).
			getStyle().size();
		Trace tr = null;
		sampleCount = currentButton.getSymbol().getVariant(varName).
			getSamples().size();
		
		for (int i = 0; i < styleSize; i++) {
			
			int[] sumOfCoefficients = new int[20];
			byte[] avgCoefficients = new byte[20];
			double normalizationWeight = 0;
			double x0 = 0;
			double y0 = 0;

			byte[] byteCoefficients = new byte[20];
			Sample copy;
			for (Iterator itr = currentButton.getSymbol().
					getVariant(varName).getSamples().iterator(); itr.hasNext();) {
				copy = (Sample) itr.next();
				byteCoefficients = copy.getInkTrace(i).getCoefs();
				for (int j = 0; j < sumOfCoefficients.length; j++) {
					sumOfCoefficients[j] += byteCoefficients[j];
				}

				normalizationWeight += copy.getInkTrace(i).
					getNormalizationWeight();
				x0 += copy.getInkTrace(i).getCoefX0();
				y0 += copy.getInkTrace(i).getCoefY0();
			}
			if(style.getInkTrace(i).getNormalizationWeight()==0){
				style.getInkTrace(i).getCoefs();
			}
			for (int j = 0; j < 20; j++) {
				avgCoefficients[j] = (byte) Math
					.round(sumOfCoefficients[j] / sampleCount);
			}

			tr = ModelParser.coefsToTrace(avgCoefficients,
					ModelParser.ls,
					normalizationWeight / sampleCount, x0 / sampleCount,
					y0 / sampleCount);
			tr.setBrush(DEFAULT_BRUSH);
			dstList.addTrace(tr);

		}

		// set style to be the above drawn style
		currentButton.getSymbol().
			getVariant(varName).setStyle(dstList);
		
		currentRenderer.setSample(dstList);
	}
	
	/**
	 * @return The style of the current variant in focus.
	 */
	private TraceList getCurrentStyle(){
		String varName = variantsTabbedPanel.
			getSelectedComponent().getName();
		if(varName.equals(ALL_VARIANTS_TAB_PANEL))
			return null;
		else
			return currentButton.getSymbol().
				getVariant(varName).getStyle();
	}

	/**
	 * Returns the button that recognizes what the user has written in the 
	 * capture canvas.
	 * 
	 * @return the recognize button
	 */
	private JButton getRecButton() {
		if (recButton == null) {
			recButton = new JButton();
			recButton.setText("Recognize");
			recButton.setBounds(65, 12, 106, 25);
			recButton.setAction(getRecognizeAction());
		}

		return recButton;
	}

	/**
	 * Returns the tabbed pane at the bottom.
	 * 
	 * @return the tabbed pane
	 */
	private JTabbedPane getActionsTabbedPane() {
		if (actionsTabbedPane == null) {
			actionsTabbedPane = new JTabbedPane();
			actionsTabbedPane.setBounds(12, 263, 774, 144);
			recognizePanel = new JPanel();
			actionsTabbedPane.addTab("Profile", null, getSubmitPanel(), null);
			actionsTabbedPane.addTab("Recognize", null, recognizePanel, null);
			recognizePanel.setBounds(322, 100, 456, 93);
			recognizePanel.setLayout(null);
			recognizePanel.setPreferredSize(new Dimension(10, 10));
			recognizePanel.add(getRecButton(), BorderLayout.CENTER);
			recognizePanel.add(getTopLabel());
			recognizePanel.add(getJScrollPane1());
			recognizePanel.add(getRecognizeMsgLabel());
		}
		return actionsTabbedPane;
	}

	/**
	 * Returns profile submission panel.
	 * 
	 * @return the panel
	 */
	private JPanel getSubmitPanel() {
		if (submitPanel == null) {
			submitPanel = new JPanel();
			submitPanel.setLayout(null);
			submitPanel.setPreferredSize(new Dimension(767, 116));

			submitPanel.add(getSubmitButton());
			submitPanel.add(getSubmitMsgLabel());
			submitPanel.add(getPenRadioButton());
			submitPanel.add(getMouseRadioButton());
			submitPanel.add(getFingerRadioButton());
			submitPanel.add(getProgressBar());
			submitPanel.add(getLogInButton());
			submitPanel.add(getAuthenticationStatusLabel());
			submitPanel.add(getProgressLabel());
			submitPanel.add(getReloadButton());
		}
		return submitPanel;
	}

	/**
	 * Button for submitting data to database.
	 * 
	 * @return the button
	 */
	private JButton getSubmitButton() {
		if (submitButton == null) {
			submitButton = new JButton();
		}
		return submitButton;
	}

	/**
	 * Creates required action for submit button.
	 * 
	 * @return the action required for submit
	 */
	private AbstractAction getSubmitAction() {
		if (submitAction == null) {
			submitAction = new AbstractAction("Submit",
					null) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (authenticated) {
						new SubmissionWorker().execute();
					} else {
						lgd.setLocationRelativeTo(mainSplitPanel);
						lgd.setVisible(true);
						LogInDialog.setSubmit();
					}
				}
			};
		}
		return submitAction;
	}

	/**
	 * @return Server address of the symbols database.
	 */
	protected String getServerAddress() {
		return DEFAULT_SERVER_ADDRESS;
	}

	
	/**
	 * Defines the label under Submit button.
	 * 
	 * @return the label
	 */
	private JLabel getSubmitMsgLabel() {
		if (submitMsgLabel == null) {
			submitMsgLabel = new JLabel();
			submitMsgLabel.setText("Filling Progress!");
			submitMsgLabel.setBounds(50, 54, 177, 18);
			submitMsgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return submitMsgLabel;
	}

	/**
	 * Returns jlabel that points to top recognition results.
	 * 
	 * @return the label
	 */
	private JLabel getTopLabel() {
		if (topLabel == null) {
			topLabel = new JLabel();
			topLabel.setText("Top results :");
			topLabel.setBounds(226, 7, 82, 16);
		}
		return topLabel;
	}

	
	/**
	 * Returns the JList of the results of recognition.
	 * 
	 * @return the list
	 */
	private JList getTopList() {
		if (topList == null) {
			topList = new JList();
			topList.setBounds(280, 18, 371, 101);
			topList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent evt) {
					RecClass rc = (RecClass) topList.getSelectedValue();
					if(rc==null)
						return;
					SymbolButton selectedButton = symbolButtonsMap.get(rc
							.getName());
					if (selectedButton != null) {
						focusSymbol(selectedButton.getCatalogIndex(),
								selectedButton.getSymbolIndex());
					}
				}
			});
		}
		return topList;
	}

	
	/**
	 * Status label of the recognizer.
	 * 
	 * @return the label
	 */
	private JLabel getRecognizeMsgLabel() {
		if (recognizeMsgLabel == null) {
			recognizeMsgLabel = new JLabel();
			recognizeMsgLabel.setText("Ready to recognize!");
			recognizeMsgLabel.setBounds(30, 57, 177, 18);
			recognizeMsgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}

		return recognizeMsgLabel;
	}

	/**
	 * Creates associated action for recognize button.
	 * 
	 * @return associated action.
	 */
	private AbstractAction getRecognizeAction() {
		if (recognizeAction == null) {
			recognizeAction = new AbstractAction("Recognize",
					null) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// check if there is sample
					TraceList srcList = captureCanvas.getTraceList();
					if (srcList == null || srcList.size() == 0) {
						recognizeMsgLabel.setText("No input to recognize!");
						topList.setModel(new DefaultComboBoxModel(
								new String[] {}));
						return;
					}

					RecClass[] rcs = null;
					try {
						recognizeAction.setEnabled(false);
						recognizeMsgLabel.setText("Recognizing");
						// get the candidate list
						rcs = Recognizer.recognize(srcList);
					} catch (Throwable ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(FormsApplet.this,
								"Error occurred while recognizing.\n" +
								ex.getMessage());
						recognizeMsgLabel.setText("Recognition failed!");
						return;
					} finally {
						DefaultComboBoxModel listModel;
						if (rcs == null) {
							JOptionPane
								.showMessageDialog(FormsApplet.this,
										"Recognizer couldn't compute a result.");
							// Make sure user shall continue
							listModel = new DefaultComboBoxModel(new String[] {});
						} else {
							listModel = new DefaultComboBoxModel(rcs);
						}
						topList.setModel(listModel);
						recognizeMsgLabel.setText("Ready to recognize!");
						recognizeAction.setEnabled(true);
					}
				}
			};
		}
		return recognizeAction;
	}

	/**
	 * Defines the scroll pane containing the recognition result list.
	 * 
	 * @return the scroll pane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setBounds(320, 7, 437, 102);
			jScrollPane1.setViewportView(getTopList());
		}
		return jScrollPane1;
	}

	/**
	 * Returns the buttongroup for capturer input types.
	 * 
	 * @return the button group
	 */
	private ButtonGroup getInputTypeButtonGroup() {
		if (inputTypeButtonGroup == null) {
			inputTypeButtonGroup = new ButtonGroup();
		}
		return inputTypeButtonGroup;
	}

	
	/**
	 * Returns the radio button for pen input.
	 * 
	 * @return the radio button
	 */
	private JRadioButton getPenRadioButton() {
		if (penRadioButton == null) {
			penRadioButton = new JRadioButton();
			penRadioButton.setText("Pen");
			penRadioButton.setBounds(88, 16, 50, 20);
			penRadioButton.setActionCommand("Pen");
			getInputTypeButtonGroup().add(penRadioButton);
		}
		return penRadioButton;
	}

	/**
	 * Returns the radio button for mouse input, selected by default.
	 * 
	 * @return the radio button
	 */
	private JRadioButton getMouseRadioButton() {
		if (mouseRadioButton == null) {
			mouseRadioButton = new JRadioButton();
			mouseRadioButton.setText("Mouse");
			mouseRadioButton.setBounds(22, 16, 66, 20);
			mouseRadioButton.setSelected(true);
			mouseRadioButton.setActionCommand("Mouse");
			getInputTypeButtonGroup().add(mouseRadioButton);
		}
		return mouseRadioButton;
	}

	/**
	 * Returns the radio button for touch input.
	 * 
	 * @return the radio button
	 */
	private JRadioButton getFingerRadioButton() {
		if (fingerRadioButton == null) {
			fingerRadioButton = new JRadioButton();
			fingerRadioButton.setText("Touch");
			fingerRadioButton.setBounds(134, 17, 62, 19);
			fingerRadioButton.setActionCommand("Finger");
			getInputTypeButtonGroup().add(fingerRadioButton);
		}
		return fingerRadioButton;
	}

	/**
	 * Creates associated action for style many samples input.
	 * 
	 * @return associated action.
	 */
	private AbstractAction getStylesAction() {
		stylesAction = new AbstractAction("", new ImageIcon(
				"img" + File.separator + "icons" + File.separator + "checkmany.png")){
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String var = variantsTabbedPanel.getSelectedComponent().
					getName();
				if(var.equals(ALL_VARIANTS_TAB_PANEL) || 
					var.equals(NEW_VARIANT_TAB_PANEL)){
					JOptionPane.showMessageDialog(bottomPanel, 
						"Please, select an existing style first.");
				}else{
					mvd = new MultiVariantDialog(null);
					mvd.populateWithSymbol(currentButton.getSymbol(), currentButton.
						getSymbol().getVariantIndex(variantsTabbedPanel.getSelectedComponent().getName()));
					mvd.setModal(true);
					
					mvd.addWindowListener(new WindowAdapter(){
						@Override
						public void windowClosing(WindowEvent e){
							currentButton.getSymbol().getVariant(
								variantsTabbedPanel.getSelectedComponent().getName())
								.clearEmptySamples();
							captureCanvas.repaint();
							repaintMainSamplesRenderers();
						}
					});
					
					mvd.setLocationRelativeTo(FormsApplet.this);
					mvd.setVisible(true);
					modelSaved = false;
				}
			}
		};
		return stylesAction;
	}

	/**
	 * Returns progress bar showing the progress of the profile.
	 * 
	 * @return the progress bar
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setBounds(22, 84, 245, 20);
			progressBar.setStringPainted(true);
			progressBar.setFocusable(false);

		}
		return progressBar;
	}

	
	/**
	 * Panel for catalog with scroll.
	 * 
	 * @param catalog the catalog to lay out
	 * @param catalogIndex index of catalog
	 * @return the scroll pane
	 */
	private JScrollPane getButtonsScrollPanel(Catalog catalog, int catalogIndex) {
		JScrollPane catalogPane = new JScrollPane();
		catalogPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		catalogPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		JPanel catalogPanel = (JPanel) createCatalogPanel(catalog, catalogIndex);
		catalogPanel.setLayout(new GridLayout(0, 12, 4, 4));
		catalogPane.setViewportView(catalogPanel);
		catalogPane.validate();
		return catalogPane;
	}
	
	/**
	 * Panel for all variants with scroll.
	 * 
	 * @return the scroll pane
	 */
	private JScrollPane getVariantsVerticalScrollPanel() {
		JScrollPane variantsPane = new JScrollPane();
		variantsPane.setName(ALL_VARIANTS_TAB_PANEL);
		variantsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		variantsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		variantsPane.setViewportView(getAllVariantsPanel());
		variantsPane.validate();
		return variantsPane;
	}
	
	
	/**
	 * Creates the action of the reload button.
	 * @return the action
	 */
	private AbstractAction getReloadAction() {
		if (reloadAction == null) {
			reloadAction = new AbstractAction("Reload",
					null) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// An unauthenticated user is asked to log in first.
					if (!authenticated){
						lgd.setLocationRelativeTo(mainSplitPanel);
						lgd.setVisible(true);
						LogInDialog.setReload();
					}else {
						new ReloadWorker().execute();
					}
				}
			};
		}
		return reloadAction;
	}

	public void setSize(int width, int height){
		super.setSize(width, height);
		this.validate();
	}
	
	/**
	 * Returns the log in button.
	 * @return the button
	 */
	private JButton getLogInButton() {
		if (logInButton == null) {
			logInButton = new JButton();
		}
		return logInButton;
	}

	private void logInButtonActionPerformed(ActionEvent event){
		if(!isReloaded){
			LogInDialog.setNoAction();
		}
		lgd.setLocationRelativeTo(mainSplitPanel);
		lgd.setVisible(true);
	}
	
	private void logOutButtonActionPerformed(ActionEvent event){
		authenticated = false;
		LogInDialog.logOut();
		username = "";
		password = "";
		authenticationStatusLabel.setText(STATUS_TEXT);
		authenticationStatusLabel.repaint();
		closeModel();
		switchMenuState(modelOpened, authenticated);
	}
	
	/**
	 * Label showing the authentication status.
	 * 
	 * @return the label
	 */
	private JLabel getAuthenticationStatusLabel() {
		if (authenticationStatusLabel == null) {
			authenticationStatusLabel = new JLabel();
			authenticationStatusLabel.setLayout(null);
			authenticationStatusLabel.setText(STATUS_TEXT);
			authenticationStatusLabel.setBounds(283, 86, 245, 16);
			authenticationStatusLabel.setDebugGraphicsOptions(DebugGraphics.BUFFERED_OPTION);
			authenticationStatusLabel.setHorizontalAlignment(SwingConstants.LEFT);
			authenticationStatusLabel.setFocusable(false);
		}
		return authenticationStatusLabel;
	}

	/**
	 * Shows progress bar label. When used for heavy tasks, like reloading 
	 * and submission, shows the progress bar.
	 * @param visible shows if visible is true.
	 */
	private void showProgressBar(boolean visible) {
		if (visible) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			progressLabel.setVisible(true);
		} else {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			progressLabel.setVisible(false);
		}
	}

	private JPanel getMainSamplesPanel() {
		if (mainSamplesPanel == null) {
			mainSamplesPanel = new JPanel();
			GridLayout mainSamplesPanelLayout = new GridLayout(3, 3);
			mainSamplesPanelLayout.setHgap(4);
			mainSamplesPanelLayout.setVgap(4);
			mainSamplesPanelLayout.setColumns(1);
			mainSamplesPanel.setLayout(mainSamplesPanelLayout);
			mainSamplesPanel.setBounds(262, 82, 188, 188);
			mainSamplesPanel.setPreferredSize(new Dimension(188, 188));
			for (int i =0;i<DEFAULT_RENDERERS_SIZE;i++){
				mainSamplesRenderers[i].addMouseListener(new MouseAdapter(){
					@Override
					public void mouseEntered(MouseEvent e){
						rendererItemMouseEvent(e);
					}
					
					@Override
					public void mouseExited(MouseEvent e){
						rendererItemMouseEvent(e);
					}
					
					@Override
					public void mouseClicked(MouseEvent e){
						rendererItemMouseEvent(e);
					}
				});
				mainSamplesPanel.add(mainSamplesRenderers[i]);
			}
		}
		return mainSamplesPanel;
	}
	
	private int getRendererIndex(TracesRenderer[] renderers, TracesRenderer _renderer){
		int len = renderers.length;
		for(int i=0; i<len; i++){
			if(renderers[i]==_renderer)
				return i;
		}
		return -1;
	}
	
	private void activateSample(int varInd, int sampleInd){
		for(int i=0; i<mainSamplesRenderers.length; i++){
			mainSamplesRenderers[i].setDoAnimation(false);
		}
		updateMainSamplesRenderers(varInd, sampleInd);
		int ind = sampleInd%DEFAULT_RENDERERS_SIZE;
		
		rendererClickHandler(mainSamplesRenderers[ind]);
	}
	
	/**
	 * Handles the mouse click on the samples panel item.
	 * If user is currently in <i>ALL_VARIANTS_TAB_PANEL</i> 
	 * then it switches to the variant of the calling sample and
	 * focuses that sample so user can take action on it. If the
	 * user is not in that panel, then it simply loads this sample
	 * on the capture canvas and starts animating it so user can
	 * edit it if they want to.
	 */
	private void rendererClickHandler(TracesRenderer renderer) {
		if (variantsTabbedPanel.getSelectedComponent().getName().equals(ALL_VARIANTS_TAB_PANEL)) {
			if (renderer.getSample().size() > 0) {
				String s = renderer.getName();
				int sampleInd = Integer.parseInt(s.substring(0, s.indexOf('-')));
				String varName = s.substring(s.indexOf('-')+1);
				variantsTabbedPanel.setSelectedIndex(getComponentByName(variantsTabbedPanel, varName));
				int vInd = currentButton.getSymbol().getVariantIndex(varName);
				activateSample(vInd, sampleInd);
			}
		} else {
			captureCanvas.setTraceList(renderer.getSample());
			rendererIndex = getRendererIndex(mainSamplesRenderers, renderer);
			for(int i=0; i<mainSamplesRenderers.length; i++){
				mainSamplesRenderers[i].setDoAnimation(false);
			}
			renderer.setDoAnimation(true);
		}
		System.out.println(renderer.getSample().getLabel());
	}

	/**
	 * Does different actions when user clicks or hovers over items in the samples panel.
	 * @param e the mouse event
	 */
	protected void rendererItemMouseEvent(MouseEvent e) {
		TracesRenderer renderer = (TracesRenderer) e.getComponent();
		int id = e.getID();
		if (id == MouseEvent.MOUSE_CLICKED && !e.isPopupTrigger()) {
			rendererClickHandler(renderer);
		} else if (id == MouseEvent.MOUSE_ENTERED) {
			renderer.setDoAnimation(true);
			renderer.repaint();
		} else if (id == MouseEvent.MOUSE_EXITED && 
					rendererIndex !=
					getRendererIndex(mainSamplesRenderers, renderer)) {
			renderer.setDoAnimation(false);
			renderer.repaint();
		}
	}

	private void tracesRendererMouseClicked(MouseEvent e){
		if(getTracesRenderer().getSample().size()!=0){
			captureCanvas.setTraceList(getTracesRenderer().getSample());
			captureCanvas.repaint();
		}
	}
	
	private void variantMouseClicked(MouseEvent e){
		String variantName = ((TracesRenderer)e.getComponent()).getName();
		variantsTabbedPanel.setSelectedIndex(getComponentByName(variantsTabbedPanel, variantName));
	}
	
	/**
	 * @return Label above the sample panel.
	 */
	private JLabel getProvidedSamplesLabel() {
		if (providedSamplesLabel == null) {
			providedSamplesLabel = new JLabel();
			providedSamplesLabel.setText("Provided Samples");
			providedSamplesLabel.setBounds(253, 57, 84, 14);
			providedSamplesLabel.setToolTipText("Label-Variant-Number of Strokes");
		}
		return providedSamplesLabel;
	}
	
	/**
	 * Returns sample panel
	 * @return the panel
	 */
	private JPanel getProvidedSamplesPanel() {
		if (ProvidedSamplesPanel == null) {
			ProvidedSamplesPanel = new JPanel();
			ProvidedSamplesPanel.setBounds(230, 14, 212, 248);
			ProvidedSamplesPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			ProvidedSamplesPanel.add(getProvidedSamplesLabel());
			ProvidedSamplesPanel.add(getMainSamplesPanel());
			ProvidedSamplesPanel.add(getPrevMainSamplesButton());
			ProvidedSamplesPanel.add(getSamplesPage());
			ProvidedSamplesPanel.add(getNextMainSamplesButton());
		}
		return ProvidedSamplesPanel;
	}

	private JButton getPrevMainSamplesButton() {
		if (prevMainSamplesButton == null) {
			prevMainSamplesButton = new JButton();
			prevMainSamplesButton.setText("<");
			prevMainSamplesButton.setAction(getPrevMainSample());
		}
		return prevMainSamplesButton;
	}

	private JButton getNextMainSamplesButton() {
		if (nextMainSamplesButton == null) {
			nextMainSamplesButton = new JButton();
			nextMainSamplesButton.setText(">");
			nextMainSamplesButton.setAction(getNextMainSample());
		}
		return nextMainSamplesButton;
	}

	/**
	 * Label with animation shown while load/save
	 * operations are running.
	 * 
	 * @return the label
	 */
	private JLabel getProgressLabel() {
		if (progressLabel == null) {
			ImageIcon loadingGif = new ImageIcon("bar.gif");
			progressLabel = new JLabel(loadingGif);
			progressLabel.setBounds(577, 6, 172, 35);
			progressLabel.setVisible(false);
		}
		return progressLabel;
	}

	/**
	 * Returns the reload button.
	 * 
	 * @return the button
	 */
	private JButton getReloadButton() {
		if (reloadButton == null) {
			reloadButton = new JButton();
		}

		return reloadButton;
	}

	private JTabbedPane getVariantsTabbedPanel() {
		if (variantsTabbedPanel == null) {
			variantsTabbedPanel = new JTabbedPane();
			variantsTabbedPanel.setBounds(12, 16, 311, 240);
			variantsTabbedPanel.addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e) {
					mainSamplesPage = 1;
					updatePaging();
					JTabbedPane tab = ((JTabbedPane) 
						e.getSource());
					if (tab.getSelectedIndex() > -1) {
						if (tab.getSelectedComponent().getName().equals(ALL_VARIANTS_TAB_PANEL)) {
							if (!animateVariants) {
								animateButton.setEnabled(false);
								for(Component c: variantsTabbedPanel.getComponents()){
									if(c instanceof JScrollPane){
										for(Component c2: ((JPanel) ((JScrollPane) 
											c).getViewport().getComponents()[0]).getComponents()){
											if(c2 instanceof TracesRenderer){
												((TracesRenderer) c2).setDoAnimation(true);
												((TracesRenderer) c2).repaint();
											}
										}
										break;
									}
								}
							}
						} else {
							for(Component c: ((JPanel)variantsTabbedPanel.getSelectedComponent()).getComponents()){
								if(c instanceof TracesRenderer){
									currentRenderer = ((TracesRenderer)c);
								}
							}
						}
						prevButton.setEnabled(true);
						nextButton.setEnabled(true);

						// get current tab's variant
						String s = variantsTabbedPanel.getSelectedComponent().getName();

						int vInd = currentButton.getSymbol().getVariantIndex(s);
						if(vInd>-1){
							int displayCount = currentButton.getSymbol().
								getVariant(vInd).nonEmptySamplesSize();
									updateMainSamplesRenderers(vInd, 
										1+(int) Math.floor(displayCount/DEFAULT_RENDERERS_SIZE)*
										DEFAULT_RENDERERS_SIZE);
						}else{
							updateMainSamplesRenderers(vInd, 0);
						}
						mainSamplesPanel.repaint();

						TimerTask task = new TimerTask(){
					        public void run(){
								for(Component c: variantsTabbedPanel.getComponents()){
									if(c instanceof JScrollPane){
										for(Component c2: ((JPanel) ((JScrollPane) 
											c).getViewport().getComponents()[0]).getComponents()){
											if(c2 instanceof TracesRenderer){
												((TracesRenderer) c2).setDoAnimation(false);
												((TracesRenderer) c2).repaint();
											}
										}
										animateButton.setEnabled(true);
										break;
									}
								}
							}
						};

						if(!animateVariants){
							// a Swing timer runs the task once on the event thread
							Timer timer = new Timer(TIMEOUT_ANIMATE_VARIANTS, new ActionListener(){
								public void actionPerformed(ActionEvent ev){
									task.run();
								}
							});
							timer.setRepeats(false);
							timer.start();
						}
					}
				}
			});
		}
		return variantsTabbedPanel;
	}
	
	private JLabel getSamplesPage() {
		if (samplesPage == null) {
			samplesPage = new JLabel();
		}
		return samplesPage;
	}
	
	public File readZipFiles(ZipInputStream stream)
    {
		ZipEntry entry = null;
		File actualFile=null;
		try{
			while((entry = stream.getNextEntry() )!=null){
		    String name = entry.getName();
		    System.out.println("File ::" + name); 
		   actualFile= new File(name); 
		   if((actualFile.getParent()==null && actualFile.isDirectory())){
			   break;
		   }
		 FileOutputStream out = new FileOutputStream(actualFile);
		 byte[] buffer = new byte[1024];
		 int len;
		 while ((len = stream.read(buffer)) > 0)
			 out.write(buffer, 0, len);
		 out.close();
		 final RandomAccessFile raf = new RandomAccessFile(name, "r");

		 String str;
		  if ((str = raf.readLine ()) != null)
		    System.out.println (str);
		  raf.close();
		  stream.closeEntry();
		}
		stream.close();
		return actualFile;
        }catch (Exception ex){
		   ex.printStackTrace();
		}
		return actualFile;
     } 
	
	private class ReloadWorker extends SwingWorker<String, Void> {
		@Override
		protected String doInBackground() throws Exception {
			ZipInputStream input = null;
			try {
				showProgressBar(true);
				DBConnect.doHttpUrlConnectionAction(getServerAddress()+"data/reload.php", getAuthorization());
				System.out.println();
				System.out.println("communicating with server");
				int responseCode = 200;
				submitButton.setEnabled(false);
				URL url = new URL(getServerAddress() + "data/" + getUsername() +".zip");
				InputStream inputStream = url.openConnection().getInputStream();
				input = new ZipInputStream(new BufferedInputStream(inputStream));
				
				// the model and its panels are laid out on the event thread
				final File file = readZipFiles(input);
				FutureTask<Void> open = new FutureTask<Void>(new Callable<Void>() {
					public Void call() throws Exception {
						openModel(file, model);
						return null;
					}
				});
				SwingUtilities.invokeAndWait(open);
				open.get();
				if (responseCode != 200)
					throw new Exception("Could not reload.");
				showProgressBar(false);
				return "Reloaded successfully.";
				
			} catch (Exception e) {
				e.printStackTrace();
				showProgressBar(false);
				return "Reloading failed due to a problem in connecting with the server.\n"+
				"The server may be down currently, or there may be a problem with your internet connection.";
			} finally {
				if(input!=null)
					input.close();
			}
		}

		@Override
		protected void done() {
			String message = "";
			try {
				message = get();
			} catch (Exception e) {
				e.printStackTrace();
				message = "Error: " + e.getMessage();
			}
			JOptionPane.showMessageDialog(FormsApplet.this, message);
			submitButton.setEnabled(true);

			isReloaded = true;
			captureCanvas.clearInkCanvas();
			captureCanvas.repaint();
			topList.setModel(new DefaultListModel());
			if (model.catalogsSize() != 0)
				focusSymbol(0, 0);
		}
	}

	private class SubmissionWorker extends SwingWorker<String, Void> {
		@Override
		protected String doInBackground() throws Exception {
			String ret = "", msg = "";
			ObjectInputStream inputStream = null;
			try {
				submitButton.setEnabled(false);
				showProgressBar(true);
				String serverAddress = getServerAddress();
				URL url = new URL(serverAddress + "submit.php");
				final File file = new File(getUsername()+".dat");
				FileOutputStream fos = new
						FileOutputStream(file);
				OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
				try {
					model.toXML(out);
				} finally {
					out.close();
				}
				
				List<File> files = new ArrayList<File>();
				files.add(file);
				int responseCode = 1;
				
				Uploader uploader = new Uploader();
				uploader.upload(url, files, getAuthorization());
				DBConnect.doHttpUrlConnectionAction(serverAddress + "data/insert.php", getAuthorization());
				
				if (responseCode != 1) {
					msg = "Submission completed, but server returned an error about the submitted data.";
				} else {
					msg = "Submitted successfully.";
					showProgressBar(false);
				}
				ret =  msg;
			} catch (Exception e) {
				e.printStackTrace();
				showProgressBar(false);
				return e.getMessage()+"\nSubmission failed due to a problem in connecting with the server.\n"
					+ "The server may be down currently, or you have a problem in your internet connection.";
			}finally{
				if(inputStream!=null)
					inputStream.close();
			}
			return ret;		
		}

		@Override
		protected void done() {
			String message = "";
			try {
				message = get();
			} catch (Exception e) {
				e.printStackTrace();
				message = "Error Happened: " + e.getMessage();
			}
			JOptionPane.showMessageDialog(FormsApplet.this, message);
			submitButton.setEnabled(true);
		}
	}
}
