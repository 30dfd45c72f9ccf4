/*
 * Carries one AnnotationSignal plus a free-form argument string; args is the empty string, not
 * null, when the one-argument constructor is used.
 */
package ink.ui;

public class AnnotationEvent {
	
	private final AnnotationSignal annotationSignal;
	private String args = "";
	
	public AnnotationEvent(AnnotationSignal annotationSignal) {
		this.annotationSignal = annotationSignal;
	}
	
	/**
	 * args is stored as given, so a null passed here is what getArgs returns.
	 */
	public AnnotationEvent(AnnotationSignal annotationSignal, String args) {
		this.annotationSignal = annotationSignal;
		this.args = args;
	}
	
	public AnnotationSignal getAnnotationSignal() {
		return this.annotationSignal;
	}
	
	public String getArgs() {
		return this.args;
	}

	@Override
	public String toString() {
		return "AnnotationEvent [annotationSignal=" + annotationSignal + ", args=" + args + "]";
	}	
}
