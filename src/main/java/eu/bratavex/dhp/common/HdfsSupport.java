/*
 * Tells whether a path or glob pattern matches anything, taking the file system from the path's
 * scheme and the given Hadoop configuration.
 */
package eu.bratavex.dhp.common;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Path;

/**
 * Checks on paths through the Hadoop FileSystem of each path, so local and hdfs:// alike.
 */
public class HdfsSupport {

	private HdfsSupport() {
	}

	/**
	 * Whether the path or glob matches anything.
	 */
	public static boolean exists(String pathOrGlob, Configuration configuration) {
		Path path = new Path(pathOrGlob);
		try {
			FileStatus[] statuses = path.getFileSystem(configuration).globStatus(path);
			// globStatus returns null for a plain path that does not exist and an empty array for
			// a glob with no match; both count as absent.
			return statuses != null && statuses.length > 0;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
