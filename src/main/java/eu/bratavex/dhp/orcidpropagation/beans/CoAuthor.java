/*
 * Spark bean for one side of a CoAuthorsRelation; its homonyms value reappears as
 * CandidateLink.candidateHomonyms and CandidateMatch.homonyms.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * An ORCID author of a co-authorship, with the number of distinct ORCIDs under its normalized name.
 */
public class CoAuthor implements Serializable {

	private String fullname;

	private String orcid;

	/**
	 * The count includes the author's own ORCID, so X1 and X2 for Xavier Ho in the test give 2.
	 */
	private Integer homonyms;

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getOrcid() {
		return orcid;
	}

	public void setOrcid(String orcid) {
		this.orcid = orcid;
	}

	public Integer getHomonyms() {
		return homonyms;
	}

	public void setHomonyms(Integer homonyms) {
		this.homonyms = homonyms;
	}
}
