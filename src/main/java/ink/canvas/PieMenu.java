package ink.canvas;

import fr.lri.swingstates.canvas.CEllipse;
import fr.lri.swingstates.canvas.CExtensionalTag;
import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Radial menu drawn on a SwingStates canvas. Each item is a slice tagged with a PieMenuItem, and
 * the menu stays hidden until the state machine shows it.
 */
public class PieMenu {
	static final Color BG_COLOR = new Color(251,249,201, 150);
	static final Color HILITE_COLOR = new Color(165,246,154, 180);
	private static final Color BORDER_COLOR = new Color(130,195,240);
	private static final Font FONT = new Font("verdana",Font.BOLD,12);
	/**
	 * The default large radius.
	 */
	private static final int DEFAULT_OUTER_CIRCLE_RADIUS = 55;
	/**
	 * The default small radius.
	 */
	private static final int DEFAULT_INNER_CIRCLE_RADIUS = 15;
	/**
	 * The parent node for composition of pie menus.
	 */
	private CShape parent;
	/**
	 * The tag indicating a pie menu.
	 */
	CExtensionalTag pMenuTag;
	/**
	 * The tag indicating the labels in a pie menu.
	 */
	CExtensionalTag pMenuLabelTag;
	/**
	 * The state machine attached to the pie menu.
	 */
	private CStateMachine inputInteraction;
	/**
	 * The pie menu canvas.
	 */
	private Canvas canvas;
	private int largeRadius;
	private int smallRadius;
	/**
	 * The menu items.
	 */
	private PieMenuItem[] pieMenuItems;
	/**
     * The event listeners.
     */
	LinkedList<PieMenuListener> listeners;

	/**
	 * Radii must be set before pieMenu builds the slices, which use largeRadius. The menu starts
	 * hidden with its machine detached.
	 */
	public PieMenu(Canvas c, Enum<?>[] items) {
		this.canvas = c;
		pMenuTag = new CExtensionalTag(c) {};
		pMenuLabelTag = new CExtensionalTag(c) {};		
		setPieMenuOuterCircleRadius(DEFAULT_OUTER_CIRCLE_RADIUS);
		setPieMenuInnerCircleRadius(DEFAULT_INNER_CIRCLE_RADIUS);
		inputInteraction = createInputStateMachine();
		listeners = new LinkedList<PieMenuListener>();
		pieMenu(items);
		hideMenu();
	}

	/**
	 * Adds an event listener.
	 */
	public void addPieMenuListener(PieMenuListener l) {
		listeners.add(l);
	}
	/**
	 * Removes an event listener.
	 */
	public void removePieMenuListener(PieMenuListener l) {
		listeners.remove(l);
	}
	/**
	 * Creates the input state machine for the pie menu.
	 */
	private CStateMachine createInputStateMachine() {
		return new PieMenuInputMachine(this);
	}
	/**
	 * Shows the pie menu.
	 * @param p the location of the menu center.
	 */
	final void showMenu(Point2D p) {
		// Labels are not pickable, so picks reach the slice beneath. Labels are raised last so
		// they stay above the slices.
		parent.translateTo(p.getX(), p.getY()).setDrawable(true);
		pMenuTag.setPickable(true);
		pMenuLabelTag.setPickable(false);
        pMenuTag.aboveAll();
        pMenuLabelTag.aboveAll();
	}
	/**
	 * Hide the pie menu by restoring default states.
	 */
	final void hideMenu() {
		pMenuTag.setDrawable(false).setPickable(false);
		enableStateMachine(false);
		// Runs on every hide, including the one in the constructor, when no listeners exist yet.
		for (PieMenuListener l : listeners)
			l.pieMenuDisappeared();
	}
	/**
	 * Construct a pie menu.
	 * @param items the menu items.
	 */
	private void pieMenu(Enum<?>[] items) {
		// With no items nothing is built, and parent and pieMenuItems stay null.
		if(items.length == 0) return;
		parent = (CEllipse)canvas.newEllipse(-5.0, -5.0, 10.0, 10.0).addTag(pMenuTag);
		parent.setFillPaint(Color.red);
        pieMenuItems = new PieMenuItem[items.length];
        // Each slice spans 2π/n. E.g. 4 items give 90° slices rotated by 0°, 90°, 180° and 270°.
        double deltaMenusAngle = 2.0*Math.PI/items.length;
		for (int i = 0; i < items.length; ++i) {
			CPolyLine pieMenuSlice =
				canvas.newPolyLine(0.0, 0.0).
				lineTo(largeRadius, 0.0).
                arcTo( 0.0, -deltaMenusAngle, largeRadius, largeRadius).
                close();
			pieMenuItems[i] = new PieMenuItem(items[i].toString());
			pieMenuSlice.
				addTag(pieMenuItems[i]).
				addTag(pMenuTag).
				setReferencePoint(0.0, 0.0).
				rotateBy(i*deltaMenusAngle).
				setFillPaint(BG_COLOR).setOutlinePaint(BORDER_COLOR).
				setParent(parent);
			// Labels sit at a fixed radius of 35, at the slice's mid angle. With 4 items, label 0
			// is at 45°.
			CText pieMenuLabel = (CText) canvas.newText(0.0, 0.0, items[i].toString(), FONT).
				setPickable(false).
				addTag(pMenuTag).
				addTag(pMenuLabelTag).
				setReferencePoint(0.5, 0.5).
				translateTo( 35.0*Math.cos(i*deltaMenusAngle+deltaMenusAngle/2.0), 
							 35.0*Math.sin(i*deltaMenusAngle+deltaMenusAngle/2.0) );
			parent.addChild(pieMenuLabel).addChild(pieMenuSlice);
		}
		pMenuLabelTag.aboveAll();
		parent.aboveAll();
     }
	/**
	 * Returns the outer circle radius for the pie menu.
	 */
	public int getPieMenuOuterCircleRadius() {
		return largeRadius;
	}
	/**
	 * Sets the large circle radius for the pie menu.
	 */
	public void setPieMenuOuterCircleRadius(int r) {
		// Values below 1 are ignored and the previous radius is kept.
		if(r >= 1) largeRadius = r;
	}
	/**
	 * Returns the inner circle radius for the pie menu.
	 */
	public int getPieMenuInnerCircleRadius() {
		return smallRadius;
	}
	/**
	 * Sets the small circle radius for the pie menu.
	 */
	public void setPieMenuInnerCircleRadius(int r) {
		if(r >= 1) smallRadius = r;
	}
	/**
	 * Enable/disable the pie menu state machine.
	 */
	public void enableStateMachine(boolean b) {
		if (b) {
			// States are reset on every enable, so the machine starts again in menuOff.
			inputInteraction.initStatesAndTransitions();
			inputInteraction.attachTo(canvas);
		} else {
			inputInteraction.detach(canvas);
		}
	}
	/**
	 * Returns the current visiting menu item.
	 * @param l the location to test.
	 * @return the current menu item, <code>null</code> if no menu item is current visiting.
	 */
	final String getCurrentVisitingItem(Point2D l) {
		String pie_item = null;
		// The first slice containing the point wins. The result is null when the point is over no
		// slice.
		for (int i=0; i<pieMenuItems.length; ++i) {
			if (pieMenuItems[i].contains(l) != null) {
				pie_item = pieMenuItems[i].getName();
				break;
			}
		}
		return pie_item;
	}
}
