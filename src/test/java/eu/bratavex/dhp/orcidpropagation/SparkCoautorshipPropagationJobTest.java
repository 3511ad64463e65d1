package eu.bratavex.dhp.orcidpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.bratavex.dhp.schema.oaf.Author;
import eu.bratavex.dhp.schema.oaf.Result;
import eu.bratavex.dhp.schema.oaf.StructuredProperty;

/**
 * Runs the job through its main on small graphs, in a session that the test manages.
 */
public class SparkCoautorshipPropagationJobTest {

	private static final String SAMPLE_GRAPH = "src/test/resources/graph";

	private static SparkSession spark;

	@TempDir
	static Path workDir;

	@BeforeAll
	public static void beforeAll() throws Exception {
		spark = SparkSession
			.builder()
			.master("local[2]")
			.config("spark.sql.shuffle.partitions", "2")
			.config("spark.ui.enabled", "false")
			.getOrCreate();
		run(SAMPLE_GRAPH, "sample");
	}

	@AfterAll
	public static void afterAll() {
		spark.stop();
	}

	/**
	 * Runs the job on graph and writes the enriched graph to workDir/name, its views to
	 * workDir/name-wd.
	 */
	private static void run(String graph, String name, String... extraArgs) throws Exception {
		List<String> args = new ArrayList<>(
			List
				.of(
					"--sourcePath", graph, "--outputPath", workDir.resolve(name).toString(),
					"--workingDir", workDir.resolve(name + "-wd").toString(),
					"--isSparkSessionManaged", "false"));
		args.addAll(List.of(extraArgs));
		SparkCoautorshipPropagationJob.main(args.toArray(new String[0]));
	}

	/** The results of one type of the enriched graph workDir/name, by id. */
	private static Map<String, Result> read(String name, String type) {
		return spark
			.read()
			.schema(Encoders.bean(Result.class).schema())
			.json(workDir.resolve(name).resolve(type).toString())
			.as(Encoders.bean(Result.class))
			.collectAsList()
			.stream()
			.collect(Collectors.toMap(Result::getId, Function.identity()));
	}

	private static Author author(Result result, int rank) {
		return result.getAuthor().stream().filter(a -> a.getRank() == rank).findFirst().get();
	}

	@Test
	public void propagatesOrcidToTheNamesakeOfACoauthor() {
		assertFalse(spark.sparkContext().isStopped());
		Result p2 = read("sample", "publication").get("50|p2");

		List<StructuredProperty> pids = author(p2, 1).getPid();
		assertEquals(1, pids.size());
		StructuredProperty pid = pids.get(0);
		assertEquals("0000-0001-0000-000A", pid.getValue());
		assertEquals("orcid_pending", pid.getQualifier().getClassid());
		assertEquals("authorpid:coauthors", pid.getDataInfo().getProvenanceaction().getClassid());
		assertEquals("1.00", pid.getDataInfo().getTrust());
		// John Doe has two ORCID namesakes and one shared result: too ambiguous.
		assertNull(author(p2, 3).getPid());
	}
}
