/*
 * Bean naming a vocabulary class by id and display name within a scheme.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;

/**
 * A class of a controlled vocabulary.
 */
public class Qualifier implements Serializable {

	/**
	 * orcidCaseExpr lowercases this before comparing, so ORCID and orcid both count; classname and
	 * schemeid play no part there.
	 */
	private String classid;

	private String classname;

	private String schemeid;

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSchemeid() {
		return schemeid;
	}

	public void setSchemeid(String schemeid) {
		this.schemeid = schemeid;
	}
}
