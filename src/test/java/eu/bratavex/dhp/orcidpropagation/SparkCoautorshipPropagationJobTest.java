/*
 * Tests the propagation job end to end. beforeAll starts one local Spark session and calls the
 * job's main twice before any test runs: once on the sample graph under src/test/resources and
 * once on a small graph built from JSON strings. Every run passes --isSparkSessionManaged false,
 * so the job reuses that session and leaves it open until afterAll stops it. The tests read the
 * enriched publications back through the Result bean and inspect the pids at given author ranks.
 * Two tests run the job again, with extra arguments, into their own folders.
 */
package eu.bratavex.dhp.orcidpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.cli.MissingOptionException;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.functions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.bratavex.dhp.schema.common.EntityType;
import eu.bratavex.dhp.schema.oaf.Result;
import eu.bratavex.dhp.schema.oaf.StructuredProperty;

/**
 * Runs the job through its main on small graphs, in a session that the test manages.
 */
public class SparkCoautorshipPropagationJobTest {

	private static final String SAMPLE_GRAPH = "src/test/resources/graph";

	/**
	 * The ORCID the job must put at rank 1 of the sample's p2.
	 */
	private static final String ALICE = "0000-0001-0000-000A";

	/**
	 * Shared by all tests and by each job run, which gets it back from getOrCreate.
	 */
	private static SparkSession spark;

	/**
	 * Static so that beforeAll can use it; every graph, output and working folder lives under it
	 * with its own name.
	 */
	@TempDir
	static Path workDir;

	/** The publications enriched from the graph of rules(). */
	private static Map<String, Result> rules;

	@BeforeAll
	public static void beforeAll() throws Exception {
		// Two local threads and two shuffle partitions keep the runs small; with the UI off, no
		// web server starts.
		spark = SparkSession
			.builder()
			.master("local[2]")
			.config("spark.sql.shuffle.partitions", "2")
			.config("spark.ui.enabled", "false")
			.getOrCreate();
		// Both base runs happen once, before any test runs; the resume test later reuses
		// sample-wd.
		run(SAMPLE_GRAPH, "sample", "sample-wd");
		run(writeGraph("rules-graph", rules()), "rules", "rules-wd");
		rules = read("rules");
	}

	@AfterAll
	public static void afterAll() {
		spark.stop();
	}

	/**
	 * Lin Ker (L) links every unknown author below to its namesakes: five shared results with X1,
	 * one with each of the others. X1 and Y1 have a homonym each.
	 */
	private static List<String> rules() {
		// In this graph, c1 and w2 to w5 give L five results with X1, while c1 alone links L once
		// each to Y1, Z, A, J and I. X2 (w6) and Y2 (y3) are the homonyms; y2 adds N as a second
		// co-author of Y1, and y3 adds P to Y2. E and F meet L only in the flagged d1 and i1, and
		// the t results hold the authors without an ORCID.
		List<String> pubs = new ArrayList<>(
			List
				.of(
					result(
						"c1", "", author(1, "Lin Ker", "L"), author(2, "Xavier Ho", "X1"), author(3, "Yan Li", "Y1"),
						author(4, "Zoe Kim", "Z"), author(5, "Ada Moss", "A"), author(6, "Jose Muller", "J"),
						author(7, "Ivan Petrov", "I")),
					result("w6", "", author(1, "Xavier Ho", "X2"), author(2, "Mo Ra", "M")),
					result("y2", "", author(1, "Yan Li", "Y1"), author(2, "Nia Ot", "N")),
					result("y3", "", author(1, "Yan Li", "Y2"), author(2, "Pat Ue", "P")),
					result("d1", "\"deletedbyinference\":true", author(1, "Eve Park", "E"), author(2, "Lin Ker", "L")),
					result("i1", "\"invisible\":true", author(1, "Fay Wu", "F"), author(2, "Lin Ker", "L")),
					result("t1", "", author(1, "Xavier Ho", null), author(2, "Lin Ker", "L")),
					result(
						"t2", "", author(1, "Yan Li", null), author(2, "Lin Ker", "L"), author(3, "Nia Ot", "N"),
						author(4, "Pat Ue", "P")),
					result("t3", "", author(1, "Yan Li", null), author(2, "Lin Ker", "L"), author(3, "Pat Ue", "P")),
					result("t4", "", author(1, "Zoe Kim", null), author(2, "Lin Ker", "L"), author(3, "Zoe Kim", null)),
					result("t5", "", author(1, "Ada Moss", null), author(1, "Ben Ode", null), author(2, "Lin Ker", "L")),
					result(
						"t6", "", author(1, "Dr. José Müller 2", null), author(2, "Иван Петров", null),
						author(3, "Lin Ker", "L")),
					result("t7", "", author(1, "Eve Park", null), author(2, "Fay Wu", null), author(3, "Lin Ker", "L"))));
		for (int i = 2; i <= 5; i++) {
			pubs.add(result("w" + i, "", author(1, "Lin Ker", "L"), author(2, "Xavier Ho", "X1")));
		}
		return pubs;
	}

	private static String author(int rank, String fullname, String orcid) {
		// A null orcid writes no pid key, so that author reads back with a null pid list.
		String pid = orcid == null ? ""
			: ",\"pid\":[{\"value\":\"" + orcid + "\",\"qualifier\":{\"classid\":\"orcid\"}}]";
		// Names are inserted unescaped, so they must contain no quote or backslash.
		return "{\"fullname\":\"" + fullname + "\",\"rank\":" + rank + pid + "}";
	}

	private static String result(String id, String dataInfo, String... authors) {
		// Ids get the 50| prefix that the tests look up; dataInfo is raw JSON members such as
		// "invisible":true, and passing none gives an empty object.
		return "{\"id\":\"50|" + id + "\",\"resulttype\":{\"classid\":\"publication\"},\"dataInfo\":{" + dataInfo
			+ "},\"author\":[" + String.join(",", authors) + "]}";
	}

	/** Writes the publications as the graph workDir/name, its other result types empty. */
	private static String writeGraph(String name, List<String> publications) throws Exception {
		Path graph = workDir.resolve(name);
		for (EntityType e : EntityType.values()) {
			Files.createDirectories(graph.resolve(e.name()));
			Files
				.write(
					graph.resolve(e.name()).resolve("part-00000.json"),
					e == EntityType.publication ? publications : List.of());
		}
		return graph.toString();
	}

	/** Runs the job on graph, writing the enriched graph to workDir/name and its views to workDir/wd. */
	private static void run(String graph, String name, String wd, String... extraArgs) throws Exception {
		// With --isSparkSessionManaged false the job leaves the shared session open; the default
		// of true would stop it and break later runs and reads.
		List<String> args = new ArrayList<>(
			List
				.of(
					"--sourcePath", graph, "--outputPath", workDir.resolve(name).toString(),
					"--workingDir", workDir.resolve(wd).toString(), "--isSparkSessionManaged", "false"));
		args.addAll(Arrays.asList(extraArgs));
		SparkCoautorshipPropagationJob.main(args.toArray(new String[0]));
	}

	/** The publications of the enriched graph workDir/name by id; an id written twice fails. */
	private static Map<String, Result> read(String name) {
		// The bean schema fixes the field types instead of inferring them; toMap throws
		// IllegalStateException on a duplicate id.
		return spark
			.read()
			.schema(Encoders.bean(Result.class).schema())
			.json(workDir.resolve(name).resolve("publication").toString())
			.as(Encoders.bean(Result.class))
			.collectAsList()
			.stream()
			.collect(Collectors.toMap(Result::getId, Function.identity()));
	}

	/** The pids of the authors at that rank. */
	private static List<StructuredProperty> pids(Result result, int rank) {
		// == unboxes the rank, so an author with a null rank would throw; authors without pids are
		// skipped, so a rank with none gives an empty list.
		return result
			.getAuthor()
			.stream()
			.filter(a -> a.getRank() == rank && a.getPid() != null)
			.flatMap(a -> a.getPid().stream())
			.collect(Collectors.toList());
	}

	private static List<String> orcids(Result result, int rank) {
		return pids(result, rank).stream().map(StructuredProperty::getValue).collect(Collectors.toList());
	}

	@Test
	public void propagatesOrcidToTheNamesakeOfACoauthor() {
		assertFalse(spark.sparkContext().isStopped());
		Result p2 = read("sample").get("50|p2");

		List<StructuredProperty> pids = pids(p2, 1);
		assertEquals(1, pids.size());
		StructuredProperty pid = pids.get(0);
		assertEquals(ALICE, pid.getValue());
		assertEquals("orcid_pending", pid.getQualifier().getClassid());
		assertEquals("authorpid:coauthors", pid.getDataInfo().getProvenanceaction().getClassid());
		// Trust is compared as the exact string 1.00, not as a number.
		assertEquals("1.00", pid.getDataInfo().getTrust());
		// John Doe has two ORCID namesakes and one shared result: too ambiguous.
		assertEquals(List.of(), pids(p2, 3));
	}

	@Test
	public void enrichedGraphResultsReplaceTheirSourceVersion() throws Exception {
		// The earlier enriched p2 already carries Alice's ORCID, repeats her name unresolved at rank
		// 5, and adds Dan Roe, whose namesake co-authors with Bob Jones in p9, found only there.
		String bob = author(2, "Bob Jones", "0000-0001-0000-000B");
		String enriched = writeGraph(
			"earlier",
			List
				.of(
					result(
						"p2", "", author(1, "Alice Smith", ALICE), bob, author(3, "John Doe", null),
						author(4, "Dan Roe", null), author(5, "Alice Smith", null)),
					result("p9", "", author(1, "Dan Roe", "D"), bob)));
		run(SAMPLE_GRAPH, "reenriched", "reenriched-wd", "--enrichedGraphPath", enriched);

		// read fails if p2 is written twice.
		Result p2 = read("reenriched").get("50|p2");
		assertEquals(List.of(ALICE), orcids(p2, 1));
		assertEquals(List.of("D"), orcids(p2, 4));
		assertEquals(List.of(), orcids(p2, 5));
		// The views see only the enriched p2, where Alice Smith is no longer unresolved.
		assertEquals(
			0, spark
				.read()
				.json(workDir.resolve("reenriched-wd").resolve("coauthorsMatches").toString())
				.filter(functions.col("id").equalTo("50|p2").and(functions.col("unresolved.rank").equalTo(1)))
				.count());
	}

	@Test
	public void resumeReusesTheStoredMatches() throws Exception {
		// Without p1 Alice Smith has no co-authorship left: only the stored matches resolve her.
		List<String> publications = Files
			.readAllLines(Path.of(SAMPLE_GRAPH, "publication", "part-00000.json"))
			.stream()
			.filter(line -> !line.contains("50|p1"))
			.collect(Collectors.toList());
		// sample-wd is the working directory of beforeAll's first run, where --resume true finds
		// the stored matches; the output goes to a new folder, resumed.
		run(writeGraph("without-p1", publications), "resumed", "sample-wd", "--resume", "true");

		assertEquals(List.of(ALICE), orcids(read("resumed").get("50|p2"), 1));
	}

	/**
	 * t1 reaches Xavier Ho's namesakes only through L, who shares five results with X1 and none
	 * with X2, so X1 is the only candidate.
	 */
	@Test
	public void acceptsOnlySolidCandidates() {
		// A lone candidate with a homonym is taken at weight 5.
		assertEquals(List.of("X1"), orcids(rules.get("50|t1"), 1));
		// Among several candidates the best needs twice the shared co-authors of the second.
		assertEquals(List.of("Y1"), orcids(rules.get("50|t2"), 1));
		// In t2, Y1 shares L and N (c1, y2) while Y2 shares only P (y3), 2 to 1, so Y1 won; in t3
		// only L and P remain, 1 to 1, so neither wins.
		assertEquals(List.of(), orcids(rules.get("50|t3"), 1));
		// One ORCID for two authors of a result, or a rank held twice, is skipped.
		assertEquals(List.of(), orcids(rules.get("50|t4"), 1));
		// t4 holds Zoe Kim twice without an ORCID, at ranks 1 and 3; both would get Z, so neither
		// does.
		assertEquals(List.of(), orcids(rules.get("50|t4"), 3));
		// t5 has Ada Moss and Ben Ode both at rank 1, so A is withheld.
		assertEquals(List.of(), orcids(rules.get("50|t5"), 1));
	}

	@Test
	public void matchesNamesAfterNormalization() {
		Result t6 = rules.get("50|t6");
		// These pass only if normalization drops the title, the accents and the trailing digit,
		// and maps the Cyrillic Иван Петров onto Ivan Petrov.
		assertEquals(List.of("J"), orcids(t6, 1));
		assertEquals(List.of("I"), orcids(t6, 2));
	}

	@Test
	public void deletedOrInvisibleResultsMakeNoCoauthorship() {
		// E and F meet L only in d1 and i1, which are flagged, so no co-authorship reaches Eve
		// Park or Fay Wu in t7; the flagged results are still written with their flags and their
		// own ORCIDs.
		Result t7 = rules.get("50|t7");
		assertEquals(List.of(), orcids(t7, 1));
		assertEquals(List.of(), orcids(t7, 2));
		assertTrue(rules.get("50|d1").getDataInfo().getDeletedbyinference());
		assertEquals(List.of("E"), orcids(rules.get("50|d1"), 1));
		assertTrue(rules.get("50|i1").getDataInfo().getInvisible());
		assertEquals(List.of("F"), orcids(rules.get("50|i1"), 1));
	}

	@Test
	public void missingRequiredArgumentIsNamed() {
		// Given -s and -o but no workingDir, the parser must fail and name the missing option by
		// its long name.
		Exception e = assertThrows(
			MissingOptionException.class,
			() -> SparkCoautorshipPropagationJob.main(new String[] {
				"-s", SAMPLE_GRAPH, "-o", workDir.toString()
			}));
		assertTrue(e.getMessage().contains("workingDir"), e.getMessage());
	}
}
