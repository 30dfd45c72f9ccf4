/*
 * Coordinates an ink chat session: parsed InkML reaches the trace callbacks, which, depending on
 * the application mode and the processor's parsing mode, render traces through the UI manager,
 * queue them for animation, or also rebroadcast them to a call partner. Locally drawn ink is
 * parsed and rendered first, then sent out only while a call is active. Remote annotation signals
 * are dispatched to delete, clear, background and paging operations. Paging works on page counters
 * held statically in CommandPanel: the current page is archived, the canvas cleared, and the
 * target page reloaded in PAGING mode before STREAMING mode is restored.
 */
package ink.applications.inkchat;

import com.skype.SkypeException;
import com.skype.User;

import ink.animation.AnimationPlayer;
import ink.animation.AnimationPlayerAdapter;
import ink.canvas.ImageCanvas;
import ink.chat.ParticipantList;
import ink.chat.Profile;
import ink.chat.Skype4Ink;
import ink.chat.Skype4InkListener;
import ink.elements.Brush;
import ink.external.inkml.InkProcessor;
import ink.external.inkml.InkProcessorListener;
import ink.external.inkml.ParsingMode;
import ink.external.inkml.Trace;
import ink.external.inkml.TraceDataElement;
import ink.external.inkml.TraceGroup;
import ink.ui.AnnotationEvent;
import ink.ui.CommandPanel;
import ink.ui.UIManager;
import ink.ui.UIManagerListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InkChat {
	/**
	 * For logging. This should already be set up at program start.
	 */
	private static Logger log = Logger.getLogger(InkChat.class.getName());
	
	private InkProcessor inkProcessor;
	private UIManager uiManager;
	private AnimationPlayer animationPlayer;
	private Skype4Ink skype4ink;
	private Profile profile = new Profile();
	private ApplicationMode appMode;
	
	public InkChat() {
		// Set before any listener is registered, so onTraceReceived never sees a null mode.
		setApplicationMode(ApplicationMode.FreeFlow);
		// This will setup the ink chat
		inkProcessor = new InkProcessor();
		// The UI starts with the profile's user ID; setSkypeProfile later replaces it with the
		// Skype ID.
		uiManager = new UIManager(profile.getUserID());
		animationPlayer = new AnimationPlayer();
		skype4ink = Skype4Ink.getInstance();
		
		// Register listeners that forward events to this instance
		inkProcessor.addEventListener(new InkProcessorListener(this));
		uiManager.attachListener(new UIManagerListener(this));
		animationPlayer.addListener(new AnimationPlayerAdapter(this));
	}
	
	public void resetInkSession() {
		inkProcessor.resetInk();
	}
	
	public void setParsingMode(ParsingMode mode) {
		inkProcessor.setParsingMode(mode);
	}
	
	/**
	 * Called by the {@link InkProcessor}.
	 * @param trace
	 */
	public void onTraceReceived(Trace trace) {
		ink.elements.Trace inkTrace = ink.elements.Trace.fromInkML(trace);
		// Animation mode bypasses the parsing-mode rules: every trace is queued for the player and
		// nothing is rendered here.
		if (appMode.equals(ApplicationMode.Animation)) {
			animationPlayer.addTraceToPlayingQueue(inkTrace);
		}
		else {			
			if (ParsingMode.STREAMING.equals(inkProcessor.getParsingMode())) {
				renderTrace(inkTrace);
			}
			else if (ParsingMode.ARCHIVING.equals(inkProcessor.getParsingMode())) {
				// Pointer and selection strokes are skipped when archived ink is replayed; all
				// other traces are drawn and re-sent in streaming InkML form.
				if (Brush.Shape.pointer.equals(inkTrace.getBrush().getShape())||
					Brush.Shape.selection.equals(inkTrace.getBrush().getShape()))
					return;
				else {
					renderTrace(inkTrace);
					// archived ink is also sent to the remote client
					attemptToBroadcastInk(inkTrace.toInkMLStreaming());
				}
			}
			else if (ParsingMode.PAGING.equals(inkProcessor.getParsingMode())) {
				// Page reloads also drop pointer and selection strokes but, unlike ARCHIVING, send
				// nothing to the call partner.
				if (Brush.Shape.pointer.equals(inkTrace.getBrush().getShape())||
					Brush.Shape.selection.equals(inkTrace.getBrush().getShape()))
					return;
				else {
					renderTrace(inkTrace);
				}
				
			}
			else {
				// Any other parsing mode discards the trace.
				return;
			}
		}
	}
	
	public void renderTrace(ink.elements.Trace trace) {
		uiManager.renderTrace(trace);
	}
	
	/**
	 * Called by the {@link InkProcessor}.
	 * @param traceDataElement
	 */
	public void onTraceDataReceived(TraceDataElement traceDataElement) {
		String elementType = traceDataElement.getElementType();
		// Dispatch is by simple class name: "Trace" elements go to onTraceReceived, and groups are
		// walked recursively so nested groups flatten into single-trace callbacks in list order;
		// other element types are ignored.
		if (elementType.equals(ink.elements.Trace.class.getSimpleName())) {
			onTraceReceived((Trace)traceDataElement);
		}
		else if (elementType.equals(TraceGroup.class.getSimpleName())) {
			TraceGroup traceGroup = (TraceGroup)traceDataElement;
			for(TraceDataElement element : traceGroup.getTraceDataList()) {
				onTraceDataReceived(element);
			}
		}
	}
	
	public void setJoinStrokes(boolean state) {
		inkProcessor.joinTracePieces(state);
	}
	
	public void exit() {
		//Disconnect Skype and close the application
		skype4ink.exitSkype();
		System.out.println("Exit");
		log.info("Exit.");
		// System.exit ends the JVM, so nothing after this call runs.
		System.exit(0);
	}
	
	/**
	 * Broadcast ink that is generated locally. This function will parse the
	 * InkML first to render it locally. If the user is in a Skype call, the
	 * ink is then also sent over to the remote client.
	 * @param inkml
	 */
	public void sendInkWithLocalParsing(String inkml) {
		// parse locally
		parseInkStream(inkml);
		// Broadcasting happens even if local parsing failed, because parseInkStream catches and
		// logs its errors.
		attemptToBroadcastInk(inkml);
	}
	
	/**
	 * Sends the ink to the remote client if the user is in a Skype call.
	 * @param inkml
	 */
	public void attemptToBroadcastInk(String inkml) {
		// Outside a call the ink is simply dropped, not held for later.
		if (skype4ink.isInACall())
			skype4ink.deliverInk(inkml);
	}
	
	
	/**
	 * Parses the ink stream; parsing errors are logged.
	 * @param inkml
	 */
	public void parseInkStream(String inkml) {
		log.finer("Parse ink: " + inkml);
		// Catching Throwable keeps malformed incoming ink from propagating to the caller; failures
		// only reach the log at INFO.
		try {
			inkProcessor.parseInkMLStream(inkml);
		}
		catch (Throwable e) {
			log.log(Level.INFO, "Error parsing incoming ink.", e);
		}
	}

	public void loadInk(String filename) {
		log.fine("Loading archived ink from file: " + filename);
		inkProcessor.parseInkMLFile(filename);
	}
	
	public void saveInk(String filename) {
		inkProcessor.saveInk(filename);
	}
	
	public void animateInk(String filename) {
		// Switching to Animation first routes traces parsed from the file into the player's queue
		// instead of onto the canvas; FreeFlow is restored once animateInk returns.
		setApplicationMode(ApplicationMode.Animation);
		animationPlayer.initialize();
		inkProcessor.parseInkMLFile(filename);
		animationPlayer.animateInk();
		setApplicationMode(ApplicationMode.FreeFlow);
	}
	
	public void clearInkCanvas(){
		uiManager.clearInkCanvas();
	}
	
	public void clearSelectionCanvas(){
		uiManager.clearSelectionCanvas();
	}
	
	public void executeAnnotationSignal(AnnotationEvent signal) {
		// we have received a signal from the remote client.
		if (signal == null) {
			log.warning("The signal has not been defined");
			return;
		}
		
		else {
			log.finest("AnnotationSignal received "+signal.toString()+".");
			switch (signal.getAnnotationSignal()) {
			case DELETE:
				log.finest("delete trace annotation: " + signal.getArgs());
				String traceId = signal.getArgs();
				// The same argument string goes to both the session and the UI;
				// removeTraceFromInkSession splits it into separate IDs.
				removeTraceFromInkSession(traceId);
				uiManager.deleteTraces(traceId);
				break;
			case REDO:
				// REDO is only logged; redoTrace is not called from here.
				log.finest("Redo trace annotation: " + signal.getArgs());
				break;
			case BACKGROUND:
				ImageCanvas.BackgroundType type = null;
				try {
					// valueOf needs the exact constant name; an unknown name throws, leaving type
					// null so the case falls to the log message below.
					type = ImageCanvas.BackgroundType.valueOf(signal.getArgs());
				} catch (IllegalArgumentException e) {
				}
				if (type != null) 
					setCanvasBackground(type);
				else
					log.info("Unsupported background type: " + signal.getArgs());
				break;
			case CLEAR:
				this.resetInkSession();
				this.clearInkCanvas();
				break;
			case LOADINK:
				// LOADINK empties the session and canvas the same way CLEAR does.
				resetInkSession();
				clearInkCanvas();
				break;
			case CLEARSELECTIONCANVAS:
				clearSelectionCanvas();
				break;
			case PAGEUP:
				// Page 1 is the lower bound: nothing is paged and the counter is left alone.
				if(CommandPanel._currentPage <= 1){
					log.warning("This is the first page");
					postStatus("This is the first page");
					break;
				}
				else{
					// pageUp reads the counter before it is decremented: on page 3 it archives
					// page 3 and loads page 2, then the counter drops to 2.
					pageUp();
					CommandPanel._currentPage -= 1;
				}	
				break;
			case PAGEDOWN:
				// pageDown runs before the counters move, so it archives the current page and
				// loads the next one.
				pageDown();
				if(CommandPanel._currentPage < CommandPanel._pages){
					CommandPanel._currentPage ++;
				}	
				else if(CommandPanel._currentPage == CommandPanel._pages){
					CommandPanel._currentPage ++;
					CommandPanel._pages ++;
				}
			default:
				break;
			}
		}
	}
	
	public void removeTraceFromInkSession(String traceIds) {
		if (traceIds == null) {
			return;
		}
		
		// The default StringTokenizer splits on whitespace, so "t1 t2" removes t1 then t2; an
		// empty string removes nothing.
		StringTokenizer tokenizer = new StringTokenizer(traceIds);
		while(tokenizer.hasMoreTokens()) {
			String traceId = tokenizer.nextToken();
			inkProcessor.removeTrace(traceId);
		}
		
		
	}
	
	public void redoTrace(String traceId) {
		uiManager.redoTrace(traceId);
	}
	
	public void undoTrace(String traceId) {
		uiManager.undoTrace(traceId);
	}
	
	public void pageUp() {
		// The current page is archived under its own number before the canvas is cleared and
		// another page is loaded.
		inkProcessor.archiveInkSession(CommandPanel._currentPage);
		clearInkCanvas();
		postStatus("Loading previous page...");
		int pageNum = CommandPanel._currentPage - 1;
		// PAGING mode during the load makes onTraceReceived render stored traces without pointer
		// or selection strokes and without broadcasting; STREAMING is set again afterwards.
		setParsingMode(ParsingMode.PAGING);
		inkProcessor.loadInkSession(pageNum);
		postStatus("Page " + pageNum + " has been loaded");
		setParsingMode(ParsingMode.STREAMING);
		//Finally, update the page num
		updatePageNum(CommandPanel._currentPage - 1);			
	}
	
	public void pageDown() {
		inkProcessor.archiveInkSession(CommandPanel._currentPage);
		clearInkCanvas();
		// The check fails only when the counter already exceeds the page count; even then the
		// displayed page number still advances by one.
		if (CommandPanel._currentPage <= CommandPanel._pages) {
			postStatus("Loading next page...");
			int pageNum = CommandPanel._currentPage + 1;
			setParsingMode(ParsingMode.PAGING);
			inkProcessor.loadInkSession(pageNum);
			postStatus("Page " + pageNum + " has been loaded");
			setParsingMode(ParsingMode.STREAMING);
		} else {
			log.severe("Current page is larger than pages");
			System.err
					.println("Current page is larger than pages");
		}
		updatePageNum(CommandPanel._currentPage + 1);
	}
	
	public void setCanvasBackground(ImageCanvas.BackgroundType type) {
		uiManager.loadGeneratedBackground(type);
	}
	
	public ExportedInkChatData exportData() {
		// Only the background canvas is exported; ink traces are not part of the result.
		return new ExportedInkChatData(getBackground());
	}
	
	private ImageCanvas getBackground() {
		return uiManager.getImageCanvas();		
	}
	
	public void postStatus(String message){
		uiManager.postStatus(message);
	}
	
	public void updatePageNum(int num){
		uiManager.updatePageNum(num);
	}
	
	/**
	 * Sets the current application mode.
	 * @param mode
	 */
	public void setApplicationMode(ApplicationMode mode) {
		this.appMode = mode;
	}
	
	public ApplicationMode getApplicationMode() {
		return this.appMode;
	}
	
	public void updateAvailableUsers(User[] users){
		uiManager.updateAvailableUsers(users);
	}
	
	public void updateParticipants(ParticipantList participantList){
		uiManager.updateParticipants(participantList);
	}
	
	public void onToggleInfoPanelRequested(boolean show){
		if(show){
			// Showing registers a listener bound to this instance before connecting; hiding only
			// disconnects.
			skype4ink.addListener(new Skype4InkListener(this));
			skype4ink.connect();
		}else
			skype4ink.disconnect();
	}
	
	public void setSkypeProfile(com.skype.Profile userProfile){
		profile.setSkypeProfile(userProfile);
		// The Skype ID replaces the user ID the UI was built with.
		uiManager.assignLocalUserID(profile.getSkypeID());
	}
	
	

	public void onConnectingToFriendRequested(String[] selectedIDs){
		try {
			skype4ink.connectToFriend(selectedIDs);
		} catch (SkypeException e) {
			// Connection failures are logged and printed but not rethrown, so the caller gets no
			// error.
			log.warning("Cannot connect to "+Arrays.toString(selectedIDs)+". "+e.toString());
			e.printStackTrace();
		}
	}
	
	public void onDisconnectingFromFriendRequested(){
		skype4ink.disconnectFromFriend();
	}
	
	public void hideUsers(LinkedList<String> userList){
		skype4ink.hideUsers(userList);
	}
	
	public void clearCursor(String userID){
		uiManager.clearCursor(userID);
	}
	
	public void initializeAnimationProgressSlider(long totalDuration){
		uiManager.initializeAnimationProgressSlider(totalDuration);
	}
}
