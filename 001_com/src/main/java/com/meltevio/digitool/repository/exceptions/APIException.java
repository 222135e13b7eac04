/*
 * Defines an exception whose constructors only forward their arguments, unchanged and in the same
 * order, to DigitoolException. The overloads take a Descriptor with zero to five Object
 * parameters, each with and without a Throwable root cause. Every such form has a twin that also
 * takes a runtimeExceptionClass argument. Two more build it from an existing MeltevioException,
 * again with and without that Class. No fields or behaviour are added, so message building and
 * cause handling rest wholly on the superclass.
 */
package com.meltevio.digitool.repository.exceptions;

import com.meltevio.core.infra.common.exceptions.MeltevioException;
import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.digitool.exceptions.DigitoolException;

/**
 * Pick the overload by how many Object parameters the descriptor needs: for example, two values
 * plus a cause use (desc, p1, p2, root).
 */
public class APIException extends DigitoolException {
	public APIException(Descriptor desc) {
		super(desc);
	}

    /**
     * Each runtimeExceptionClass overload sits right after its plain twin and hands the Class to
     * the matching superclass constructor.
     */
    public APIException(Descriptor descriptor, Class runtimeExceptionClass) {
        super(descriptor, runtimeExceptionClass);
    }

    public APIException(Descriptor desc, Object p1) {
		super(desc, p1);
	}

    public APIException(Descriptor descriptor, Object p1, Class runtimeExceptionClass) {
        super(descriptor, p1, runtimeExceptionClass);
    }

    public APIException(Descriptor desc, Object p1, Object p2) {
		super(desc, p1, p2);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, runtimeExceptionClass);
    }

    public APIException(Descriptor desc, Object p1, Object p2, Object p3) {
		super(desc, p1, p2, p3);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, runtimeExceptionClass);
    }

    public APIException(Descriptor desc, Object p1, Object p2, Object p3, Object p4) {
		super(desc, p1, p2, p3, p4);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, p4, runtimeExceptionClass);
    }

    public APIException(Descriptor desc, Object p1, Object p2, Object p3, Object p4, Object p5) {
		super(desc, p1, p2, p3, p4, p5);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, p4, p5, runtimeExceptionClass);
    }

	/**
	 * From here the overloads add a Throwable root, counting down from five parameters to none;
	 * root always follows the Object parameters.
	 */
	public APIException(Descriptor desc, Object p1, Object p2, Object p3, Object p4, Object p5, Throwable root) {
		super(desc, p1, p2, p3, p4, p5, root);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Object p5, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, p4, p5, root, runtimeExceptionClass);
    }

	public APIException(Descriptor desc, Object p1, Object p2, Object p3, Object p4, Throwable root) {
		super(desc, p1, p2, p3, p4, root);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Object p4, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, p4, root, runtimeExceptionClass);
    }

	public APIException(Descriptor desc, Object p1, Object p2, Object p3, Throwable root) {
		super(desc, p1, p2, p3, root);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Object p3, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, p3, root, runtimeExceptionClass);
    }

	public APIException(Descriptor desc, Object p1, Object p2, Throwable root) {
		super(desc, p1, p2, root);
	}

    public APIException(Descriptor descriptor, Object p1, Object p2, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, p1, p2, root, runtimeExceptionClass);
    }

	public APIException(Descriptor desc, Object p1, Throwable root) {
		super(desc, p1, root);
	}

    public APIException(Descriptor descriptor, Object p1, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, p1, root, runtimeExceptionClass);
    }

	public APIException(Descriptor desc, Throwable root) {
		super(desc, root);
	}

    public APIException(Descriptor descriptor, Throwable root, Class runtimeExceptionClass) {
        super(descriptor, root, runtimeExceptionClass);
    }

    /**
     * Builds this exception from an existing MeltevioException, handing it to the superclass
     * unchanged.
     */
    public APIException(MeltevioException s2ex) {
        super(s2ex);
    }

    /**
     * Like the constructor above, but also passes runtimeExceptionClass on to the superclass.
     */
    public APIException(MeltevioException s2ex, Class runtimeExceptionClass) {
        super(s2ex, runtimeExceptionClass);
    }

}
