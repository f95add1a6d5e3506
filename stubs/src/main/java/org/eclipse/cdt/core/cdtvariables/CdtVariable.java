/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** A named value of a given type: the even types (2, 4, 6, 8) hold lists, the others one text. */
public class CdtVariable {
	private final String name;
	private final int type;
	private final String value;
	private final String[] values;

	public CdtVariable(String name, int type, String value) {
		this(name, type, value, null);
	}

	public CdtVariable(String name, int type, String[] values) {
		this(name, type, null, values);
	}

	private CdtVariable(String name, int type, String value, String[] values) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public int getValueType() {
		return type;
	}

	public String getStringValue() throws CdtVariableException {
		if (isList()) {
			throw refuse("a list");
		}
		return value;
	}

	public String[] getStringListValue() throws CdtVariableException {
		if (!isList()) {
			throw refuse("not a list");
		}
		return values;
	}

	private boolean isList() {
		return type > 0 && type % 2 == 0;
	}

	private CdtVariableException refuse(String kind) {
		return new CdtVariableException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", //$NON-NLS-1$
			"Variable " + name + " of type " + type + " is " + kind)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
