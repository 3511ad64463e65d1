/*
 * Bean wrapping one string value; Result uses it for dateofacceptance, which is read as
 * dateofacceptance.value.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;

/**
 * A value held with the field that carries it.
 */
public class Field implements Serializable {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
