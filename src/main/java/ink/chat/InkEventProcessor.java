/*
 * Receives InkML parser events and passes three kinds on to registered
 * InkMLTraceReceivedListeners: traces, trace views and annotations. A trace view is passed as its
 * selected tree, and an annotation is converted into an AnnotationEvent carrying its signal and
 * text. Brush, context and trace-format changes are only logged or printed, and trace groups are
 * printed as InkML. The remaining events are ignored. Listeners are stored in a list and called in
 * the order they were added.
 */
package ink.chat;

import ink.external.inkml.Annotation;
import ink.external.inkml.AnnotationXML;
import ink.external.inkml.Brush;
import ink.external.inkml.Canvas;
import ink.external.inkml.CanvasTransform;
import ink.external.inkml.Context;
import ink.external.inkml.InkMLEventListener;
import ink.external.inkml.InkMLTraceReceivedListener;
import ink.external.inkml.InkSource;
import ink.external.inkml.Timestamp;
import ink.external.inkml.Trace;
import ink.external.inkml.TraceFormat;
import ink.external.inkml.TraceGroup;
import ink.external.inkml.TraceView;
import ink.ui.AnnotationEvent;
import ink.ui.AnnotationSignal;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class InkEventProcessor implements InkMLEventListener
{	
	private static Logger 		log = Logger.getLogger(InkEventProcessor.class.getName()); 

	// Listeners
	private List<InkMLTraceReceivedListener> _listeners =  new LinkedList<InkMLTraceReceivedListener>();
	
	public void addListener(InkMLTraceReceivedListener listener)
	{
		_listeners.add(listener);
	}
	
	public void removeListener(InkMLTraceReceivedListener listener)
	{
		_listeners.remove(listener);
	}

	@Override
	public void brushChangedEvent(Brush b) 
	{
		log.finer("Brush ID:"+b.getId());
	}

	@Override
	public void canvasChangedEvent(Canvas c) 
	{
	}

	@Override
	public void canvasTransformChangedEvent(CanvasTransform ct) 
	{
	}

	@Override
	public void contextChangedEvent(Context c) 
	{
		log.finer("contextChangedEvent");
		System.out.println("Context changed");
		
	}

	@Override
	public void inkSourceChangedEvent(InkSource is) 
	{
	}

	@Override
	public void timestampChangedEvent(Timestamp t) 
	{
	}

	@Override
	public void traceFormatChangedEvent(TraceFormat tf) 
	{
		log.finer("traceFormatChangedEvent");
	}

	@Override
	public void traceGroupReceivedEvent(TraceGroup tg) 
	{	
		// Trace groups are printed, not forwarded to listeners.
		System.out.println(tg.toInkML());		
	}

	@Override
	public void traceReceivedEvent(Trace t) 
	{
		// Each trace goes to every listener in the order they were added.
		for(InkMLTraceReceivedListener listener : _listeners)
		{
			listener.onTraceReceived(t);
		}
	}

	@Override
	public void traceViewReceivedEvent(TraceView v) 
	{
		for(InkMLTraceReceivedListener listener : _listeners)
		{
			// Listeners receive the view's selected tree rather than the TraceView itself.
			listener.onTraceDataReceived(v.getSelectedTree());
		}
	}

	@Override
	public void annotationReceivedEvent(Annotation annotation)
	{
		log.finest("Annotation received");
		// The annotation's type string selects the signal, and its text value travels with it in
		// the AnnotationEvent. An annotation whose signal is null reaches no listener.
		AnnotationSignal signal = AnnotationSignal.valueOf(annotation.getType());
		if (signal == null) {
			log.warning("The signal has not been defined");
			return;
		}
		AnnotationEvent annotationEvent = new AnnotationEvent(signal, annotation.getAnnotationTextValue());
		log.finer("Annotation event dispatch: " + annotationEvent);
		for(InkMLTraceReceivedListener listener : _listeners) {
			listener.onAnnotationSignalReceived(annotationEvent);
		}
	}

	
	@Override
	public void annotationXMLReceivedEvent(AnnotationXML ax)
	{
	}
}
