/*
 * One row combines the result-side fields of a CoAuthorsUnknownRelation (id, type, date, and the
 * unknown author's name and rank) with the fields of a CoAuthorsRelation that reaches a candidate
 * ORCID through linkingOrcid: weight, date range and the candidate's homonym count. Rows for the
 * same unknown author and candidate differ only by the linking co-author. CandidateMatch holds the
 * same candidate fields without linkingOrcid and adds a sharedCoauthors count. All fields are
 * boxed, so values absent from the JSON read back as null.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * A candidate ORCID for an unknown author, reached through one linking co-author.
 */
public class CandidateLink implements Serializable {

	/**
	 * Together with unknownRank, this names one author slot of one result.
	 */
	private String id;

	private String resulttype;

	private String unknownFullname;

	private Integer unknownRank;

	private String resultDate;

	private String candidateOrcid;

	private String candidateFullname;

	private Integer candidateHomonyms;

	private String linkingOrcid;

	/**
	 * Same type as CoAuthorsRelation.weight: the number of results the candidate shares with the
	 * linking author.
	 */
	private Long weight;

	private String minDate;

	private String maxDate;

	private Double confidence;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResulttype() {
		return resulttype;
	}

	public void setResulttype(String resulttype) {
		this.resulttype = resulttype;
	}

	public String getUnknownFullname() {
		return unknownFullname;
	}

	public void setUnknownFullname(String unknownFullname) {
		this.unknownFullname = unknownFullname;
	}

	public Integer getUnknownRank() {
		return unknownRank;
	}

	public void setUnknownRank(Integer unknownRank) {
		this.unknownRank = unknownRank;
	}

	public String getResultDate() {
		return resultDate;
	}

	public void setResultDate(String resultDate) {
		this.resultDate = resultDate;
	}

	public String getCandidateOrcid() {
		return candidateOrcid;
	}

	public void setCandidateOrcid(String candidateOrcid) {
		this.candidateOrcid = candidateOrcid;
	}

	public String getCandidateFullname() {
		return candidateFullname;
	}

	public void setCandidateFullname(String candidateFullname) {
		this.candidateFullname = candidateFullname;
	}

	public Integer getCandidateHomonyms() {
		return candidateHomonyms;
	}

	public void setCandidateHomonyms(Integer candidateHomonyms) {
		this.candidateHomonyms = candidateHomonyms;
	}

	public String getLinkingOrcid() {
		return linkingOrcid;
	}

	public void setLinkingOrcid(String linkingOrcid) {
		this.linkingOrcid = linkingOrcid;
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

	public Double getConfidence() {
		return confidence;
	}

	public void setConfidence(Double confidence) {
		this.confidence = confidence;
	}
}
