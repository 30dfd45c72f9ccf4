package ink.external.inkml;

import java.awt.geom.AffineTransform;

/**
 * Maps the X and Y channels of traces onto the canvas, as an affine mapping
 * <code>&lt;mapping type="affine"&gt;&lt;affine&gt;a b c, d e f&lt;/affine&gt;&lt;/mapping&gt;</code>
 * (x' = a x + b y + c, y' = d x + e y + f). Without a mapping it is the identity.
 */
public class CanvasTransform implements InkElement {
	private String id;
	private AffineTransform transform;

	/**
	 * @param affine the rows of the affine matrix as written in InkML, or null for the identity
	 */
	public CanvasTransform(String id, String affine) {
		this.id = id;
		transform = new AffineTransform();
		if (affine != null) {
			String[] rows = affine.trim().split(",");
			String[] r0 = rows[0].trim().split("\\s+");
			String[] r1 = rows[1].trim().split("\\s+");
			transform = new AffineTransform(Double.parseDouble(r0[0]), Double.parseDouble(r1[0]),
					Double.parseDouble(r0[1]), Double.parseDouble(r1[1]),
					Double.parseDouble(r0[2]), Double.parseDouble(r1[2]));
		}
	}

	public String getId() {
		return id;
	}

	/** @return a copy of the mapping from trace coordinates to canvas coordinates */
	public AffineTransform getAffineTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<canvasTransform").append(InkMLWriter.attribute("xml:id", id)).append(">");
		if (!transform.isIdentity()) {
			double[] m = new double[6];
			transform.getMatrix(m);
			sb.append("<mapping type=\"affine\"><affine>").append(m[0]).append(' ').append(m[2]).append(' ').append(m[4])
					.append(", ").append(m[1]).append(' ').append(m[3]).append(' ').append(m[5]).append("</affine></mapping>");
		}
		return sb.append("</canvasTransform>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "CanvasTransform";
	}
}
