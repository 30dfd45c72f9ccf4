// Stands in for the fr.lri.swingstates library (canvas shapes): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A shape of a canvas. Its geometry is placed by its own transform, after that of its parent. The
 * reference point, relative to the untransformed bounds, is the centre of rotations and the point
 * that translateTo moves.
 */
public abstract class CShape {
	final Canvas canvas;
	final List<CExtensionalTag> tags = new ArrayList<CExtensionalTag>();
	private final AffineTransform transform = new AffineTransform();
	private CShape parent;
	private double refX = 0.5, refY = 0.5;
	private boolean drawable = true, pickable = true;
	Paint fill = Color.white, outline = Color.black;

	CShape(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * The geometry, before any transform.
	 */
	abstract Shape geometry();

	public CShape addTag(CExtensionalTag t) {
		if (!tags.contains(t)) {
			tags.add(t);
			t.shapes.add(this);
		}
		return this;
	}

	public CShape setReferencePoint(double x, double y) {
		refX = x;
		refY = y;
		return this;
	}

	private Point2D referencePoint() {
		Rectangle2D b = geometry().getBounds2D();
		return new Point2D.Double(b.getX() + refX * b.getWidth(), b.getY() + refY * b.getHeight());
	}

	public CShape rotateBy(double angle) {
		Point2D r = referencePoint();
		transform.rotate(angle, r.getX(), r.getY());
		canvas.repaint();
		return this;
	}

	/**
	 * Moves the shape so that its reference point lies at (x, y) in its parent's coordinates.
	 */
	public CShape translateTo(double x, double y) {
		Point2D r = transform.transform(referencePoint(), null);
		transform.preConcatenate(AffineTransform.getTranslateInstance(x - r.getX(), y - r.getY()));
		canvas.repaint();
		return this;
	}

	/**
	 * Places this shape in the coordinates of p, so that it follows p's moves.
	 */
	public CShape setParent(CShape p) {
		parent = p;
		canvas.repaint();
		return this;
	}

	public CShape addChild(CShape child) {
		child.setParent(this);
		return this;
	}

	/**
	 * Puts the shape on top of the display list.
	 */
	public CShape aboveAll() {
		canvas.raise(List.of(this));
		return this;
	}

	public CShape setDrawable(boolean b) {
		drawable = b;
		canvas.repaint();
		return this;
	}

	public CShape setPickable(boolean b) {
		pickable = b;
		return this;
	}

	public CShape setFillPaint(Paint p) {
		fill = p;
		canvas.repaint();
		return this;
	}

	public CShape setOutlinePaint(Paint p) {
		outline = p;
		canvas.repaint();
		return this;
	}

	boolean isDrawable() {
		return drawable;
	}

	boolean isPickable() {
		return pickable;
	}

	AffineTransform fullTransform() {
		AffineTransform t = parent == null ? new AffineTransform() : parent.fullTransform();
		t.concatenate(transform);
		return t;
	}

	/**
	 * Whether the point, in canvas coordinates, lies inside the shape.
	 */
	boolean contains(Point2D p) {
		return fullTransform().createTransformedShape(geometry()).contains(p);
	}

	void paint(Graphics2D g) {
		Shape s = fullTransform().createTransformedShape(geometry());
		if (fill != null) {
			g.setPaint(fill);
			g.fill(s);
		}
		if (outline != null) {
			g.setPaint(outline);
			g.draw(s);
		}
	}
}
