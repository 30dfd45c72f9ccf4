/*
 * Tests what an InkProcessor hands its listener when InkML is fed to it: traces, trace data
 * selected by traceView, and annotation signals. The helpers stroke and piece build element
 * traces, toInkML or toInkMLStreaming turns them into fragments, parseInkMLStream parses those,
 * and the listener turns each InkML trace back into an element trace for comparison. saveAndLoad
 * writes the processor's session to a file and reads it with a fresh processor, so the checks on
 * joined pieces, removal and archived pages look at what was saved. setUp creates a new processor
 * and listener for each test.
 */
package ink.external.inkml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.elements.TracePoint;
import ink.ui.AnnotationEvent;
import ink.ui.AnnotationSignal;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InkProcessorTest {

	/** What the processor hands on, as the chat receives it */
	private final List<ink.elements.Trace> traces = new ArrayList<>();
	/**
	 * Receives the selections made by traceView elements, which arrive as trace data and not as
	 * traces.
	 */
	private final List<TraceDataElement> traceData = new ArrayList<>();
	private final List<AnnotationEvent> signals = new ArrayList<>();

	private InkProcessor processor;

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		processor = new InkProcessor();
		// Each InkML trace is converted at once, so tests compare element traces and their point
		// lists.
		processor.addEventListener(new InkMLTraceReceivedListener() {
			@Override
			public void onTraceReceived(Trace trace) {
				traces.add(ink.elements.Trace.fromInkML(trace));
			}

			@Override
			public void onTraceDataReceived(TraceDataElement data) {
				traceData.add(data);
			}

			@Override
			public void onAnnotationSignalReceived(AnnotationEvent event) {
				signals.add(event);
			}
		});
	}

	/** A trace as the canvas makes it, with points at x = x0, x0 + 1, ... every 10 ms. */
	private static ink.elements.Trace stroke(float x0, int points, long start) {
		ink.elements.Trace trace = new ink.elements.Trace(new Dimension(800, 600));
		// composeID gives the trace an id built from a fixed user id.
		trace.composeID("alice");
		trace.setStartTime(start);
		for (int i = 0; i < points; i++)
			trace.add(new TracePoint(x0 + i, 2 * i + 0.5f, 0.25f * i, start + 10 * i));
		// The duration spans the first to the last point: 4 points give 30 ms, and 0 points give
		// max(-1, 0) = 0, so an empty piece has duration 0.
		trace.setDuration(10L * Math.max(points - 1, 0));
		return trace;
	}

	/** The piece after prior, as the input adapter chains them. */
	private static ink.elements.Trace piece(ink.elements.Trace prior, ink.elements.Trace.Continuation c, float x0, int points, long start) {
		ink.elements.Trace trace = stroke(x0, points, start);
		// The piece takes the prior piece's UUID, so all pieces of a chain share one UUID and
		// differ only in the rest of their ids.
		trace.composeID("alice", prior.getID().getUUID());
		trace.setContinuation(c);
		trace.setPriorTraceID(prior.getID());
		return trace;
	}

	private List<ink.elements.Trace> saveAndLoad() {
		String file = dir.resolve("ink.inkml").toString();
		processor.saveInk(file);
		// Cleared so that, after saving, the list holds only what the processor delivers later,
		// for example a page loaded again.
		traces.clear();
		// A fresh reader has none of the contexts and definitions of the processor under test. Its
		// listener keeps traces only, in file order.
		InkProcessor reader = new InkProcessor();
		List<ink.elements.Trace> read = new ArrayList<>();
		reader.addEventListener(new InkMLTraceReceivedListener() {
			@Override
			public void onTraceReceived(Trace trace) {
				read.add(ink.elements.Trace.fromInkML(trace));
			}

			@Override
			public void onTraceDataReceived(TraceDataElement data) {
			}

			@Override
			public void onAnnotationSignalReceived(AnnotationEvent event) {
			}
		});
		reader.parseInkMLFile(file);
		return read;
	}

	@Test
	void streamedTraceComesBackWithItsPointsBrushAndId() {
		ink.elements.Trace sent = stroke(1.5f, 4, 1_700_000_000_000L);
		sent.getBrush().setColor(Color.RED);
		sent.getBrush().setShape(ink.elements.Brush.Shape.highlighter);
		sent.getBrush().setTransparency(200);

		// The streaming form carries the id, times and brush along with the trace.
		processor.parseInkMLStream(sent.toInkMLStreaming());

		assertEquals(1, traces.size());
		ink.elements.Trace received = traces.get(0);
		assertEquals(sent.getID(), received.getID());
		assertEquals(sent.getPointList(), received.getPointList());
		assertEquals(sent.getStartTime(), received.getStartTime());
		assertEquals(sent.getDuration(), received.getDuration());
		assertEquals(ink.elements.Brush.Shape.highlighter, received.getBrush().getShape());
		assertEquals(200, received.getBrush().getTransparency());
		// Only the low 24 bits, red, green and blue, are compared; the alpha byte is left out.
		assertEquals(Color.RED.getRGB() & 0xFFFFFF, received.getBrush().getColor().getRGB() & 0xFFFFFF);
	}

	@Test
	void fragmentsKeepTheCurrentContextAndStartFromTheDefaults() {
		// Before any context: the default XYPT format and default brush
		ink.elements.Trace first = stroke(0, 2, 100);
		// The plain form sends only the trace, so the processor reads it with its default format
		// and brush.
		processor.parseInkMLStream(first.toInkML());
		assertEquals(first.getPointList(), traces.get(0).getPointList());
		assertEquals(Color.BLACK.getRGB(), traces.get(0).getBrush().getColor().getRGB());

		// A context in one call holds for the traces of the next calls
		ink.elements.Brush blue = new ink.elements.Brush();
		blue.setColor(Color.BLUE);
		// A context fragment on its own delivers nothing, but it sets the brush for the fragments
		// that follow.
		processor.parseInkMLStream("<context traceFormatRef=\"#XYPT\">" + blue.toInkML() + "</context>");
		processor.parseInkMLStream(stroke(5, 2, 200).toInkML());
		processor.parseInkMLStream(stroke(9, 2, 300).toInkML());
		assertEquals(Color.BLUE.getRGB(), traces.get(1).getBrush().getColor().getRGB());
		assertEquals(Color.BLUE.getRGB(), traces.get(2).getBrush().getColor().getRGB());
	}

	@Test
	void definitionsAndCanvasTransformApply() {
		processor.parseInkMLStream("<definitions><traceFormat xml:id=\"XYT\"><channel name=\"X\" /><channel name=\"Y\" />"
				+ "<channel name=\"T\" type=\"integer\" /></traceFormat>"
				+ "<canvasTransform xml:id=\"double\"><mapping type=\"affine\"><affine>2 0 10, 0 2 0</affine></mapping></canvasTransform>"
				+ "<context xml:id=\"c\" traceFormatRef=\"#XYT\" canvasTransformRef=\"#double\" /></definitions>");
		// The id is taken from a built stroke so it has the form the processor resolves;
		// contextRef selects the XYT format and the doubling transform.
		processor.parseInkMLStream("<trace xml:id=\"" + stroke(0, 1, 0).getID() + "\" contextRef=\"#c\">1 3 50, 2 4 60</trace>");

		List<TracePoint> points = traces.get(0).getPointList();
		// The affine rows "2 0 10, 0 2 0" give x' = 2x + 10 and y' = 2y: (1, 3) becomes (12, 6),
		// and (2, 4) becomes (14, 8); T passes through as 50 and 60.
		assertEquals(new TracePoint(12, 6, 0.5f, 50), points.get(0));
		assertEquals(new TracePoint(14, 8, 0.5f, 60), points.get(1));
	}

	@Test
	void savedInkReadsBackAsPiecesOrJoined() {
		ink.elements.Trace begin = stroke(0, 3, 1000);
		// The chain is begin with 3 points at 1000 (20 ms), middle with 2 points at 1030 (10 ms),
		// and end with no points at 1050 (0 ms).
		begin.setContinuation(ink.elements.Trace.Continuation.begin);
		ink.elements.Trace middle = piece(begin, ink.elements.Trace.Continuation.middle, 3, 2, 1030);
		ink.elements.Trace end = piece(middle, ink.elements.Trace.Continuation.end, 0, 0, 1050);
		ink.elements.Trace whole = stroke(50, 3, 2000);
		whole.getBrush().setColor(Color.GREEN);
		for (ink.elements.Trace t : new ink.elements.Trace[] { begin, middle, end, whole })
			processor.parseInkMLStream(t.toInkMLStreaming());

		// a new processor joins them, as the preference "Join continuations" is ticked by default
		List<ink.elements.Trace> joined = saveAndLoad();
		assertEquals(2, joined.size());
		ink.elements.Trace stroke = joined.get(0);
		List<TracePoint> all = new ArrayList<>(begin.getPointList());
		all.addAll(middle.getPointList());
		assertEquals(all, stroke.getPointList());
		// The joined stroke keeps the id of its last piece and has no continuation.
		assertEquals(end.getID(), stroke.getID());
		assertNull(stroke.getContinuation());
		assertEquals(begin.getStartTime(), stroke.getStartTime());
		// 20 + 10 + 0 = 30 ms.
		assertEquals(begin.getDuration() + middle.getDuration() + end.getDuration(), stroke.getDuration());
		assertEquals(whole.getPointList(), joined.get(1).getPointList());
		assertEquals(Color.GREEN.getRGB(), joined.get(1).getBrush().getColor().getRGB());

		// Set on the processor that saves, this keeps the pieces separate in the file, so the
		// fresh reader gets four traces.
		processor.joinTracePieces(false);
		List<ink.elements.Trace> pieces = saveAndLoad();
		assertEquals(4, pieces.size());
		assertEquals(begin.getID(), pieces.get(0).getID());
		assertEquals(ink.elements.Trace.Continuation.begin, pieces.get(0).getContinuation());
		assertEquals(middle.getPointList(), pieces.get(1).getPointList());
		assertEquals(begin.getID(), pieces.get(1).getPriorTraceID());
		assertEquals(ink.elements.Trace.Continuation.end, pieces.get(2).getContinuation());
		assertEquals(middle.getID(), pieces.get(2).getPriorTraceID());
		// The empty end piece is kept as a trace of its own with no points.
		assertEquals(0, pieces.get(2).size());
		assertEquals(Color.GREEN.getRGB(), pieces.get(3).getBrush().getColor().getRGB());
	}

	@Test
	void removeTraceTakesTheWholeChainOfPieces() {
		ink.elements.Trace begin = stroke(0, 2, 1000);
		begin.setContinuation(ink.elements.Trace.Continuation.begin);
		ink.elements.Trace end = piece(begin, ink.elements.Trace.Continuation.end, 2, 2, 1020);
		ink.elements.Trace other = stroke(7, 2, 2000);
		for (ink.elements.Trace t : new ink.elements.Trace[] { begin, end, other })
			processor.parseInkMLStream(t.toInkMLStreaming());

		// The canvas knows a joined stroke by the id of its last piece
		processor.removeTrace(end.getID().toString());

		// Both pieces of the chain are gone; only the unrelated stroke is left.
		List<ink.elements.Trace> left = saveAndLoad();
		assertEquals(1, left.size());
		assertEquals(other.getID(), left.get(0).getID());
	}

	@Test
	void annotationFragmentReachesTheListenersAsASignal() {
		// The element's text is passed on as the signal's arguments; an empty element gives "".
		processor.parseInkMLStream("<annotation type=\"DELETE\">t1 t2</annotation>");
		processor.parseInkMLStream("<annotation type=\"CLEAR\"></annotation>");

		assertEquals(2, signals.size());
		assertEquals(AnnotationSignal.DELETE, signals.get(0).getAnnotationSignal());
		assertEquals("t1 t2", signals.get(0).getArgs());
		assertEquals(AnnotationSignal.CLEAR, signals.get(1).getAnnotationSignal());
		assertEquals("", signals.get(1).getArgs());
	}

	@Test
	void traceViewHandsOnTheSelectedPoints() {
		ink.elements.Trace sent = stroke(0, 4, 100);
		processor.parseInkMLStream(sent.toInkMLStreaming());
		// from="2" to="3" count from 1 and include both ends, so they select the second and third
		// points, subList(1, 3).
		processor.parseInkMLStream("<traceView traceDataRef=\"#" + sent.getID() + "\" from=\"2\" to=\"3\" />");

		// The selection arrives as trace data; the cast assumes it is an InkML trace.
		Trace selected = (Trace) traceData.get(0);
		assertEquals("Trace", selected.getElementType());
		assertEquals(sent.getPointList().subList(1, 3), ink.elements.Trace.fromInkML(selected).getPointList());
	}

	@Test
	void archivedPageLoadsAgainAndAPageNeverStoredGivesNothing() {
		ink.elements.Trace onPage1 = stroke(0, 3, 100);
		processor.parseInkMLStream(onPage1.toInkMLStreaming());

		// Archiving stores the session as page 1; loading page 2, which was never archived,
		// delivers nothing, so the list still holds only the streamed trace.
		processor.archiveInkSession(1);
		processor.loadInkSession(2);
		assertEquals(1, traces.size());
		assertTrue(saveAndLoad().isEmpty(), "archiving empties the session");

		// saveAndLoad cleared the list, so the single trace here is the one page 1 delivered
		// again.
		processor.loadInkSession(1);
		assertEquals(1, traces.size());
		assertEquals(onPage1.getID(), traces.get(0).getID());
		assertEquals(onPage1.getPointList(), traces.get(0).getPointList());
		// the loaded page is the session again
		assertEquals(1, saveAndLoad().size());
	}

	@Test
	void badInkIsRefused() {
		// An unclosed trace and a reference to an unknown context are refused while parsing; a
		// missing file surfaces as a RuntimeException.
		assertThrows(IllegalArgumentException.class, () -> processor.parseInkMLStream("<trace>1 2 3 4"));
		assertThrows(IllegalArgumentException.class, () -> processor.parseInkMLStream("<trace contextRef=\"#none\">1 2 3 4</trace>"));
		assertThrows(RuntimeException.class, () -> processor.parseInkMLFile(new File(dir.toFile(), "missing.inkml").getPath()));
		// None of the refused inputs delivered a trace.
		assertTrue(traces.isEmpty());
	}
}
