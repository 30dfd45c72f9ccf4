package ink.external.inkml;

import ink.chat.InkEventProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses InkML with a SAX parser, without schema validation, and reports each element in document
 * order to an {@link InkEventProcessor}, which hands traces, trace views and annotations on to the
 * listeners given to {@link #addEventListener(InkMLTraceReceivedListener)}.
 * <p>
 * Definitions and the current context are kept from one parse to the next, so a stream may be
 * parsed in fragments. The trace format XYPT (X, Y and P decimal, T integer time in milliseconds
 * since the epoch) and a default context with a default brush exist from the start. The traces
 * parsed make up the ink session, which can be saved, archived by page and loaded again.
 */
public class InkProcessor {
	private static Logger log = Logger.getLogger(InkProcessor.class.getName());

	private static final String DEFAULT_CONTEXT = "DefaultContext";
	private static final String DEFAULT_BRUSH = "DefaultBrush";

	private static final String DEFAULT_DEFINITIONS = "<ink><definitions>"
			+ "<traceFormat xml:id=\"XYPT\"><channel name=\"X\" type=\"decimal\" /><channel name=\"Y\" type=\"decimal\" />"
			+ "<channel name=\"P\" type=\"decimal\" /><channel name=\"T\" type=\"integer\" /></traceFormat>"
			+ "<brush xml:id=\"" + DEFAULT_BRUSH + "\"><brushProperty name=\"color\" value=\"#000000\" />"
			+ "<brushProperty name=\"shape\" value=\"round\" /><brushProperty name=\"type\" value=\"regular\" />"
			+ "<brushProperty name=\"transparency\" value=\"0\" /></brush>"
			+ "<canvasTransform xml:id=\"DefaultCanvasTransform\" />"
			+ "<context xml:id=\"" + DEFAULT_CONTEXT + "\" traceFormatRef=\"#XYPT\" brushRef=\"#" + DEFAULT_BRUSH + "\""
			+ " canvasTransformRef=\"#DefaultCanvasTransform\" />"
			+ "</definitions></ink>";

	private InkEventProcessor eventProcessor = new InkEventProcessor();

	/** The elements defined so far, by id */
	private HashMap<String, InkElement> definitions = new HashMap<String, InkElement>();

	private Context currentContext;

	/** The traces and trace groups of the session, in the order they came */
	private LinkedList<TraceDataElement> ink = new LinkedList<TraceDataElement>();

	/** The ink of archived pages, as InkML documents */
	private HashMap<Integer, String> archivedPages = new HashMap<Integer, String>();

	private ParsingMode parsingMode = ParsingMode.STREAMING;

	private boolean joiningTracePieces = true;

	public InkProcessor() {
		parseDefaultDefinitions();
	}

	public void addEventListener(InkMLTraceReceivedListener listener) {
		eventProcessor.addListener(listener);
	}

	/**
	 * Defines the default trace format, brush and context again, and makes the default context
	 * the current one.
	 */
	public synchronized void parseDefaultDefinitions() {
		parse(DEFAULT_DEFINITIONS);
		currentContext = lookup(DEFAULT_CONTEXT, Context.class);
	}

	public void setParsingMode(ParsingMode mode) {
		this.parsingMode = mode;
	}

	public ParsingMode getParsingMode() {
		return parsingMode;
	}

	/**
	 * Parses InkML text: a whole document or a fragment of a stream without the ink root element.
	 * @throws IllegalArgumentException if the text is no well-formed InkML or refers to something
	 *         not defined
	 */
	public synchronized void parseInkMLStream(String inkml) {
		String text = inkml.trim();
		if (text.startsWith("<?xml") || text.matches("(?s)<(\\w+:)?ink[\\s/>].*"))
			parse(text);
		else
			parse("<ink>" + inkml + "</ink>");
	}

	/**
	 * Parses an InkML file; all events have been reported when it returns.
	 * @throws UncheckedIOException if the file cannot be read
	 * @throws IllegalArgumentException if it holds no well-formed InkML
	 */
	public synchronized void parseInkMLFile(String path) {
		parse(new InputSource(new File(path).toURI().toString()));
	}

	/** Empties the ink session; definitions and the current context stay. */
	public synchronized void resetInk() {
		ink.clear();
	}

	/**
	 * Removes the trace with this id from the session, with the pieces it continues.
	 */
	public synchronized void removeTrace(String id) {
		Trace trace = findTrace(id);
		while (trace != null) {
			ink.remove(trace);
			if (isContinuing(trace) && trace.getPriorRef() != null)
				trace = findTrace(trace.getPriorRef());
			else
				trace = null;
		}
	}

	/**
	 * Sets whether saved and archived ink joins the pieces of a trace (begin, middle, end, chained
	 * by priorRef) into one trace.
	 */
	public void joinTracePieces(boolean join) {
		this.joiningTracePieces = join;
	}

	/**
	 * Saves the ink session as an InkML document; a failure is logged.
	 */
	public synchronized void saveInk(String path) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			writeInk(new InkMLWriter(out));
		}
		catch (IOException | UncheckedIOException e) {
			log.log(Level.SEVERE, "Unable to save the ink to " + path, e);
		}
	}

	/**
	 * Stores the ink of the session as the given page and empties the session.
	 */
	public synchronized void archiveInkSession(int page) {
		StringWriter out = new StringWriter();
		writeInk(new InkMLWriter(out));
		archivedPages.put(page, out.toString());
		ink.clear();
	}

	/**
	 * Parses the ink stored for the page again; a page never archived gives nothing.
	 */
	public synchronized void loadInkSession(int page) {
		String stored = archivedPages.get(page);
		if (stored != null)
			parse(stored);
	}

	//##################################################################################
	//
	// Writing.
	//
	//##################################################################################

	private void writeInk(InkMLWriter out) {
		List<TraceDataElement> elements = joiningTracePieces ? joinPieces() : ink;
		LinkedHashMap<String, TraceFormat> formats = new LinkedHashMap<String, TraceFormat>();
		for (TraceDataElement element : elements) {
			TraceFormat format = contextOf(element).getTraceFormat();
			if (format.getId() != null)
				formats.put(format.getId(), format);
		}
		out.writeXML("<ink xmlns=\"http://www.w3.org/2003/InkML\"><definitions>");
		for (TraceFormat format : formats.values())
			format.writeXML(out);
		out.writeXML("</definitions>");
		String written = null;
		for (TraceDataElement element : elements) {
			String context = contextOf(element).toInkML();
			if (!context.equals(written))
				out.writeXML(context);
			written = context;
			element.writeXML(out);
		}
		out.writeXML("</ink>");
	}

	private static Context contextOf(TraceDataElement element) {
		if (element instanceof Trace)
			return ((Trace) element).getAssociatedContext();
		return ((TraceGroup) element).getAssociatedContext();
	}

	private static boolean isContinuing(Trace trace) {
		return "middle".equals(trace.getContinuation()) || "end".equals(trace.getContinuation());
	}

	/**
	 * @return the session's ink with each chain of pieces that starts with a begin piece joined
	 *         into one trace, in the begin piece's place, under the id of the last piece
	 */
	private List<TraceDataElement> joinPieces() {
		HashMap<String, Trace> next = new HashMap<String, Trace>();
		for (TraceDataElement element : ink)
			if (element instanceof Trace && isContinuing((Trace) element) && ((Trace) element).getPriorRef() != null)
				next.put(((Trace) element).getPriorRef(), (Trace) element);

		IdentityHashMap<TraceDataElement, TraceDataElement> replaced = new IdentityHashMap<TraceDataElement, TraceDataElement>();
		for (TraceDataElement element : ink) {
			if (!(element instanceof Trace) || !"begin".equals(((Trace) element).getContinuation()))
				continue;
			Trace first = (Trace) element;
			Trace joined = new Trace(null, first.getAssociatedContext());
			joined.setTimeOffset(first.getTimeOffset());
			Trace piece = first;
			while (true) {
				joined.addPoints(piece);
				joined.setDuration(joined.getDuration() + piece.getDuration());
				joined.setId(piece.getId());
				if (piece != first)
					replaced.put(piece, piece);
				if ("end".equals(piece.getContinuation()) || !next.containsKey(piece.getId())
						|| replaced.containsKey(next.get(piece.getId())))
					break;
				piece = next.get(piece.getId());
			}
			if (piece == first)
				continue;
			replaced.put(first, joined);
		}

		List<TraceDataElement> result = new ArrayList<TraceDataElement>();
		for (TraceDataElement element : ink) {
			TraceDataElement replacement = replaced.get(element);
			if (replacement == null)
				result.add(element);
			else if (replacement != element)
				result.add(replacement);
		}
		return result;
	}

	//##################################################################################
	//
	// Parsing.
	//
	//##################################################################################

	private void parse(String inkml) {
		parse(new InputSource(new StringReader(inkml)));
	}

	private void parse(InputSource source) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			factory.newSAXParser().parse(source, new Handler());
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		catch (SAXException | ParserConfigurationException e) {
			throw new IllegalArgumentException("Invalid InkML: " + e.getMessage(), e);
		}
	}

	/**
	 * Gathers each element below the root into a {@link Node} and handles it when it ends: a
	 * child of definitions is defined, any other element is a part of the ink stream.
	 */
	private class Handler extends DefaultHandler {
		private LinkedList<Node> open = new LinkedList<Node>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			Node node = new Node(qName, attributes);
			if (open.size() > 1 && !(open.size() == 2 && isDefinitions(open.peek())))
				open.peek().content.add(node);
			open.push(node);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (open.isEmpty())
				return;
			List<Object> content = open.peek().content;
			if (content.isEmpty() || !(content.get(content.size() - 1) instanceof StringBuilder))
				content.add(new StringBuilder());
			((StringBuilder) content.get(content.size() - 1)).append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			Node node = open.pop();
			if (open.size() == 1 && !isDefinitions(node))
				handleStreamElement(node);
			else if (open.size() == 2 && isDefinitions(open.peek()))
				define(node);
		}

		private boolean isDefinitions(Node node) {
			return node.name.equals("definitions");
		}
	}

	private void handleStreamElement(Node node) {
		switch (node.name) {
		case "context":
			currentContext = buildContext(node, currentContext);
			if (node.has("traceFormat"))
				eventProcessor.traceFormatChangedEvent(currentContext.getTraceFormat());
			if (node.has("inkSource"))
				eventProcessor.inkSourceChangedEvent(currentContext.getInkSource());
			if (node.has("canvas"))
				eventProcessor.canvasChangedEvent(currentContext.getCanvas());
			if (node.has("canvasTransform"))
				eventProcessor.canvasTransformChangedEvent(currentContext.getCanvasTransform());
			if (node.has("brush"))
				eventProcessor.brushChangedEvent(currentContext.getBrush());
			if (node.has("timestamp"))
				eventProcessor.timestampChangedEvent(currentContext.getTimestamp());
			eventProcessor.contextChangedEvent(currentContext);
			break;
		case "trace":
			Trace trace = buildTrace(node, currentContext);
			ink.add(trace);
			eventProcessor.traceReceivedEvent(trace);
			break;
		case "traceGroup":
			TraceGroup traceGroup = buildTraceGroup(node, currentContext);
			ink.add(traceGroup);
			eventProcessor.traceGroupReceivedEvent(traceGroup);
			break;
		case "traceView":
			eventProcessor.traceViewReceivedEvent(buildTraceView(node));
			break;
		case "annotation":
			eventProcessor.annotationReceivedEvent(new Annotation(node.attribute("type"), node.text()));
			break;
		case "annotationXML":
			eventProcessor.annotationXMLReceivedEvent(new AnnotationXML(node.attribute("type"), node.innerXML()));
			break;
		case "traceFormat":
			eventProcessor.traceFormatChangedEvent((TraceFormat) define(node));
			break;
		case "brush":
			eventProcessor.brushChangedEvent((Brush) define(node));
			break;
		case "canvas":
			eventProcessor.canvasChangedEvent((Canvas) define(node));
			break;
		case "canvasTransform":
			eventProcessor.canvasTransformChangedEvent((CanvasTransform) define(node));
			break;
		case "inkSource":
			eventProcessor.inkSourceChangedEvent((InkSource) define(node));
			break;
		case "timestamp":
			eventProcessor.timestampChangedEvent((Timestamp) define(node));
			break;
		default:
			log.fine("Element not handled: " + node.name);
		}
	}

	/**
	 * Builds the element and keeps it under its id; traces and contexts in definitions start from
	 * the default context.
	 * @return the element, or null for an element that defines nothing
	 */
	private InkElement define(Node node) {
		Context defaultContext = (Context) definitions.get(DEFAULT_CONTEXT);
		InkElement element;
		switch (node.name) {
		case "traceFormat":
			element = buildTraceFormat(node);
			break;
		case "brush":
			element = buildBrush(node);
			break;
		case "context":
			element = buildContext(node, defaultContext);
			break;
		case "canvas":
			element = buildCanvas(node);
			break;
		case "canvasTransform":
			element = buildCanvasTransform(node);
			break;
		case "inkSource":
			element = buildInkSource(node);
			break;
		case "timestamp":
			element = buildTimestamp(node);
			break;
		case "trace":
			element = buildTrace(node, defaultContext);
			break;
		case "traceGroup":
			element = buildTraceGroup(node, defaultContext);
			break;
		default:
			log.fine("Definition not handled: " + node.name);
			return null;
		}
		if (node.id() != null)
			definitions.put(node.id(), element);
		return element;
	}

	/** Keeps an element that has an id among the definitions and returns it. */
	private <T extends InkElement> T register(String id, T element) {
		if (id != null)
			definitions.put(id, element);
		return element;
	}

	/**
	 * @param reference an id, or a reference "#id"
	 * @throws IllegalArgumentException if no element of the type is defined under the id
	 */
	private <T extends InkElement> T lookup(String reference, Class<T> type) {
		InkElement element = definitions.get(stripHash(reference));
		if (!type.isInstance(element))
			throw new IllegalArgumentException("No " + type.getSimpleName() + " defined as " + reference);
		return type.cast(element);
	}

	private static String stripHash(String reference) {
		return reference.startsWith("#") ? reference.substring(1) : reference;
	}

	private TraceFormat buildTraceFormat(Node node) {
		TraceFormat format = new TraceFormat(node.id());
		for (Node channel : node.elements("channel"))
			format.addChannel(channel.attribute("name"), channel.attribute("type"));
		return register(node.id(), format);
	}

	/** A brush starts with the properties of its brushRef, or else those of the default brush. */
	private Brush buildBrush(Node node) {
		Brush base = node.attribute("brushRef") != null ? lookup(node.attribute("brushRef"), Brush.class)
				: (Brush) definitions.get(DEFAULT_BRUSH);
		Brush brush = new Brush(node.id(), base);
		for (Node child : node.elements("brushProperty")) {
			BrushProperty property = new BrushProperty(child.attribute("name"), child.attribute("value"), child.attribute("units"));
			for (Node annotation : child.elements("annotation"))
				property.getAnnotations().add(new Annotation(annotation.attribute("type"), annotation.text()));
			for (Node annotation : child.elements("annotationXML"))
				property.getAnnotationsXML().add(new AnnotationXML(annotation.attribute("type"), annotation.innerXML()));
			brush.addBrushProperty(property);
		}
		return register(node.id(), brush);
	}

	private Canvas buildCanvas(Node node) {
		TraceFormat format = null;
		if (node.attribute("traceFormatRef") != null)
			format = lookup(node.attribute("traceFormatRef"), TraceFormat.class);
		else if (node.element("traceFormat") != null)
			format = buildTraceFormat(node.element("traceFormat"));
		return register(node.id(), new Canvas(node.id(), format));
	}

	private CanvasTransform buildCanvasTransform(Node node) {
		Node mapping = node.element("mapping");
		Node affine = mapping == null ? null : mapping.element("affine");
		return register(node.id(), new CanvasTransform(node.id(), affine == null ? null : affine.text()));
	}

	private InkSource buildInkSource(Node node) {
		return register(node.id(), new InkSource(node.id(), node.toXML()));
	}

	/** The time is the time attribute, or the referred timestamp's time plus the timeOffset. */
	private Timestamp buildTimestamp(Node node) {
		long time = 0;
		if (node.attribute("time") != null)
			time = (long) Double.parseDouble(node.attribute("time"));
		else if (node.attribute("timestampRef") != null)
			time = lookup(node.attribute("timestampRef"), Timestamp.class).getTime()
					+ (node.attribute("timeOffset") == null ? 0 : (long) Double.parseDouble(node.attribute("timeOffset")));
		return register(node.id(), new Timestamp(node.id(), time));
	}

	/**
	 * The context starts from its contextRef, or else from the base; references and child
	 * elements then replace parts of it.
	 */
	private Context buildContext(Node node, Context base) {
		if (node.attribute("contextRef") != null)
			base = lookup(node.attribute("contextRef"), Context.class);
		Context context = new Context(node.id(), base);
		if (node.attribute("traceFormatRef") != null)
			context.setTraceFormat(lookup(node.attribute("traceFormatRef"), TraceFormat.class));
		if (node.attribute("brushRef") != null)
			context.setBrush(lookup(node.attribute("brushRef"), Brush.class));
		if (node.attribute("canvasRef") != null)
			context.setCanvas(lookup(node.attribute("canvasRef"), Canvas.class));
		if (node.attribute("canvasTransformRef") != null)
			context.setCanvasTransform(lookup(node.attribute("canvasTransformRef"), CanvasTransform.class));
		if (node.attribute("inkSourceRef") != null)
			context.setInkSource(lookup(node.attribute("inkSourceRef"), InkSource.class));
		if (node.attribute("timestampRef") != null)
			context.setTimestamp(lookup(node.attribute("timestampRef"), Timestamp.class));
		for (Node child : node.elements(null)) {
			switch (child.name) {
			case "traceFormat":
				context.setTraceFormat(buildTraceFormat(child));
				break;
			case "brush":
				context.setBrush(buildBrush(child));
				break;
			case "canvas":
				context.setCanvas(buildCanvas(child));
				break;
			case "canvasTransform":
				context.setCanvasTransform(buildCanvasTransform(child));
				break;
			case "inkSource":
				context.setInkSource(buildInkSource(child));
				break;
			case "timestamp":
				context.setTimestamp(buildTimestamp(child));
				break;
			default:
				break;
			}
		}
		return register(node.id(), context);
	}

	/** A contextRef replaces the given context; a brushRef replaces its brush. */
	private Context ownContext(Node node, Context context) {
		if (node.attribute("contextRef") != null)
			context = lookup(node.attribute("contextRef"), Context.class);
		if (node.attribute("brushRef") != null) {
			context = new Context(null, context);
			context.setBrush(lookup(node.attribute("brushRef"), Brush.class));
		}
		return context;
	}

	/**
	 * A trace without timeOffset or duration has 0 for them; a priorRef is kept as the id it
	 * refers to.
	 */
	private Trace buildTrace(Node node, Context context) {
		Trace trace = new Trace(node.id(), ownContext(node, context));
		if (node.attribute("timeOffset") != null)
			trace.setTimeOffset(Long.parseLong(node.attribute("timeOffset").trim()));
		if (node.attribute("duration") != null)
			trace.setDuration(Long.parseLong(node.attribute("duration").trim()));
		trace.setContinuation(node.attribute("continuation"));
		if (node.attribute("priorRef") != null)
			trace.setPriorRef(stripHash(node.attribute("priorRef")));
		trace.addPoints(node.text());
		return trace;
	}

	private TraceGroup buildTraceGroup(Node node, Context context) {
		context = ownContext(node, context);
		TraceGroup group = new TraceGroup(node.id(), context);
		for (Node child : node.elements(null)) {
			if (child.name.equals("trace"))
				group.getTraceDataList().add(buildTrace(child, context));
			else if (child.name.equals("traceGroup"))
				group.getTraceDataList().add(buildTraceGroup(child, context));
		}
		return group;
	}

	/**
	 * Selects the points (of a trace) or members (of a group) from..to, counted from 1 and both
	 * included; of an index path "2:5" only the first index counts. A view without traceDataRef
	 * selects the group of its views' selections.
	 */
	private TraceView buildTraceView(Node node) {
		TraceDataElement selected;
		String reference = node.attribute("traceDataRef");
		if (reference == null) {
			TraceGroup group = new TraceGroup(node.id(), currentContext);
			for (Node child : node.elements("traceView"))
				group.getTraceDataList().add(buildTraceView(child).getSelectedTree());
			selected = group;
		}
		else {
			TraceDataElement target = findTraceData(stripHash(reference));
			if (target == null)
				throw new IllegalArgumentException("No trace data defined as " + reference);
			int from = node.attribute("from") == null ? 1 : Integer.parseInt(node.attribute("from").split(":")[0].trim());
			if (target instanceof Trace) {
				Trace trace = (Trace) target;
				int to = node.attribute("to") == null ? trace.size() : Integer.parseInt(node.attribute("to").split(":")[0].trim());
				selected = trace.selectPoints(from - 1, to - 1);
			}
			else {
				TraceGroup group = (TraceGroup) target;
				int to = node.attribute("to") == null ? group.getTraceDataList().size()
						: Integer.parseInt(node.attribute("to").split(":")[0].trim());
				TraceGroup part = new TraceGroup(group.getId(), group.getAssociatedContext());
				part.getTraceDataList().addAll(group.getTraceDataList().subList(from - 1, to));
				selected = part;
			}
		}
		return new TraceView(node.id(), node.toXML(), selected);
	}

	/** @return the trace data defined or in the session under the id, or null */
	private TraceDataElement findTraceData(String id) {
		if (definitions.get(id) instanceof TraceDataElement)
			return (TraceDataElement) definitions.get(id);
		return findTraceData(id, ink);
	}

	private static TraceDataElement findTraceData(String id, List<TraceDataElement> elements) {
		for (TraceDataElement element : elements) {
			if (id.equals(element.getId()))
				return element;
			if (element instanceof TraceGroup) {
				TraceDataElement found = findTraceData(id, ((TraceGroup) element).getTraceDataList());
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** @return the trace of the session with the id, or null */
	private Trace findTrace(String id) {
		for (TraceDataElement element : ink)
			if (element instanceof Trace && id.equals(element.getId()))
				return (Trace) element;
		return null;
	}

	/**
	 * An element as read: its name without namespace prefix, its attributes, and its content of
	 * text and child elements in document order.
	 */
	private static class Node {
		private String qName;
		private String name;
		private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
		private List<Object> content = new ArrayList<Object>();

		Node(String qName, Attributes attributes) {
			this.qName = qName;
			this.name = qName.substring(qName.indexOf(':') + 1);
			for (int i = 0; i < attributes.getLength(); i++)
				this.attributes.put(attributes.getQName(i), attributes.getValue(i));
		}

		String attribute(String name) {
			return attributes.get(name);
		}

		String id() {
			return attributes.containsKey("xml:id") ? attributes.get("xml:id") : attributes.get("id");
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object part : content)
				if (part instanceof StringBuilder)
					sb.append(part);
			return sb.toString();
		}

		/** @return the child elements with the name, or all of them for null */
		List<Node> elements(String name) {
			List<Node> result = new ArrayList<Node>();
			for (Object part : content)
				if (part instanceof Node && (name == null || ((Node) part).name.equals(name)))
					result.add((Node) part);
			return result;
		}

		Node element(String name) {
			List<Node> found = elements(name);
			return found.isEmpty() ? null : found.get(0);
		}

		/** @return whether the element has a child of the name or a reference attribute nameRef */
		boolean has(String name) {
			return element(name) != null || attribute(name + "Ref") != null;
		}

		String innerXML() {
			StringBuilder sb = new StringBuilder();
			for (Object part : content)
				sb.append(part instanceof Node ? ((Node) part).toXML() : InkMLWriter.escape(part.toString()));
			return sb.toString();
		}

		String toXML() {
			StringBuilder sb = new StringBuilder("<").append(qName);
			for (Map.Entry<String, String> attribute : attributes.entrySet())
				sb.append(InkMLWriter.attribute(attribute.getKey(), attribute.getValue()));
			return sb.append(">").append(innerXML()).append("</").append(qName).append(">").toString();
		}
	}
}
