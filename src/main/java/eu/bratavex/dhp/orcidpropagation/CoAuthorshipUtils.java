/*
 * Builds Spark SQL text that pulls an author's ORCID out of its pid array, for use inside the
 * co-authorship queries.
 */
package eu.bratavex.dhp.orcidpropagation;

/**
 * Spark SQL expressions shared by the co-authorship views.
 */
public class CoAuthorshipUtils {

	private CoAuthorshipUtils() {
	}

	/**
	 * The ORCID of the author struct named by alias: the value of its pid of class orcid, else of
	 * one of class orcid_pending, else null. Classes compare lowercased; a null pid list gives null.
	 */
	public static String orcidCaseExpr(String alias) {
		// Outside ANSI mode, indexing an empty filtered array at 0 gives null, so coalesce falls
		// through to the next branch; pids [orcid_pending P, ORCID O] give O.
		return "coalesce("
			+ "filter(" + alias + ".pid, p -> lower(p.qualifier.classid) = 'orcid')[0].value, "
			+ "filter(" + alias + ".pid, p -> lower(p.qualifier.classid) = 'orcid_pending')[0].value)";
	}
}
