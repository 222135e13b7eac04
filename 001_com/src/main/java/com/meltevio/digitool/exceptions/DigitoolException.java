/*
 * Builds checked exceptions from a descriptor and an array of placeholder values; every public
 * constructor funnels into the protected three-argument one, which hands the array and a cause to
 * MeltevioException. The fixed-arity forms pack their values into a new array in order, append the
 * class last when one is given, and pass the root (or null) as the cause. The varargs form leaves
 * choosing the cause to causeOf. Subclasses reach the same protected constructor from their own
 * varargs constructors.
 */
package com.meltevio.digitool.exceptions;

import com.meltevio.core.infra.common.exceptions.MeltevioException;
import com.meltevio.core.infra.common.exceptions.logging.Descriptor;

/**
 * The checked exception of the repository and deposit layers. It carries a descriptor and the
 * values of its placeholders; {@link #getMessage()} is the descriptor's detailed message.
 * <p>
 * The fixed-arity constructors take up to five values, optionally a root cause, and optionally a
 * class, which is kept as the last value (callers name the service class a failure concerns). The
 * varargs constructor takes any number of values, and the last Throwable among them becomes the
 * cause.
 */
public class DigitoolException extends MeltevioException {

	private static final long serialVersionUID = 1L;

	/**
	 * Every other constructor ends here. The array goes to MeltevioException unchanged, so its
	 * order decides which placeholder each value fills.
	 */
	protected DigitoolException(Descriptor descriptor, Object[] params, Throwable root) {
		super(descriptor, params, root);
	}

	public DigitoolException(Descriptor descriptor, Object... params) {
		// Fixed-arity overloads win overload resolution, so this one is chosen only when none
		// fits, for example six plain values. (d, "a", ex) picks the (Object, Throwable) form,
		// which leaves ex out of the values; here a Throwable stays among the values as well as
		// becoming the cause.
		super(descriptor, params, causeOf(params));
	}

	/**
	 * Takes over the descriptor and values of the given exception, which becomes the cause.
	 */
	public DigitoolException(MeltevioException e) {
		super(e);
	}

	/**
	 * As {@link #DigitoolException(MeltevioException)}; the class is not used.
	 */
	public DigitoolException(MeltevioException e, Class runtimeExceptionClass) {
		super(e);
	}

	public DigitoolException(Descriptor descriptor) {
		// The cast keeps a null cause from being ambiguous between the Throwable and Class
		// overloads. The empty array means the superclass always receives a values array.
		this(descriptor, new Object[] {}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Class runtimeExceptionClass) {
		// The class goes in as an ordinary value; with no other values it fills the first
		// placeholder.
		this(descriptor, new Object[] {runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Throwable root) {
		this(descriptor, new Object[] {}, root);
	}

	public DigitoolException(Descriptor descriptor, Throwable root, Class runtimeExceptionClass) {
		// The class becomes the only value, and the root becomes only the cause.
		this(descriptor, new Object[] {runtimeExceptionClass}, root);
	}

	/**
	 * Each value keeps its position, so p1 fills the first placeholder. For example, (d, "a", "b")
	 * gives the values {"a", "b"} and no cause.
	 */
	public DigitoolException(Descriptor descriptor, Object p1) {
		this(descriptor, new Object[] {p1}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Throwable root) {
		this(descriptor, new Object[] {p1}, root);
	}

	/**
	 * With both a root and a class, the class follows p1 among the values and the root is only the
	 * cause: (d, "a", ex, Foo.class) gives {"a", Foo.class} and the cause ex.
	 */
	public DigitoolException(Descriptor descriptor, Object p1, Throwable root, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, runtimeExceptionClass}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2) {
		this(descriptor, new Object[] {p1, p2}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Throwable root) {
		this(descriptor, new Object[] {p1, p2}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Throwable root, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, runtimeExceptionClass}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3) {
		this(descriptor, new Object[] {p1, p2, p3}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Throwable root) {
		this(descriptor, new Object[] {p1, p2, p3}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Throwable root, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, runtimeExceptionClass}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4) {
		this(descriptor, new Object[] {p1, p2, p3, p4}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, p4, runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Throwable root) {
		this(descriptor, new Object[] {p1, p2, p3, p4}, root);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Throwable root, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, p4, runtimeExceptionClass}, root);
	}

	/**
	 * Five values is the largest fixed form; a sixth plain value falls through to the varargs
	 * constructor.
	 */
	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5) {
		this(descriptor, new Object[] {p1, p2, p3, p4, p5}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, p4, p5, runtimeExceptionClass}, (Throwable) null);
	}

	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5, Throwable root) {
		this(descriptor, new Object[] {p1, p2, p3, p4, p5}, root);
	}

	/**
	 * This is the widest form: five values, the class appended as a sixth, and the cause.
	 */
	public DigitoolException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5, Throwable root, Class runtimeExceptionClass) {
		this(descriptor, new Object[] {p1, p2, p3, p4, p5, runtimeExceptionClass}, root);
	}
}
