/*
 * Flat Spark bean for one author of a result, used on both sides of CoAuthorsUnknownRelation and
 * as UnknownAuthorMatches.unresolved.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * An author of a result by normalized name and rank, with its ORCID if any.
 */
public class AuthorRank implements Serializable {

	private String fullname;

	/**
	 * The field is boxed, so a missing rank reads back as null, not 0.
	 */
	private Integer rank;

	private String orcid;

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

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
}
