package ink.canvas;

/**
 * How an eraser brush removes ink. The names travel in InkML as the brush's eraseMethod and are read
 * back with valueOf.
 */
public enum EraseMode {
	/** Removes every trace the eraser touches as a whole. */
	ERASE_BY_STROKE,
	/** Removes only the points the eraser touches, splitting the traces it crosses. */
	ERASE_BY_POINT
}
