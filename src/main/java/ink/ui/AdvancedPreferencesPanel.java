/*
 * Builds an Advanced preferences page with two check boxes, stores their states in a Preferences
 * node keyed by their labels, and notifies observers after each save. getUI creates the check
 * boxes, so it must run before the two getters, savePreferences or retrievePreferences, which
 * would otherwise fail on null fields. A state machine attached to the panel lets a drag with
 * button 1 held toggle each check box it crosses.
 */
package ink.ui;

import fr.lri.swingstates.sm.JStateMachine;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;
import fr.lri.swingstates.sm.transitions.Press;
import fr.lri.swingstates.sm.transitions.Release;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Observable;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AdvancedPreferencesPanel extends Observable implements PreferencesEditor {

	/**
	 * Each label string is also the preference key, so editing the text leaves stored values
	 * unread and the defaults in retrievePreferences apply again.
	 */
	private static final String SEND_WHOLE_STROKE = "Send whole stroke";
	private static final String JOIN_CONTINUATIONS_IN_SAVED_INK = "Join continuations in saved ink";

	public static final String TITLE = "Advanced";

	private JCheckBox sendWholeStroke;
	private JCheckBox joinContinuations;

	/**
	 * One GridBagConstraints object is refilled and reused for every component; this works because
	 * GridBagLayout copies the constraints when a component is added.
	 */
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, double wx, double wy, int fill, int anchor) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		gbc.anchor =anchor;
	}

	public boolean isSendingWholeStroke() {
		return sendWholeStroke.isSelected();
	}

	public boolean isJoiningContinuations() {
		return joinContinuations.isSelected();
	}

	@Override
	public JComponent getUI() {
		// BUILD UI
		JPanel advancedPanel = new JPanel(false);
		advancedPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		
		// 		"Send whole stroke"
		sendWholeStroke = new JCheckBox(SEND_WHOLE_STROKE);
		buildConstraints(gbc, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.LINE_START);
		advancedPanel.add(sendWholeStroke, gbc);
		
		//		"Join continuations in saved ink"
		joinContinuations = new JCheckBox(JOIN_CONTINUATIONS_IN_SAVED_INK);
		// Starts checked, matching the true default read back for this key in retrievePreferences.
		joinContinuations.setSelected(true);
		buildConstraints(gbc, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.LINE_START);
		advancedPanel.add(joinContinuations, gbc);
		
		// Crossing interaction: dragging across a check box toggles it
		@SuppressWarnings("unused")
		CrossingInteraction ci = new CrossingInteraction(advancedPanel, JCheckBox.class) {
			@Override
			void invoke(Component c) {
				((JCheckBox)c).setSelected(!((JCheckBox)c).isSelected());
			}
		};
		
		return advancedPanel;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	//////////////////////// PERSISTENCE

	@Override
	public void savePreferences(Preferences prefs) {
		prefs.putBoolean(SEND_WHOLE_STROKE, sendWholeStroke.isSelected());
		prefs.putBoolean(JOIN_CONTINUATIONS_IN_SAVED_INK, joinContinuations.isSelected());

		// setChanged must come first; without it notifyObservers does nothing.
		this.setChanged();
		this.notifyObservers(this);
	}

	@Override
	public void retrievePreferences(Preferences prefs) {
		sendWholeStroke.setSelected(prefs.getBoolean(SEND_WHOLE_STROKE, false));
		joinContinuations.setSelected(prefs.getBoolean(JOIN_CONTINUATIONS_IN_SAVED_INK, true));
	}

	/**
	 * crossOff waits for a button-1 press, out waits for the pointer to enter a component tagged
	 * with the widget class name, and in toggles that component when the pointer leaves it and
	 * goes back to out; releasing button 1 returns to crossOff, so each pass across a box toggles
	 * it once, on exit.
	 */
	abstract class CrossingInteraction {

		public CrossingInteraction(Component canvas, final Class<JCheckBox> widget) {
			new JStateMachine() {

				public State crossOff = new State() {
					Transition press = new Press(BUTTON1, ">> out");
				};

				public State out = new State() {
					Transition enter = new EnterOnTag(widget.getName(), ">> in");
					Transition release = new Release(BUTTON1, ">> crossOff");
				};

				public State in = new State() {
					Transition leave = new LeaveOnTag(widget.getName(), ">> out") {
						public void action() {
							invoke(getComponent());
						}
					};
					Transition release = new Release(BUTTON1, ">> crossOff");
				};
			}.attachTo(canvas);
		}

		abstract void invoke(Component w);
	}

}
