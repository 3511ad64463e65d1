/*
 * Spark bean pairing, inside one result, an author without an ORCID with an author who has one.
 * The ORCID side is the bridge into CoAuthorsRelation, and the rest reappears in CandidateLink as
 * id, resulttype, resultDate, unknownFullname and unknownRank.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;

/**
 * An author without an ORCID paired with an ORCID author of the same result.
 */
public class CoAuthorsUnknownRelation implements Serializable {

	private String id;

	private String resulttype;

	/**
	 * A plain string, copied into CandidateLink.resultDate.
	 */
	private String date;

	private AuthorRank unknownAuthor;

	private AuthorRank orcidAuthor;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public AuthorRank getUnknownAuthor() {
		return unknownAuthor;
	}

	public void setUnknownAuthor(AuthorRank unknownAuthor) {
		this.unknownAuthor = unknownAuthor;
	}

	public AuthorRank getOrcidAuthor() {
		return orcidAuthor;
	}

	public void setOrcidAuthor(AuthorRank orcidAuthor) {
		this.orcidAuthor = orcidAuthor;
	}
}
