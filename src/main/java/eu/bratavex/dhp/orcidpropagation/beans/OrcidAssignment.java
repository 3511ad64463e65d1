/*
 * Spark bean for one ORCID to be written at an author rank of a result, held in the list of a
 * ResultOrcidEnrichment.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * An ORCID assigned to the author at a rank of a result.
 */
public class OrcidAssignment implements Serializable {

	/**
	 * The author is found by rank, not by list position; in the test's t5 two authors share rank
	 * 1, and that rank gets no ORCID.
	 */
	private Integer rank;

	private String orcid;

	private Double confidence;

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public String getOrcid() {
		return orcid;
	}

	public void setOrcid(String orcid) {
		this.orcid = orcid;
	}

	public Double getConfidence() {
		return confidence;
	}

	public void setConfidence(Double confidence) {
		this.confidence = confidence;
	}
}
