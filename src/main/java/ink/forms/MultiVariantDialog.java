package ink.forms;

import ink.canvas.CanvasAdapter;
import ink.canvas.LayeredCanvas;
import ink.elements.Trace;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lets the user write many samples of one style at once. Each canvas writes 
 * into a new sample added to the style; the samples left empty are removed 
 * by the caller once the dialog is closing.
 */
public class MultiVariantDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final int ROWS = 2;
	private static final int COLUMNS = 3;

	private LayeredCanvas[] canvases = new LayeredCanvas[ROWS * COLUMNS];
	private Sample[] samples = new Sample[ROWS * COLUMNS];
	private Variant variant;

	public MultiVariantDialog(Frame owner) {
		super(owner, "Input many samples");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Lays out the canvases for writing samples of a style of the symbol.
	 * 
	 * @param symbol		the symbol
	 * @param variantIndex	the index of the style within the symbol
	 */
	public void populateWithSymbol(Symbol symbol, int variantIndex) {
		variant = symbol.getVariant(variantIndex);
		JPanel canvasPanel = new JPanel(new GridLayout(ROWS, COLUMNS, 4, 4));
		canvasPanel.setBackground(Color.GRAY);
		canvasPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 4));
		for (int i = 0; i < canvases.length; i++) {
			final LayeredCanvas canvas = new LayeredCanvas(FormsApplet.DEFAULT_CANVAS_WIDTH,
					FormsApplet.DEFAULT_CANVAS_HEIGHT);
			canvas.setPreferredSize(new Dimension(FormsApplet.DEFAULT_CANVAS_WIDTH,
					FormsApplet.DEFAULT_CANVAS_HEIGHT));
			canvas.setDrawingBrush(FormsApplet.DEFAULT_BRUSH);
			canvas.addLayeredCanvasListener(new CanvasAdapter() {
				@Override
				public void traceCaptured(Trace trace) {
					canvas.dispatch(trace);
				}
			});
			samples[i] = new Sample();
			samples[i].setUserDefined(true);
			canvas.setTraceList(samples[i]);
			variant.addSample(samples[i]);
			canvases[i] = canvas;
			canvasPanel.add(canvas);
		}

		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < canvases.length; i++) {
					samples[i].clear();
					canvases[i].setTraceList(samples[i]);
				}
			}
		});
		JButton doneButton = new JButton("Done");
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(clearButton);
		buttons.add(doneButton);

		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel("Write samples of the style \"" + variant.getName()
				+ "\" of the symbol \"" + symbol.getChar() + "\", with "
				+ variant.getStyle().size() + " stroke(s) each."), BorderLayout.NORTH);
		content.add(canvasPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	/**
	 * Empties the samples whose number of strokes differs from the style's 
	 * and closes the dialog the way its window does.
	 */
	private void done() {
		int strokes = variant.getStyle().size();
		int refused = 0;
		for (int i = 0; i < canvases.length; i++) {
			if (samples[i].size() != 0 && samples[i].size() != strokes) {
				samples[i].clear();
				canvases[i].setTraceList(samples[i]);
				refused++;
			}
		}
		if (refused > 0) {
			JOptionPane.showMessageDialog(this, refused + " sample(s) did not match the number "
					+ "of strokes in the selected style (" + strokes + ") and were not kept.");
		}
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
}
