/*
 * Spark bean for an edge between two ORCID authors, each a CoAuthor; CandidateLink copies its
 * weight and date range for the candidate it reaches.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * Two ORCID authors that share weight results, accepted between minDate and maxDate.
 */
public class CoAuthorsRelation implements Serializable {

	private CoAuthor a1;

	private CoAuthor a2;

	/**
	 * The dates are strings, so min and max are lexicographic; that matches time order only for
	 * formats like yyyy-MM-dd.
	 */
	private String minDate;

	private String maxDate;

	/**
	 * Long matches the bigint type that Spark SQL's count produces.
	 */
	private Long weight;

	public CoAuthor getA1() {
		return a1;
	}

	public void setA1(CoAuthor a1) {
		this.a1 = a1;
	}

	public CoAuthor getA2() {
		return a2;
	}

	public void setA2(CoAuthor a2) {
		this.a2 = a2;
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

	public Long getWeight() {
		return weight;
	}

	public void setWeight(Long weight) {
		this.weight = weight;
	}
}
