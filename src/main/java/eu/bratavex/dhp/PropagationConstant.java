/*
 * Reads shared flags from parsed job arguments; the flag here feeds runWithSparkSession's choice
 * of whether to stop the session.
 */
package eu.bratavex.dhp;

import java.util.Optional;

import eu.bratavex.dhp.application.ArgumentApplicationParser;

/**
 * Settings shared by the propagation jobs.
 */
public class PropagationConstant {

	private PropagationConstant() {
	}

	/**
	 * The isSparkSessionManaged argument, true when it is absent.
	 */
	public static Boolean isSparkSessionManaged(ArgumentApplicationParser parser) {
		// Any text other than a case-insensitive "true" gives false, so "yes" gives false; only an
		// absent argument gives true.
		return Optional
			.ofNullable(parser.get("isSparkSessionManaged"))
			.map(Boolean::valueOf)
			.orElse(Boolean.TRUE);
	}
}
