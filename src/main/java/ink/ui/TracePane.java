/*
 * Builds the main drawing pane from a chat panel in the center, a status bar at the bottom and an
 * extensions panel on the east, and routes events between them and one TracePaneListener. The
 * chat, canvas, menu and extensions panels call back into this pane through the listener
 * interfaces it implements. Most callbacks either update the status bar or pass the event up to
 * the TracePaneListener. Incoming traces and undo, redo and delete commands go down to the chat
 * panel. When the recognition panel is enabled, the whole trace list is recognised; the raw
 * results are kept in recognitionResults and their display strings are buffered until updateList
 * pushes and resets them. addTracePaneListener must be called before any event is passed up,
 * because the listener field starts null and those calls would then throw a NullPointerException.
 */
package ink.ui;

import com.skype.User;

import ink.canvas.ImageCanvas;
import ink.canvas.LayeredCanvasListener;
import ink.canvas.SelectionListener;
import ink.canvas.TraceList;
import ink.chat.ParticipantList;
import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.recognizer.RecClass;
import ink.forms.recognizer.Recognizer;
import ink.recogniser.HighLevelRecogniser;
import ink.utils.ImageFileFilter;
import ink.utils.InkMLFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TracePane extends JPanel
        implements ChatPanelListener, LayeredCanvasListener,
        ExtensionsPanelListener, SelectionListener, MenuPanelListener, Observer {
    private static final long serialVersionUID = 9168166111392110107L;
    private static Logger log = Logger.getLogger(TracePane.class.getName());
    /* Gui elements */
    private ExtensionsPanel extensionsPanel;
    private ChatPanel _chat;
    private MenuPanel _menu;
    private StatusPanel _status = new StatusPanel();
    /**
     * Field initializers run in the order written, so _status must already exist here; the hint
     * manager writes its hints into the status bar's message label.
     */
    private MouseOverHintManager _hintManager = new MouseOverHintManager(
            _status._bar);
    /**
     * Holds a single listener, and addTracePaneListener replaces it rather than adding another.
     */
    private TracePaneListener listener;
    /**
     * Set only by addTraceToRecognizeQueue and returned by getRecResults. It is null before the
     * first recognition, or whenever Recognizer.recognize returns null.
     */
    RecClass[] recognitionResults;
    /**
     * One display string per result of the latest recognition; it is replaced by a new empty list
     * before each recognition and after each updateList.
     */
    private ArrayList<String> recognitionResultsToDisplay;

    public TracePane(String localUserId) {

        // The menu panel is not added to this layout; its bar is exposed through getMenuBar for
        // the enclosing window to install.
        _chat = new ChatPanel(_hintManager);
        _menu = new MenuPanel(_hintManager);
        extensionsPanel = new ExtensionsPanel(_hintManager);
        // Must follow the construction of _chat, which this call writes to.
        assignLocalUserID(localUserId);
        // Creates the buffer here so that an updateList before any recognition pushes an empty
        // array instead of throwing.
        initRecResultsToDisplay();
        setLayout(new BorderLayout());

        add(_chat, BorderLayout.CENTER);
        add(_status, BorderLayout.SOUTH);
        add(extensionsPanel, BorderLayout.EAST);

        // Wiring comes last, after every panel exists, so that no callback can reach a field that
        // is not yet set.
        _chat.getLayeredCanvas().addLayeredCanvasListener(this);
        _chat.addChatPanelListener(this);
        _menu.attachListener(this);
        extensionsPanel.attachListener(this);
    }

    public void addTracePaneListener(TracePaneListener listener) {
        this.listener = listener;
    }

    public Dimension canvasDimension() {
        return _chat.getCanvasDimension();
    }

    public void assignLocalUserID(String localUserId) {
        _chat.assignLocalUserID(localUserId);
    }

    public void setAvailableUserList(User[] users) {
        extensionsPanel.setAvailableUserList(users);
    }

    public void setParticipantList(ParticipantList list) {
        extensionsPanel.setParticipantList(list);
    }

    public void displayStatus(String status) {
        _status.setStatus(status);
    }

    public void displayPageNumber(int pageNumber) {
        _status.setPageNum(pageNumber);
    }

    public void clearInkCanvas() {
        _chat.clearInkPanelAndTraceList();
    }

    public void clearSelectionCanvas() {
        _chat.clearSelectionCanvasAndHashmap();
    }

    public void loadDefaultBackground() {
        _chat.setCanvasBackground(ImageCanvas.BackgroundType.Blank);
    }

    @Override
    public void onTraceReported(Trace trace) {
        listener.onTraceReported(trace);
    }

    @Override
    public void onTextReported(String text) {
    }

    @Override
    public void onVideoReported(String video) {
    }

    /**
     * Recolours the sender's name only when the info panel is enabled, then draws the trace
     * through the chat panel; toRender does the same without the recolouring.
     */
    public void onTraceReceived(Trace trace) {
        if (InfoPanel.isEnabled)
            extensionsPanel.updateParticipantNameColor(trace);
        _chat.dispatchTrace(trace);
    }

    @Override
    public void onInkStatusReported(String status) {
        displayStatus(status);
    }

    @Override
    public void onPageDownReported() {
        listener.onPageDownRequested();
    }

    @Override
    public void onPageUpReported() {
        listener.onPageUpRequested();
    }

    /**
     * Does nothing unless the recognition panel is enabled. It asks HighLevelRecogniser to extract
     * one character from the full trace list and recognises only that character.
     */
    private void addTraceToRecognizeQueue() {
        if (RecognitionPanel.isEnabled) {
            TraceList tl = _chat.getLayeredCanvas().getTraceList();
            TraceList character = HighLevelRecogniser.getCharacter(tl);
            // Resets the buffer first, so results from an earlier recognition never mix with this
            // one.
            initRecResultsToDisplay();

            // store recognition results in an attribute
            recognitionResults = Recognizer.recognize(character);

            // iterate through the lists to get the string for each unicode
            if (recognitionResults != null) {
                for (RecClass rc : recognitionResults) {
                    // Drops the first character of each unicode code and reads the rest as hex;
                    // for example, a code ending in "41" gives 0x41 = 65, the character "A". The
                    // cast to char keeps only the low 16 bits.
                    recognitionResultsToDisplay.add(Character.toString((char) Integer
                            .parseInt(rc.getUnicode().substring(1), 16)));
                }
            }
            
            // Runs even when nothing was recognised, so the panel then receives an empty array.
            RecognitionPanel.updateClasses(recognitionResultsToDisplay.toArray(), true);
        }
    }
    
    private void initRecResultsToDisplay() {
        recognitionResultsToDisplay=new ArrayList<String>();
    }

    public JMenuBar getMenuBar() {
        return _menu.getMenuBar();
    }

    public void clearCursor(String userId) {
        _chat.clearCursor(userId);
    }

    @Override
    public void pointCaptured(TracePoint tp) {
        //no op
    }

    @Override
    public void traceCaptured(Trace trace) {
        //no op
    }

    /**
     * Hands input back from the selection canvas to the ink canvas, then recognises only the
     * selected traces. The raw RecClass array goes to the panel, and recognitionResults is left
     * untouched.
     */
    @Override
    public void tracesSelected(TraceList selection) {
        _chat.getSelectionCanvas().setEnabled(false);
        _chat.getInkCanvas().setEnabled(true);
        RecClass[] results = Recognizer.recognize(selection);
        RecognitionPanel.updateClasses(results, false);
    }

    @Override
    public void traceRemoved(Trace trace) {
        //no op
    }

    @Override
    public void onPointReported(TracePoint newPoint) {
        //no op
    }

    public static ImageIcon createImageIcon(String path) {
        return new ImageIcon(path);
    }

    /**
     * Clears the recognition list and the stroke and style texts only when recognition is enabled,
     * but always tells the listener that the canvas was cleared.
     */
    @Override
    public void onCanvasCleared() {
        if (RecognitionPanel.isEnabled) {
            RecognitionPanel.updateClasses(new Object[]{}, true);
            _status.resetRecognitionStatusText();
        }
        listener.onInkCanvasCleared();
    }

    @Override
    public void highlightTrace(Trace trace) {
        //no op
    }

    @Override
    public void unHighlightTrace(Trace trace) {
        //no op
    }

    @Override
    public void highlightEraser(Ellipse2D.Float eraser) {
        //no op
    }

    @Override
    public void unHighlightEraser() {
        //no op
    }

    public void toRender(Trace trace) {
        _chat.dispatchTrace(trace);
    }

    @Override
    public void toRecognize() {
        addTraceToRecognizeQueue();
    }

    @Override
    public void onSelectionCanvasCleared() {
        listener.onClearingSelectionCanvasRequested();
    }

    @Override
    public void sendClearSelectionCanvasSignal() {
        //no op
    }

    @Override
    public void onColorChanged(String color) {
        _status.setColor(color);
    }

    /**
     * The argument is expected to be a PreferencesEditor; any other type fails the cast with a
     * ClassCastException, and null is ignored. The editor is identified by its title: the advanced
     * panel sets the whole-stroke flag locally and passes the joining flag up, the chat panel
     * passes its hidden users up, and any other title does nothing.
     */
    @Override
    public void update(Observable o, Object arg) {
        PreferencesEditor preferencesEditor = (PreferencesEditor) arg;
        if (preferencesEditor == null) {
            return;
        }
        if (preferencesEditor.getTitle().equals(AdvancedPreferencesPanel.TITLE)) {
            AdvancedPreferencesPanel advancedPreferencesPanel = (AdvancedPreferencesPanel) preferencesEditor;
            setSendingWholeStroke(advancedPreferencesPanel.isSendingWholeStroke());
            listener.onJoiningStrokesRequested(advancedPreferencesPanel.isJoiningContinuations());
        } else if (preferencesEditor.getTitle().equals(ChatPreferencesPanel.TITLE)) {
            ChatPreferencesPanel chatPreferencesPanel = (ChatPreferencesPanel) preferencesEditor;
            listener.hideUsers(chatPreferencesPanel.getHiddenUsers());
        }
    }

    private void setSendingWholeStroke(boolean selected) {
        _chat.setSendingWholeStroke(selected);
    }

    /**
     * Cancelling the chooser does nothing. On approval, the canvas and trace list are emptied
     * before the listener loads the file, so loaded ink is not mixed with ink already drawn.
     */
    @Override
    public void loadInk() {
        final JFileChooser fc = new JFileChooser();
        fc.addChoosableFileFilter(new InkMLFileFilter());
        log.finest("Load Ink Item is selected");
        // get file to load
        int returnVal = fc.showOpenDialog(TracePane.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            log.fine("Loading Ink Session");
            File file = fc.getSelectedFile();
            String path = file.getAbsolutePath();
            displayStatus("Loading ink");
            // empty the canvas
            _chat.clearInkPanelAndTraceList();
            // load ink from inkml file
            listener.onInkloaded(path);
            // Set once the listener call returns; this method does not check whether the load
            // succeeded.
            displayStatus("Ink has been successfully loaded");
        }
    }

    @Override
    public void saveInk() {
        final JFileChooser fc = new JFileChooser();
        fc.addChoosableFileFilter(new InkMLFileFilter());
        log.finest("Save Ink Item is selected");
        // get path to where to save
        int returnVal = fc.showSaveDialog(TracePane.this);
        // The InkML filter is only an extra choice in the chooser, so the chosen file may have any
        // name and the path is passed on unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            log.fine("Saving Ink Session");
            File file = fc.getSelectedFile();
            String path = file.getAbsolutePath();
            listener.onSavingInkRequested(path);
            log.finest("Save ink session to " + path);
        }
    }

    @Override
    public void saveImage() {
        log.info("Saving canvas as an image");
        final JFileChooser fc = new JFileChooser();
        ImageFileFilter imageFileFilter = new ImageFileFilter();
        fc.addChoosableFileFilter(imageFileFilter);
        // get path to where to save
        int returnVal = fc.showSaveDialog(TracePane.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String path = fc.getSelectedFile().getAbsolutePath();
            File file = new File(path);
            // The chooser's filter does not stop the user from choosing other files, so the chosen
            // file is checked again here; a rejected name shows a message and nothing is written.
            if (imageFileFilter.accept(file)) {
                _chat.saveInkAsImage(file);
                displayStatus("Saved");
            } else {
                JOptionPane.showMessageDialog(this,
                        "Only png, gif, jpg and jpeg are accepted.",
                        "Invalid Image Type",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    @Override
    public void animateInk() {
        log.info("Animating an inkml file");
        final JFileChooser fc = new JFileChooser();
        fc.addChoosableFileFilter(new InkMLFileFilter());
        int returnVal = fc.showOpenDialog(TracePane.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            String path = file.getAbsolutePath();
            log.finest("Playback button is clicked");
            displayStatus("Start playing back");
            // Clears the canvas first so the playback starts from an empty page.
            clearInkCanvas();
            listener.onAnimatingInkRequested(path);
            displayStatus("Ink has been successfully loaded");
        }
    }

    @Override
    public void exitApp() {
        listener.exitApp();
    }

    public void loadGeneratedBackground(ImageCanvas.BackgroundType type) {
        _chat.setCanvasBackground(type);
    }

    /**
     * No file filter is set, so any file is handed to the chat panel. Unlike
     * onLoadingBackgroundRequested, the listener is not told about the change.
     */
    @Override
    public void onLoadingCustomBackgroundImageRequested() {
        final JFileChooser fc = new JFileChooser();
        log.finest("Customize Background item is selected");
        // get the file to load from
        int returnVal = fc.showOpenDialog(TracePane.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            log.fine("Changing background");
            File file = fc.getSelectedFile();
            String f = file.getAbsolutePath();
            _chat.loadCustomBackgroundImage(new File(f));
            log.finest("Set background to " + f);
        }
    }

    /**
     * Applies the background locally and also reports it to the listener.
     */
    @Override
    public void onLoadingBackgroundRequested(ImageCanvas.BackgroundType backgroundType) {
        _chat.setCanvasBackground(backgroundType);
        listener.onBackgroundChanged(backgroundType);
    }

    @Override
    public void clearCanvas() {
        _chat.clearCanvases();
    }

    /**
     * Shows or hides the panel, resets and toggles the stroke and style fields, then asks the
     * listener to repack, since the east panel's width may change.
     */
    @Override
    public void setRecognitionPanelVisible(boolean visible) {
        extensionsPanel.showRecognitionPanel(visible);
        setRecognitionStatusVisible(visible);
        listener.resized();
    }

    @Override
    public void openPreferencesDialog() {
        log.fine("Setting up preferences");
        displayStatus("Openning preferences windows");
        PreferencesDialog.showDialog(TracePane.this, true, TracePane.this);
    }

    /**
     * Same pattern as setRecognitionPanelVisible: toggle locally, inform the listener, then
     * repack.
     */
    @Override
    public void setInfoPanelVisible(boolean isVisible) {
        extensionsPanel.showInfoPanel(isVisible);
        listener.onToggleInfoPanelRequested(isVisible);
        listener.resized();
    }

    @Override
    public void onConnectingToFriendRequested(String[] selection) {
        listener.connectToFriend(selection);

    }

    @Override
    public void onDisconnectingFromFriend() {
        listener.disconnectFromFriend();
    }

    @Override
    public void postStatus(String status) {
        displayStatus(status);
    }

    @Override
    public void onPointerDeselected() {
        listener.onPointerDeselected();

    }

    @Override
    public void penUpSideDown() {
        //no op
    }

    @Override
    public void restorePrevBrush() {
        //no op
    }

    /**
     * The duration in milliseconds is handed to the chat panel's animation panel.
     */
    public void initializeAnimationProgressSlider(long milliseconds) {
        _chat.enableAnimationPanel(milliseconds);
    }

    @Override
    public void updateStrokeNumber(int size) {
        _status.setNumStrokes(size);
    }

    @Override
    public void updateVariantNumber(String variantNum) {
        _status.setVariantNum(variantNum);
    }

    /**
     * A single-row GridBag status bar. Columns 0 to 1 hold the message, 2 to 3 the mode, 4 and 5
     * the colour label and swatch, 6 the page, 7 the style and 8 the stroke count. One constraints
     * object is reused for every label.
     */
    private class StatusPanel extends JPanel {

        private static final long serialVersionUID = 7294172460834628506L;
        private static final String NUM_STROKES_TEXT = "# of strokes: ";
        private static final String VARIANT_TEXT = "Style: ";
        /**
         * Size of the colour swatch, which shows the current colour as its opaque background.
         */
        private final Dimension labelSize = new Dimension(15, 15);
        private JLabel _bar;
        private JLabel _pageNum, mode, colorLabel, color, numStrokes, variant;

        public StatusPanel() {
            setLayout(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();
            _bar = new JLabel("");
            _bar.setPreferredSize(new Dimension(260, 15));
            buildConstraints(constraints, 0, 0, 2, 1, 0.5, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_START);
            add(_bar, constraints);

            mode = new JLabel();
            mode.setPreferredSize(new Dimension(175, 15));
            setMode("drawing");
            buildConstraints(constraints, 2, 0, 2, 1, 0.5, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_START);
            add(mode, constraints);

            colorLabel = new JLabel("color: ");
            buildConstraints(constraints, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_START);
            add(colorLabel, constraints);

            color = new JLabel();
            color.setOpaque(true);
            color.setPreferredSize(labelSize);
            // The swatch stays black until setColor is called.
            color.setBackground(Color.BLACK);
            buildConstraints(constraints, 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_START);
            add(color, constraints);

            colorLabel.setLabelFor(color);

            _pageNum = new JLabel(
                    new StringBuilder().append("Page ").append(1).toString());
            _pageNum.setPreferredSize(new Dimension(60, 15));
            buildConstraints(constraints, 6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_END);

            // Margins: top, left, bottom, right
            constraints.insets = new Insets(0, 30, 0, 0);
            add(_pageNum, constraints);

            variant = new JLabel("");
            variant.setPreferredSize(new Dimension(125, 15));
            buildConstraints(constraints, 7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_END);
            // buildConstraints never touches insets, so each label inherits the previous inset
            // unless one is set here: the first four labels get zero, the page label 30 pixels on
            // the left, the style label 60 and the stroke count 30.
            constraints.insets = new Insets(0, 60, 0, 0);
            add(variant, constraints);

            numStrokes = new JLabel("");
            numStrokes.setPreferredSize(new Dimension(100, 15));
            buildConstraints(constraints, 8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                    GridBagConstraints.LINE_END);
            constraints.insets = new Insets(0, 30, 0, 0);
            add(numStrokes, constraints);
        }

        /**
         * Overwrites position, span, weight, fill and anchor, but not insets or padding, which
         * carry over from the previous label.
         */
        private void buildConstraints(GridBagConstraints constraints, int gridx,
                int gridy, int gridwidth, int gridheight, double weightx,
                double weighty, int fill, int anchor) {
            constraints.gridx = gridx;
            constraints.gridy = gridy;
            constraints.gridwidth = gridwidth;
            constraints.gridheight = gridheight;
            constraints.weightx = weightx;
            constraints.weighty = weighty;
            constraints.fill = fill;
            constraints.anchor = anchor;
        }

        public void setStatus(String status) {
            _bar.setText(status);
        }

        private void setPageNum(int pageNum) {
            // For example, 3 shows "Page 3".
            _pageNum.setText("Page " + Integer.toString(pageNum));
        }

        private void setNumStrokes(int num) {
            // For example, 5 shows "# of strokes: 5".
            numStrokes.setText(NUM_STROKES_TEXT + num);
        }

        private void setVariantNum(String num) {
            variant.setText(VARIANT_TEXT + num);
        }

        public void setMode(String modeName) {
            mode.setText("Mode: " + modeName);
        }

        public void setColor(String colorString) {
            // Color.decode accepts decimal, "#", "0x" or octal integer forms, so "#FF0000" gives
            // red; any other text throws a NumberFormatException.
            color.setBackground(Color.decode(colorString));
        }

        public void setRecognitionStatusVisible(boolean isVisible) {
            // Resets the texts before toggling, so stale counts do not show when the fields appear
            // again.
            resetRecognitionStatusText();
            numStrokes.setVisible(isVisible);
            variant.setVisible(isVisible);
        }

        private void resetRecognitionStatusText() {
            numStrokes.setText(NUM_STROKES_TEXT);
            variant.setText(VARIANT_TEXT);

        }

    }

    @Override
    public void updateList() {
        // Pushes the buffered strings of the last recognition, then starts a new empty buffer; a
        // second call with no recognition in between pushes an empty array.
        RecognitionPanel.updateClasses(recognitionResultsToDisplay.toArray(), false);
        initRecResultsToDisplay();
    }
    
    @Override
    public void onUndo(String traceid) {
        listener.onUndo(traceid);  
    }

    @Override
    public void onRedo(String traceid) {
        listener.onRedo(traceid);
    }

    public ImageCanvas getImageCanvas() {
       return _chat.getImageCanvas();
    }

    /**
     * This method and the two below carry commands down to the chat panel, while onUndo, onRedo
     * and tracesDeleted carry the panel's events up to the listener.
     */
    public void deleteTraces(String traceid) {
    	_chat.deleteTraces(traceid);
    }
    public void redoTrace(String traceid) {
        _chat.redoTrace(traceid);
    }

    public void undoTrace(String traceid) {
        _chat.undoTrace(traceid);
    }

    public void setRecognitionStatusVisible(boolean visible) {
       _status.setRecognitionStatusVisible(visible);
    }

    @Override
    public RecClass[] getRecResults() {
        // Returns the array from the last recognition of the whole canvas, not from a selection;
        // it is null before any recognition.
        return recognitionResults;
    }
    
	@Override
	public void tracesDeleted(String traceID) {
		listener.tracesDeleted(traceID);
	}
    

}
