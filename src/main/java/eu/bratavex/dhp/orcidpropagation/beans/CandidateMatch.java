/*
 * Holds one candidate ORCID for an unknown author after its CandidateLink rows are combined;
 * UnknownAuthorMatches keeps a list of these for each unresolved author. Compared with
 * CandidateLink, it drops the result fields and linkingOrcid and adds sharedCoauthors.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * A candidate ORCID for an unknown author, merged over its linking co-authors.
 */
public class CandidateMatch implements Serializable {

	private String orcid;

	private String fullname;

	private Integer homonyms;

	private Double confidence;

	private Long weight;

	private String minDate;

	private String maxDate;

	/**
	 * The test's rule for several candidates compares this value between the best two: the best
	 * needs at least twice the second's, so 2 against 1 passes and 1 against 1 does not.
	 */
	private Long sharedCoauthors;

	public String getOrcid() {
		return orcid;
	}

	public void setOrcid(String orcid) {
		this.orcid = orcid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public Integer getHomonyms() {
		return homonyms;
	}

	public void setHomonyms(Integer homonyms) {
		this.homonyms = homonyms;
	}

	public Double getConfidence() {
		return confidence;
	}

	public void setConfidence(Double confidence) {
		this.confidence = confidence;
	}

	public Long getWeight() {
		return weight;
	}

	public void setWeight(Long weight) {
		this.weight = weight;
	}

	public String getMinDate() {
		return minDate;
	}

	public void setMinDate(String minDate) {
		this.minDate = minDate;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}

	public Long getSharedCoauthors() {
		return sharedCoauthors;
	}

	public void setSharedCoauthors(Long sharedCoauthors) {
		this.sharedCoauthors = sharedCoauthors;
	}
}
