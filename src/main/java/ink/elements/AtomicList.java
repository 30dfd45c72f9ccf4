/*
 * Declares an abstract type that is both an atomic object reference and a list of atomic
 * references.
 */
package ink.elements;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AtomicList<T> extends AtomicReference<Object> implements List<AtomicReference<Object>> {


	private static final long serialVersionUID = -1657492442661039061L;

}
