/*
 * Shows recognizer matches in a single-selection list, held in static fields so static calls can
 * refresh the one shared panel. updateClasses lists the first few results and then a "More" entry.
 * Choosing "More" lifts the limit and asks the listener to refresh; the last entry then opens the
 * forms applet to add a character. Picking a result passes its stroke count, variant and RecClass
 * to the attached RecognitionPanelListener.
 */
package ink.ui;

import ink.forms.FormsApplet;
import ink.forms.recognizer.RecClass;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RecognitionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private static final int DEFAULT_NUMBER_TO_DISPLAY_IN_LIST = 3;
	private static final String ADD_CHAR_TEXT = "Add new character or style";
	private static final String MORE_TEXT = "More";
	
	private static Logger log = Logger.getLogger(RecognitionPanel.class.getName());
	
	/**
	 * Static and set by the constructor, so updateClasses needs showPanel to have run first.
	 */
	private static JList _classList;
	private static DefaultListModel classListModel;
	private static RecognitionPanel instance = null;
	public static boolean isEnabled = false;
	private RecognitionPanelListener listener;
	/**
	 * How many results updateClasses lists: DEFAULT_NUMBER_TO_DISPLAY_IN_LIST normally, and
	 * Integer.MAX_VALUE after "More" is chosen.
	 */
	private static int numberToDisplayInList;
	
	private RecognitionPanel(final MouseOverHintManager hintManager) {
		setBorder(new TitledBorder("Recognition"));
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		classListModel = new DefaultListModel();
		_classList = new JList(classListModel);
		numberToDisplayInList = DEFAULT_NUMBER_TO_DISPLAY_IN_LIST;
		// Reads the font from the working directory; on any failure the error is logged and the
		// list keeps its default font.
		try (InputStream is = new FileInputStream("STIXGeneral.ttf")) {
			Font font = Font.createFont(Font.TRUETYPE_FONT, is);
			Font sizedFont = font.deriveFont(20f);
			_classList.setFont(sizedFont);
		}
		catch (FileNotFoundException e) {
			log.log(Level.SEVERE, "Cannot load STIXGeneral.ttf", e);
		}
		catch (FontFormatException e) {
			log.log(Level.SEVERE, "Cannot load STIXGeneral.ttf", e);
		}
		catch (IOException e) {
			log.log(Level.SEVERE, "Cannot load STIXGeneral.ttf", e);
		}
		_classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane classListScroll = new JScrollPane(_classList);
		classListScroll.setPreferredSize(new Dimension(200, 200));
		hintManager.register(_classList, "List of recognizer matches");
		
		add(classListScroll);

		
		_classList.addListSelectionListener(new ListSelectionListener() 
		{
			
			public void valueChanged(ListSelectionEvent e) {
				// Skips the events fired while the selection is still changing.
				if(!e.getValueIsAdjusting()) {
					JList theList = (JList)e.getSource();
					Object value = null;
					RecClass[] classList = listener.getRecResults();
					// An index below both the limit and the result count maps to a RecClass from
					// the listener; the entry right after is the trailing text item. With 5
					// results and a limit of 3, indexes 0 to 2 are results and index 3 is "More".
					// A listener must be attached, and its results must line up with the list.
					if (theList.getSelectedIndex() != -1 && theList.getSelectedIndex() < numberToDisplayInList && theList.getSelectedIndex() < classList.length) {
						value = classList[theList.getSelectedIndex()];
					} else if (theList.getSelectedIndex() == numberToDisplayInList || theList.getSelectedIndex() == classList.length) {
						value = theList.getSelectedValue();
					}
					
					if (value != null) {
						if (value.equals(MORE_TEXT)) {
							numberToDisplayInList = Integer.MAX_VALUE;
							listener.updateList();
						} else if (value.equals(ADD_CHAR_TEXT)) {
							FormsApplet.main(null);
						} else {
							RecClass selected = classList[theList.getSelectedIndex()];
							if (selected != null) {
								listener.updateStrokeNumber(selected.strokesCount());
								listener.updateVariantNumber(selected.getVariant());
								listener.fireSelectionEvent(selected);
							}
						}
					}
				}
			}
		});
	}	
	
	public void attachListener(RecognitionPanelListener listen) {
		this.listener = listen;
	}
	
	public void detachListener() {
		this.listener = null;
	}
	
	/**
	 * With 5 objects and the default limit of 3, members holds 3 results plus "More". Once the
	 * limit is Integer.MAX_VALUE, all 5 are copied plus ADD_CHAR_TEXT. With no objects at the
	 * default limit, the single slot stays null.
	 */
	public static void updateClasses(Object[] objects, boolean defaultList) {
		
		if (defaultList) {
			numberToDisplayInList = DEFAULT_NUMBER_TO_DISPLAY_IN_LIST;
		}
		
		int listCount;
		if (numberToDisplayInList < objects.length) {
			listCount = numberToDisplayInList;
		} else {
			listCount = objects.length;
		}
			
		Object[] members = new Object[listCount + 1];
		
		for (int i = 0; i < members.length - 1; i++) {
			members[i] = objects[i];
		}
		
		if (numberToDisplayInList > DEFAULT_NUMBER_TO_DISPLAY_IN_LIST) {
			members[members.length - 1] = ADD_CHAR_TEXT;
		} else if (objects.length > 0) {
			members[members.length - 1] = MORE_TEXT;
		}
			
		_classList.setListData(members);
	}
	
	public static RecognitionPanel showPanel(JComponent parent, String layout, final MouseOverHintManager hintManager)
	{
		if(instance == null)
		{
			instance = new RecognitionPanel(hintManager);
		}
		
		parent.add(instance, layout);
		isEnabled = true;
		
		return instance;
	}
	
	/**
	 * The next showPanel builds a new panel, which resets the list and the limit, and that panel
	 * has no listener until attachListener is called.
	 */
	public static void disappear()
	{
		if(instance != null)
		{
			instance.getParent().remove(instance);
		}
		instance = null;
		isEnabled = false;
	}
}
