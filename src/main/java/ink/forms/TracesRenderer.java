package ink.forms;

import ink.elements.Trace;
import ink.forms.parser.Sample;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Shows a sample scaled down from the canvas it was written on. While 
 * animation is on, its own thread replays the strokes of the sample point 
 * by point, over and over.
 */
public class TracesRenderer extends JPanel implements Runnable {

	private static final long serialVersionUID = 1L;

	/** Milliseconds between two animation steps. */
	private static final int STEP_INTERVAL = 15;
	/** Steps the finished sample stays on screen before it is replayed. */
	private static final int PAUSE_STEPS = 40;

	private Sample sample = new Sample();
	private int sourceWidth;
	private int sourceHeight;
	private volatile boolean doAnimation;
	/** The number of points drawn so far while animating. */
	private volatile int step;
	private volatile Thread thread;

	/**
	 * A renderer of the given size for samples written on a canvas of the same size.
	 */
	public TracesRenderer(int width, int height) {
		this(width, height, width, height);
	}

	/**
	 * @param width			width of the renderer
	 * @param height		height of the renderer
	 * @param sourceWidth	width of the canvas the samples were written on
	 * @param sourceHeight	height of the canvas the samples were written on
	 */
	public TracesRenderer(int width, int height, int sourceWidth, int sourceHeight) {
		this.sourceWidth = sourceWidth > 0 ? sourceWidth : width;
		this.sourceHeight = sourceHeight > 0 ? sourceHeight : height;
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}

	public Sample getSample() {
		return sample;
	}

	public void setSample(Sample sample) {
		this.sample = sample != null ? sample : new Sample();
		step = 0;
		repaint();
	}

	public void setDoAnimation(boolean doAnimation) {
		if (this.doAnimation != doAnimation)
			step = 0;
		this.doAnimation = doAnimation;
		repaint();
	}

	/**
	 * Shows an empty sample and forgets the name that tells which saved 
	 * sample the renderer shows.
	 */
	public void clear() {
		setName(null);
		setSample(new Sample());
	}

	/** Starts the animation thread, unless it is already running. */
	public void startThread() {
		if (thread == null) {
			thread = new Thread(this, "TracesRenderer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Stops the animation thread. */
	public void stopThread() {
		Thread t = thread;
		thread = null;
		if (t != null)
			t.interrupt();
	}

	/** Stops the animation thread once the renderer has been taken off its window. */
	@Override
	public void removeNotify() {
		super.removeNotify();
		stopThread();
	}

	/** Replays the sample while animating; ends once the renderer has been taken off its window. */
	public void run() {
		boolean displayed = false;
		while (thread == Thread.currentThread()) {
			if (isDisplayable()) {
				displayed = true;
			} else if (displayed) {
				thread = null;
				return;
			}
			if (doAnimation && isShowing()) {
				step++;
				repaint();
			}
			try {
				Thread.sleep(STEP_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		double scale = Math.min((double) getWidth() / sourceWidth, (double) getHeight() / sourceHeight);
		g2.scale(scale, scale);
		int total = 0;
		for (Trace trace : sample)
			total += trace.size();
		if (!doAnimation) {
			for (Trace trace : sample)
				trace.draw(g2);
		} else {
			if (step > total + PAUSE_STEPS)
				step = 0;
			int left = step;
			for (Trace trace : sample) {
				if (left <= 0)
					break;
				trace.draw(g2, Math.min(left, trace.size()));
				left -= trace.size();
			}
		}
		g2.dispose();
	}
}
