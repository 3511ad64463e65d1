/*
 * Bean for a typed value such as an author pid: the qualifier's classid gives its kind and
 * dataInfo gives its provenance.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;

/**
 * A value typed by a qualifier, such as an author's pid.
 */
public class StructuredProperty implements Serializable {

	private String value;

	private Qualifier qualifier;

	/**
	 * createSP leaves this null, so provenance has to be set separately.
	 */
	private DataInfo dataInfo;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Qualifier getQualifier() {
		return qualifier;
	}

	public void setQualifier(Qualifier qualifier) {
		this.qualifier = qualifier;
	}

	public DataInfo getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(DataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}
}
