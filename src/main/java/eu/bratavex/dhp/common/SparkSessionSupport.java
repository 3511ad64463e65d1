/*
 * Runs job code against a session from getOrCreate and, depending on the managed flag, stops that
 * session afterwards. Passing false lets a caller such as the test keep one session across several
 * job runs.
 */
package eu.bratavex.dhp.common;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.SparkSession;

/**
 * Runs a function within a Spark session.
 */
public class SparkSessionSupport {

	private SparkSessionSupport() {
	}

	/**
	 * A function of the session that may throw.
	 */
	@FunctionalInterface
	public interface ThrowingConsumer<T> {
		void accept(T t) throws Exception;
	}

	/**
	 * Gets or creates the session from conf and runs fn in it. A managed session is stopped
	 * afterwards; an unmanaged one is left open for its caller.
	 */
	public static void runWithSparkSession(SparkConf conf, Boolean isSparkSessionManaged,
		ThrowingConsumer<SparkSession> fn) throws Exception {
		SparkSession spark = SparkSession
			.builder()
			.config(conf)
			.getOrCreate();
		try {
			fn.accept(spark);
		} finally {
			// This sits in finally, so a managed session is stopped even when fn throws; a null
			// flag would fail here when it is unboxed.
			if (isSparkSessionManaged) {
				spark.stop();
			}
		}
	}
}
