/*
 * Bean of provenance flags, attached both to a whole Result and to each StructuredProperty;
 * generateDataInfo builds one for new values.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;

/**
 * Provenance and visibility of a record or of one of its values.
 */
public class DataInfo implements Serializable {

	/**
	 * The flags are boxed, so an omitted flag reads back as null; the test's d1 and i1 each set
	 * only one flag.
	 */
	private Boolean deletedbyinference;

	private Boolean invisible;

	private Boolean inferred;

	/**
	 * A string; the test expects 1.00 on propagated pids.
	 */
	private String trust;

	private String inferenceprovenance;

	/**
	 * On propagated pids the test expects classid authorpid:coauthors here.
	 */
	private Qualifier provenanceaction;

	public Boolean getDeletedbyinference() {
		return deletedbyinference;
	}

	public void setDeletedbyinference(Boolean deletedbyinference) {
		this.deletedbyinference = deletedbyinference;
	}

	public Boolean getInvisible() {
		return invisible;
	}

	public void setInvisible(Boolean invisible) {
		this.invisible = invisible;
	}

	public Boolean getInferred() {
		return inferred;
	}

	public void setInferred(Boolean inferred) {
		this.inferred = inferred;
	}

	public String getTrust() {
		return trust;
	}

	public void setTrust(String trust) {
		this.trust = trust;
	}

	public String getInferenceprovenance() {
		return inferenceprovenance;
	}

	public void setInferenceprovenance(String inferenceprovenance) {
		this.inferenceprovenance = inferenceprovenance;
	}

	public Qualifier getProvenanceaction() {
		return provenanceaction;
	}

	public void setProvenanceaction(Qualifier provenanceaction) {
		this.provenanceaction = provenanceaction;
	}
}
