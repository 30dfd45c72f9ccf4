// Stands in for the fr.lri.swingstates library (canvas shapes): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A line of text whose box has its top left corner at the given point; the text is drawn in the
 * outline paint.
 */
public class CText extends CShape {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private final String text;
	private final Font font;
	private final Rectangle2D box;
	private final float ascent;

	CText(Canvas canvas, double x, double y, String text, Font font) {
		super(canvas);
		this.text = text;
		this.font = font;
		Rectangle2D b = font.getStringBounds(text, FRC);
		box = new Rectangle2D.Double(x, y, b.getWidth(), b.getHeight());
		ascent = font.getLineMetrics(text, FRC).getAscent();
	}

	@Override
	Shape geometry() {
		return box;
	}

	@Override
	void paint(Graphics2D g) {
		AffineTransform old = g.getTransform();
		g.transform(fullTransform());
		g.setFont(font);
		g.setPaint(outline);
		g.drawString(text, (float) box.getX(), (float) box.getY() + ascent);
		g.setTransform(old);
	}
}
