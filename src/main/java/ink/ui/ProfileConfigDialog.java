/*
 * Modal dialog for editing a Profile's user ID, password and auto-sync flag. The fields are filled
 * from the profile on construction and again each time the dialog is hidden, so reopening it shows
 * the stored state. Save encodes the password as ISO-8859-1 and hashes it with Profile.md5sum. It
 * then writes the fields into the profile, saves the profile to disk and hides the dialog. The
 * hash replaces the stored password only if the password field was edited.
 */
package ink.ui;

import ink.chat.Profile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProfileConfigDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private Profile _profile;
	private JTextField _userField;
	private JPasswordField _passField;
	private JCheckBox _autoSync;
	/**
	 * Set by any edit to the password field and cleared by resetFields; it tells Save whether the
	 * field holds a new password or still the placeholder.
	 */
	private boolean _passChanged;
	
	private static final Logger log = Logger.getLogger(ProfileConfigDialog.class.getName());
	
	public ProfileConfigDialog(Profile profile, final MouseOverHintManager hintManager) {
		_profile = profile;
		_userField = new JTextField(10);
		_passField = new JPasswordField(10);
		_autoSync = new JCheckBox();
		resetFields();
		
		JButton syncButton = new JButton("Synchronize now");
		JButton saveButton = new JButton("Save config");
		
		hintManager.register(_userField, "Set your InkML.org user name");
		hintManager.register(_passField, "Set your InkML.org password");
		hintManager.register(_autoSync, "Synchronize your InkML.org profile automatically");
		hintManager.register(syncButton, "Synchronize your InkML.org profile now");
		hintManager.register(saveButton, "Save your settings and close this dialog");

		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;

	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    // Every cell gets 2 pixels above and below and 4 at each side.
	    gbc.insets = new Insets(2, 4, 2, 4);

	    // Row 1
	    content.add(new JLabel("Username"), gbc);
	    gbc.weightx = 0;
	    // The input field spans columns 1 to 4, to the right of its one-column label.
	    gbc.gridwidth = 4;
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    content.add(_userField, gbc);
	    
	    // Row 2
	    gbc.weightx = 1;
	    gbc.gridwidth = 1;
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    content.add(new JLabel("Password"), gbc);
	    gbc.weightx = 0;
	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.gridwidth = 4;
	    content.add(_passField, gbc);
	    
	    // Row 3
	    gbc.gridx = 0;
	    gbc.gridwidth = 1;
	    gbc.gridy = 2;
	    gbc.weightx = 0;
	    content.add(new JLabel("Synchronize automatically"), gbc);
	    gbc.gridx = 1;
	    gbc.gridwidth = 1;
	    gbc.gridy = 2;
	    gbc.weightx = 0;
	    content.add(_autoSync, gbc);
	    gbc.gridwidth = 2;
	    gbc.gridx = 2;
	    gbc.gridy = 2;
	    gbc.weightx = 1;
	    content.add(syncButton, gbc);
	    
	    // Row 4
	    gbc.gridx = 0;
	    gbc.gridy = 3;
	    gbc.gridwidth = 4;
	    // Gives the Save row any extra height and keeps the button at the bottom of it.
	    gbc.weighty = 1;
	    gbc.anchor = GridBagConstraints.PAGE_END;
	    content.add(saveButton, gbc);
	    
	    // Any insert, removal or attribute change marks the password as changed, including the
	    // setText calls in resetFields.
	    _passField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				_passChanged = true;
			}

			public void insertUpdate(DocumentEvent e) {
				_passChanged = true;
			}

			public void removeUpdate(DocumentEvent e) {
				_passChanged = true;
			}
	    });
	    
	    saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String user = _userField.getText();
				char[] pass = _passField.getPassword();
				boolean autoSync = _autoSync.isSelected();
				boolean passChanged = _passChanged;
				byte[] iso8859_1Bytes = null;
				
				try {
					Charset iso8859_1 = Charset.forName("iso-8859-1");
				    CharsetEncoder encoder = iso8859_1.newEncoder();
					iso8859_1Bytes = encoder.encode(CharBuffer.wrap(pass)).array();
					// The hash is also computed for an untouched placeholder, but it is stored
					// only when passChanged is true, so an unedited field keeps the existing
					// password.
					String md5 = Profile.md5sum(iso8859_1Bytes);

					_profile.setUserID(user);
					if (passChanged) {
						_profile.setPassword(md5);
					}
					_profile.setAutoSync(autoSync);
					_profile.saveToDisk();
					// Hiding also resets the fields through the setVisible override; if any
					// exception is thrown above, this line is skipped and the dialog stays open.
					setVisible(false);
				} catch (CharacterCodingException e1) {
					log.log(Level.WARNING, "Failed to encode password characters", e1);
				} catch (FileNotFoundException e1) {
					log.log(Level.WARNING, "Profile file not writable", e1);
					JOptionPane.showMessageDialog(ProfileConfigDialog.this, "Error saving profile: "
							+ e1.getMessage(), "Error saving profile", JOptionPane.ERROR_MESSAGE);
				} catch (IOException e1) {
					log.log(Level.WARNING, "IO exception occurred", e1);
				} finally {
					// clear sensitive data
					if (pass != null) {
						Arrays.fill(pass, '\0');
					}
					if (iso8859_1Bytes != null) {
						Arrays.fill(iso8859_1Bytes, (byte )0);
					}
				}
			}
	    });
		
		add(content);
		
		setResizable(false);
		setModal(true);
		this.setTitle("InkML.org Profile Configuration");
		pack();
	}
	
	private void resetFields() {
		// The stored password is never put into the field; an empty stored password leaves the
		// field empty.
		if (_profile.getPassword().length() > 0) {	
			// placeholder text stands in for the stored password
			_passField.setText("12345678");
		} else {
			_passField.setText(null);
		}
		_userField.setText(_profile.getUserID());
		_autoSync.setSelected(_profile.isAutoSync());
		// Must run after setText, whose document events set the flag.
		_passChanged = false;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Any hide, whether after Save or by closing the window, reloads the profile's values and
		// drops unsaved edits.
		if (!b) {
			resetFields();
		}
	}
}
