package ink.canvas;

/**
 * Listener of <code>PieMenuEvent</code>.
 */
public interface PieMenuListener {
	/**
	 * Called when a command is issued by the pie menu.
	 * @param evt the command performed by a pie menu tag.
	 */
	public void commandIssued(PieMenuEvent evt);
	/**
	 * Called when the pie menu is hidden.
	 */
	public void pieMenuDisappeared();
}
