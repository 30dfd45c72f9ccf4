package ink.forms;

import ink.db.DBConnect;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks the user's name and password and checks them against the profiles 
 * database. The dialog is closed with dispose once the user is authenticated 
 * or gives up. It also remembers what the FormsApplet wants to do after the 
 * log in: nothing, submit the profile or reload it.
 */
public class LogInDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final int NO_ACTION = 0;
	private static final int SUBMIT = 1;
	private static final int RELOAD = 2;

	private static int action = NO_ACTION;
	private static boolean authenticated = false;
	private static String username = "";
	private static String password = "";

	private JTextField nameField = new JTextField(15);
	private JPasswordField passwordField = new JPasswordField(15);
	private JLabel messageLabel = new JLabel(" ");

	public LogInDialog(Frame owner) {
		super(owner, "Log in");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("Name :"));
		fields.add(nameField);
		fields.add(new JLabel("Password :"));
		fields.add(passwordField);

		JButton logInButton = new JButton("Log in");
		JButton cancelButton = new JButton("Cancel");
		ActionListener logIn = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logIn();
			}
		};
		logInButton.addActionListener(logIn);
		passwordField.addActionListener(logIn);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(logInButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(fields, BorderLayout.NORTH);
		content.add(messageLabel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(logInButton);
		pack();
	}

	/**
	 * Checks the name and password with the database and closes the dialog 
	 * if they are accepted.
	 */
	private void logIn() {
		String name = nameField.getText().trim();
		String pass = new String(passwordField.getPassword());
		try {
			if (DBConnect.verifyUser(name, pass) != 0) {
				authenticated = true;
				username = name;
				password = pass;
				passwordField.setText("");
				messageLabel.setText(" ");
				dispose();
			} else {
				messageLabel.setText("Wrong name or password.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageLabel.setText("Could not reach the database.");
		}
	}

	/**
	 * @return what is to be done after the log in: 0 nothing, 1 submit, 2 reload
	 */
	public static int getAction() {
		return action;
	}

	public static void setNoAction() {
		action = NO_ACTION;
	}

	public static void setSubmit() {
		action = SUBMIT;
	}

	public static void setReload() {
		action = RELOAD;
	}

	public static boolean isAuthenticated() {
		return authenticated;
	}

	public static String getUsername() {
		return username;
	}

	public static String getPassword() {
		return password;
	}

	/** Forgets the authenticated user. */
	public static void logOut() {
		authenticated = false;
		username = "";
		password = "";
	}
}
