/*
 * Spark bean grouping all OrcidAssignments of one result under its id.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The ORCID assignments of one result.
 */
public class ResultOrcidEnrichment implements Serializable {

	private String id;

	/**
	 * Each entry targets an author by its rank, not by its index in this list.
	 */
	private List<OrcidAssignment> assignments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<OrcidAssignment> getAssignments() {
		return assignments;
	}

	public void setAssignments(List<OrcidAssignment> assignments) {
		this.assignments = assignments;
	}
}
