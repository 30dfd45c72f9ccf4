package ink.ui;

import com.skype.User;

import ink.chat.ParticipantList;
import ink.elements.Trace;
import ink.forms.recognizer.RecClass;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * The ExtensionsPanel is a panel that extends the main interface. It currently provides an
 * Info panel (for core Inkie functionality) and a recognition panel (for Inkie classroom
 * functionality).
 */
public class ExtensionsPanel extends JPanel implements InfoPanelListener,
	RecognitionPanelListener {

	/** Serial version UID */
	private static final long serialVersionUID = 3320829929935077360L;

	private static Logger log = Logger.getLogger(ExtensionsPanel.class.getName());
	
	private MouseOverHintManager    hintManager;
	private InfoPanel 				infoPanel;
	private ExtensionsPanelListener listener;

    /**
     * Initialize a new ExtensionsPanel
     * 
     * @param hintManager Hint manager
     */
	public ExtensionsPanel(MouseOverHintManager hintManager) {
		super();
		
		this.hintManager = hintManager;
		
		// Set and initialize the panel
		setLayout(new BorderLayout());
	}

	/**
	 * Attach a listener to the panel
	 * 
	 * @param l The listener
	 */
	public void attachListener(ExtensionsPanelListener l) {
		listener = l;
	}

	/**
	 * Detach any listener from the panel
	 */
	public void detachListener() {
		listener = null;
	}		
		
	/**
	 * Show or hide the InfoPanel
	 * 
	 * @param vis
	 *            Panel visibility
	 */
	public void showInfoPanel(boolean vis) {
		if (vis) {
			// showPanel reuses the static InfoPanel if it already exists, so the listener is
			// attached again each time the panel is shown.
			infoPanel = InfoPanel.showPanel(this, BorderLayout.EAST, hintManager);
			infoPanel.addListener(this);
		}
		else {
			// infoPanel still holds the removed instance after this. disappear drops the static
			// one, so the next show builds a new panel with empty lists.
			infoPanel.removeListener();
			InfoPanel.disappear();
		}
	}
	
	/**
	 * Show or hide the RecognitionPanel
	 * 
	 * @param vis
	 *            Panel visibility
	 */
	public void showRecognitionPanel(boolean vis) {
		// No reference to the recognition panel is kept here. Its listener is attached on every
		// show.
		if (vis)
			RecognitionPanel.showPanel(this, BorderLayout.WEST, hintManager).attachListener(this);
		else
			RecognitionPanel.disappear();
	}
	
	/**
	 * Set the list of available friends, i.e. the list of connectable friends.
	 * This method should then call the corresponding method on the InfoPanel,
	 * which manages the panel showing the list of available friends.
	 * 
	 * @param fl
	 *            The list of available users
	 */
	public void setAvailableUserList(User[] fl) {
		// Calls made before showInfoPanel(true) are only logged, and the user list is dropped.
		if (infoPanel == null) {
			log.warning("Cannot set available user list because it is null");
		} else {
			infoPanel.setAvailUsers(fl);
		}
	}

	/**
	 * Set the participant list when a conversation has started. This method
	 * should then call the corresponding method on the InfoPanel, which manages
	 * the panel showing the list of current participants.
	 * 
	 * @param p
	 *            The list of current participants in the conversation
	 */
	public void setParticipantList(ParticipantList p) {
		if (infoPanel == null) {
			log.warning("Cannot set participant user list because it is null");
		} else {
			infoPanel.setParticipants(p);
		}
	}

	/**
	 * Update the name color associated with a user
	 * 
	 * @param trace Trace
	 */
	public void updateParticipantNameColor(Trace trace) {
		// The participant is matched by the trace's user ID, and its name takes the trace's brush
		// color.
		infoPanel.updateColor(trace.getID().getUserID(), trace.getBrush().getColor());
	}

    // Implementation of InfoPanelListener

	@Override
    public void connectToFriend(String[] userIds) {
		// Each InfoPanel callback is passed on to the ExtensionsPanelListener set through
		// attachListener.
		listener.onConnectingToFriendRequested(userIds);
    }

	@Override
    public void disconnectFromFriend() {
		listener.onDisconnectingFromFriend();
    }

	@Override
    public void postStatus(String message) {
		listener.postStatus(message);
    }

    // Implementation of RecognitionPanelListener

	@Override
    public void fireSelectionEvent(RecClass recClass) {
    }

	@Override
    public void updateList() {
		// Recognition callbacks are passed on to the same attached listener. fireSelectionEvent is
		// the only one handled here, and it does nothing.
		listener.updateList();
    }

	@Override
    public RecClass[] getRecResults() {
	    return listener.getRecResults();
    }

	@Override
    public void updateStrokeNumber(int strokeNumber) {
		listener.updateStrokeNumber(strokeNumber);
    }

	@Override
    public void updateVariantNumber(String variantNumber) {
		listener.updateVariantNumber(variantNumber);
    }
}
