/*
 * Bean for one entry of a Result's author list, read and written as JSON through Spark's bean
 * encoder.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;
import java.util.List;

/**
 * An author of a result, with its position and its pids.
 */
public class Author implements Serializable {

	private String fullname;

	private Integer rank;

	/**
	 * May be null or hold pids of several classes; orcidCaseExpr takes the orcid pid before the
	 * orcid_pending one.
	 */
	private List<StructuredProperty> pid;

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

	public List<StructuredProperty> getPid() {
		return pid;
	}

	public void setPid(List<StructuredProperty> pid) {
		this.pid = pid;
	}
}
