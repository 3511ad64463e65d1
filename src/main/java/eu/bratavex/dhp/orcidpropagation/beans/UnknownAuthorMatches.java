/*
 * Spark bean gathering every CandidateMatch for one unresolved author of one result, along with
 * the result's id, type and date, so the choice is made over the whole list. The test filters the
 * coauthorsMatches view on id and unresolved.rank, which are columns of this shape.
 */
package eu.bratavex.dhp.orcidpropagation.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The ranked candidate ORCIDs of one unresolved author of a result.
 */
public class UnknownAuthorMatches implements Serializable {

	private String id;

	private String resulttype;

	private String date;

	private AuthorRank unresolved;

	private List<CandidateMatch> matches;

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

	public AuthorRank getUnresolved() {
		return unresolved;
	}

	public void setUnresolved(AuthorRank unresolved) {
		this.unresolved = unresolved;
	}

	public List<CandidateMatch> getMatches() {
		return matches;
	}

	public void setMatches(List<CandidateMatch> matches) {
		this.matches = matches;
	}
}
