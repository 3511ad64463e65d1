package eu.bratavex.dhp.orcidpropagation;

import com.ibm.icu.text.Transliterator;

import eu.bratavex.dhp.PropagationConstant;
import eu.bratavex.dhp.application.ArgumentApplicationParser;
import eu.bratavex.dhp.common.HdfsSupport;
import eu.bratavex.dhp.common.SparkSessionSupport;
import eu.bratavex.dhp.orcidpropagation.beans.AuthorRank;
import eu.bratavex.dhp.orcidpropagation.beans.CandidateLink;
import eu.bratavex.dhp.orcidpropagation.beans.CandidateMatch;
import eu.bratavex.dhp.orcidpropagation.beans.CoAuthorsRelation;
import eu.bratavex.dhp.orcidpropagation.beans.CoAuthorsUnknownRelation;
import eu.bratavex.dhp.orcidpropagation.beans.OrcidAssignment;
import eu.bratavex.dhp.orcidpropagation.beans.ResultOrcidEnrichment;
import eu.bratavex.dhp.orcidpropagation.beans.UnknownAuthorMatches;
import eu.bratavex.dhp.schema.common.EntityType;
import eu.bratavex.dhp.schema.common.ModelSupport;
import eu.bratavex.dhp.schema.oaf.Author;
import eu.bratavex.dhp.schema.oaf.DataInfo;
import eu.bratavex.dhp.schema.oaf.Result;
import eu.bratavex.dhp.schema.oaf.StructuredProperty;
import eu.bratavex.dhp.schema.sx.OafUtils;
import eu.openaire.common.author.OrderedTokenAndAbbreviationsMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.function.FilterFunction;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.api.java.function.MapGroupsFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoder;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.api.java.UDF1;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.storage.StorageLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * Infers author identifiers for people still without an ORCID by exploiting co-authorship.
 *
 * <p>Idea: an author without an ORCID whose normalized name equals the name of an ORCID author who
 * has co-authored with one of the ORCID authors of the same result is most plausibly that person.
 *
 * <p>The job works in four phases:
 * <ol>
 * <li>{@link #buildCoauthorsView}: for every pair of authors that both have an ORCID, count how many
 * results the pair shares and build the observations {@link CoAuthorsRelation}.</li>
 * <li>{@link #buildUnknownCoauthorsView}: for every result, pair every author without an ORCID with
 * each ORCID co-author of the same result.</li>
 * <li>{@link #buildUnknownAuthorMatches}: cross the two to find the candidate ORCIDs of each
 * unknown author, rolled up per (result, unknown author) and ranked.</li>
 * <li>finally the strongly ranked candidates of each result are enriched as {@code orcid_pending}.</li>
 * </ol>
 */
public class SparkCoautorshipPropagationJob {

	private static final Logger log = LoggerFactory.getLogger(SparkCoautorshipPropagationJob.class);

	/**
	 * One transliterator per thread, so concurrent tasks on the same executor never share an
	 * instance.
	 */
	private static final ThreadLocal<Transliterator> TRANSLITERATOR_THREAD_LOCAL = ThreadLocal
		.withInitial(() -> Transliterator.getInstance("Any-Latin; Latin-ASCII"));

	/**
	 * Trailing digits and spaces are removed before transliteration, and titles after it. The
	 * result is lowercased with Locale.ROOT so the outcome does not depend on the JVM default
	 * locale. Empty tokens are dropped, so the result can be an empty string.
	 */
	private static String normalizeAuthorName(String authorName) {
		Transliterator transliterator = TRANSLITERATOR_THREAD_LOCAL.get();

		// Remove trailing digits and whitespace
		authorName = authorName.replaceAll("[\\d\\s]*$", "");

		// Use ICU4J Transliterator to convert from various languages to Latin
		authorName = transliterator.transliterate(authorName);

		// Remove common titles and academic degrees
		authorName = authorName.replaceAll("(?i)\\b(?:Dr|Prof|PhD)\\.?\\b", "");

		// Remove accents
		authorName = StringUtils.stripAccents(authorName);
		// Convert to lowercase
		authorName = authorName.toLowerCase(Locale.ROOT);

		// Split into words, filtering empty strings
		return Stream
			.of(OrderedTokenAndAbbreviationsMatcher.SPLIT_REGEX
				.split(authorName))
			.filter(x -> !x.isEmpty())
			.collect(Collectors.joining(" "));
	}

	/**
	 * Only yyyy-MM-dd values, optionally with a time and offset, are kept; any other date becomes
	 * null. minDate and maxDate compare these as plain strings, which follows date order for the
	 * date part.
	 */
	private static final String DATE_PATTERN = "^[0-9]{4}-[0-9]{2}-[0-9]{2}(T[0-9]{2}:[0-9]{2}:[0-9]{2}([.][0-9]+)?(Z|[+-][0-9]{2}:[0-9]{2})?)?$";

	public static void main(String[] args) throws Exception {

		final String jsonConfiguration = IOUtils
			.toString(
				SparkCoautorshipPropagationJob.class
					.getResourceAsStream(
						"/eu/bratavex/dhp/wf/subworkflows/coautorshippropagation/input_coautorshippropagation_parameters.json"));

		final ArgumentApplicationParser parser = new ArgumentApplicationParser(jsonConfiguration);
		parser.parseArgument(args);

		Boolean isSparkSessionManaged = PropagationConstant.isSparkSessionManaged(parser);
		log.info("isSparkSessionManaged: {}", isSparkSessionManaged);

		final String sourcePath = parser.get("sourcePath");
		log.info("sourcePath: {}", sourcePath);

		final String outputPath = parser.get("outputPath");
		log.info("outputPath: {}", outputPath);

		final String workingDir = parser.get("workingDir");
		log.info("workingDir: {}", workingDir);

		final String enrichedGraphPath = parser.get("enrichedGraphPath");
		log.info("enrichedGraphPath: {}", enrichedGraphPath);

		final boolean resume = Boolean.parseBoolean(parser.get("resume"));
		log.info("resume: {}", resume);

		SparkConf conf = new SparkConf();

		SparkSessionSupport
			.runWithSparkSession(
				conf,
				isSparkSessionManaged,
				spark -> run(spark, sourcePath, enrichedGraphPath, outputPath, workingDir, resume));
	}

	private static void run(SparkSession spark, String sourcePath, String enrichedGraphPath, String outputPath,
		String workingDir, boolean resume) {

		spark.sparkContext().setLogLevel("WARN");

		// Must be registered before the views are built, because their SQL expressions call
		// normalizeName. Null names stay null.
		spark.udf().register("normalizeName", (UDF1<String, String>) value -> {
			return value == null ? null : normalizeAuthorName(value);
		}, DataTypes.StringType);

		Configuration hadoopConf = spark.sparkContext().hadoopConfiguration();
		String coauthorsPath = workingDir + "/coauthors";
		String unknownPath = workingDir + "/coauthorsUnknown";
		String matchesPath = workingDir + "/coauthorsMatches";

		Dataset<UnknownAuthorMatches> matches;
		// Finished matches make both views unnecessary. Otherwise each view is reused or rebuilt
		// on its own, and the matches are always rebuilt from them.
		if (resume && isNonEmpty(matchesPath, hadoopConf)) {
			matches = readView(spark, matchesPath, UnknownAuthorMatches.class);
		} else {
			Dataset<Row> result = readResults(spark, sourcePath, enrichedGraphPath);
			Dataset<CoAuthorsRelation> coauthors = (resume && isNonEmpty(coauthorsPath, hadoopConf))
				? readView(spark, coauthorsPath, CoAuthorsRelation.class)
				: buildCoauthorsView(result, coauthorsPath);
			Dataset<CoAuthorsUnknownRelation> unknown = (resume && isNonEmpty(unknownPath, hadoopConf))
				? readView(spark, unknownPath, CoAuthorsUnknownRelation.class)
				: buildUnknownCoauthorsView(result, unknownPath);
			matches = buildUnknownAuthorMatches(coauthors, unknown, matchesPath);
			// The views can be released here because writing the matches has already computed and
			// persisted them.
			coauthors.unpersist(true);
			unknown.unpersist(true);
		}

		enrichGraph(spark, matches, sourcePath, enrichedGraphPath, outputPath);
		matches.unpersist(true);
	}

	private static boolean isNonEmpty(String path, Configuration conf) {
		// The second pattern covers the matches view, which is written partitioned by resulttype
		// and so has its part files one directory deeper.
		return HdfsSupport.exists(path + "/part-*", conf) || HdfsSupport.exists(path + "/*/part-*", conf);
	}

	private static <T> Dataset<T> readView(SparkSession spark, String path, Class<T> clazz) {
		log.info("resume: reusing {}", path);
		Encoder<T> encoder = Encoders.bean(clazz);
		return spark
			.read()
			.schema(encoder.schema())
			.json(path)
			.as(encoder)
			.persist(StorageLevel.DISK_ONLY());
	}

	/**
	 * A result present in the enriched graph replaces its source version by id, so each id appears
	 * once in the union.
	 */
	private static Dataset<Row> readResults(SparkSession spark, String sourcePath, String enrichedGraphPath) {
		StructType resultSchema = Encoders.bean(Result.class).schema();
		Dataset<Row> result = readResultUnion(spark, sourcePath, resultSchema);
		if (enrichedGraphPath == null || enrichedGraphPath.isEmpty()) {
			return result;
		}
		// Results already present in the enriched graph replace their source version.
		Dataset<Row> enriched = readResultUnion(spark, enrichedGraphPath, resultSchema);
		Dataset<Row> enrichedIds = enriched.select("id").distinct();
		result = result
			.join(enrichedIds, result.col("id").equalTo(enrichedIds.col("id")), "left_anti")
			.unionByName(enriched);
		return result;
	}

	/**
	 * Missing deletedbyinference or invisible flags count as false. The empty frame is used only
	 * when no result type exists.
	 */
	private static Dataset<Row> readResultUnion(SparkSession spark, String path, StructType resultSchema) {
		return ModelSupport.entityTypes
			.keySet()
			.stream()
			.filter(ModelSupport::isResult)
			.map(
				e -> spark
					.read()
					.schema(resultSchema)
					.json(path + "/" + e.name())
					.filter("coalesce(dataInfo.deletedbyinference, false) = false and "
						+ "coalesce(dataInfo.invisible, false) = false"))
			.reduce(Dataset::unionByName)
			.orElseGet(spark::emptyDataFrame);
	}

	/**
	 * Builds the coauthors view, writes it to outputPath and returns it persisted on disk for reuse by
	 * {@link #buildUnknownAuthorMatches}. Each row is an ordered pair of distinct ORCID authors
	 * (a1, a2) sharing at least one result, with the number of shared results and their acceptance
	 * date range. Authors are taken from {@code explode(filter(author, a -> size(filter(a.pid, p -> lower(p.qualifier.classid) IN ('orcid','orcid_pending'))) > 0))}.
	 */
	private static Dataset<CoAuthorsRelation> buildCoauthorsView(Dataset<Row> result, String outputPath) {
		log.info("building coauthors view at {}", outputPath);

		Dataset<Row> orcidAuthors = result
			.selectExpr(
				"id",
				"explode(transform("
					+ "  filter(author, a -> size(filter(a.pid, p -> lower(p.qualifier.classid) in ('orcid','orcid_pending'))) > 0),"
					+ "  a -> named_struct("
					+ "    'fullname', a.fullname,"
					+ "    'orcid', " + CoAuthorshipUtils.orcidCaseExpr("a")
					+ "  ))) as author",
				"case when dateofacceptance.value rlike '" + DATE_PATTERN
					+ "' then dateofacceptance.value else null end as dateofacceptance")
			.selectExpr(
				"id",
				"named_struct('fullname', normalizeName(author.fullname), 'orcid', author.orcid) as author",
				"dateofacceptance");

		// Homonymy = number of DISTINCT ORCIDs associated with the same (normalized name) within the graph.
		// Attached to the author struct before the self-join.
		Dataset<Row> homonymy = orcidAuthors
			.filter("author.orcid is not null")
			.groupBy(functions.expr("author.fullname").as("fullname"))
			.agg(functions.expr("size(collect_set(author.orcid))").as("homonyms"));

		// The left join keeps authors whose ORCID expression gave null. They get homonyms 0 and
		// are excluded from the self-join anyway.
		Dataset<Row> authors = orcidAuthors
			.join(homonymy, orcidAuthors.col("author.fullname").equalTo(homonymy.col("fullname")), "left")
			.selectExpr(
				"id",
				"named_struct('fullname', author.fullname, 'orcid', author.orcid, 'homonyms', coalesce(homonyms, 0)) as author",
				"dateofacceptance");

		Dataset<Row> a = authors.as("a");
		Dataset<Row> b = authors.as("b");
		// Ordered pairs, so each couple appears as both (x, y) and (y, x). distinct leaves one row
		// per result and pair, so the count below is the number of shared results. The structs
		// also carry fullname and homonyms, so one ORCID under two normalized names yields
		// separate rows.
		Dataset<Row> coauthorships = a
			.join(
				b,
				functions
					.expr(
						"a.id = b.id and a.author.orcid is not null and b.author.orcid is not null and a.author.orcid != b.author.orcid"))
			.selectExpr("a.id as id", "a.author as a1", "b.author as a2", "a.dateofacceptance as dateofacceptance")
			.distinct();

		Dataset<CoAuthorsRelation> coauthors = coauthorships
			.groupBy(functions.col("a1"), functions.col("a2"))
			.agg(
				functions.min("dateofacceptance").as("minDate"),
				functions.max("dateofacceptance").as("maxDate"),
				functions.count(functions.lit(1)).as("weight"))
			.as(Encoders.bean(CoAuthorsRelation.class))
			.persist(StorageLevel.DISK_ONLY());
		coauthors.write().mode(SaveMode.Overwrite).option("compression", "gzip").json(outputPath);
		return coauthors;
	}

	/**
	 * Builds the coauthorsUnknown view, writes it to outputPath and returns it.
	 *
	 * <p>Pairs each author without an ORCID with every author WITH an ORCID of the same result. Consumed
	 * by {@link #buildUnknownAuthorMatches}.
	 */
	private static Dataset<CoAuthorsUnknownRelation> buildUnknownCoauthorsView(Dataset<Row> result,
		String outputPath) {
		log.info("building coauthorsUnknown view at {}", outputPath);

		Dataset<Row> results = result
			.selectExpr(
				"id",
				"resulttype.classid resulttype",
				"case when dateofacceptance.value rlike '" + DATE_PATTERN
					+ "' then dateofacceptance.value else null end as date",
				"transform(author, a -> named_struct("
					+ "  'fullname', a.fullname,"
					+ "  'rank', a.rank,"
					+ "  'orcid', " + CoAuthorshipUtils.orcidCaseExpr("a")
					+ ")) as authors");

		Dataset<Row> orcidCoauthor = results
			.selectExpr("id", "explode(filter(authors, a -> a.orcid is not null)) as orcidAuthor");

		Dataset<Row> unknownCoauthor = results
			.selectExpr("id", "resulttype", "date", "explode(filter(authors, a -> a.orcid is null)) as unknownAuthor")
			.selectExpr("id", "resulttype", "date",
				"named_struct('fullname', normalizeName(unknownAuthor.fullname), 'rank', unknownAuthor.rank, 'orcid', unknownAuthor.orcid) as unknownAuthor");

		// Every unknown author of a result is paired with every ORCID author of it, so u unknown
		// and k ORCID authors give u*k rows. Results with no ORCID author contribute nothing.
		Dataset<CoAuthorsUnknownRelation> unknown = unknownCoauthor
			.join(orcidCoauthor, "id")
			.select("id", "resulttype", "date", "unknownAuthor", "orcidAuthor")
			.as(Encoders.bean(CoAuthorsUnknownRelation.class))
			.persist(StorageLevel.DISK_ONLY());
		unknown.write().mode(SaveMode.Overwrite).option("compression", "gzip").json(outputPath);
		return unknown;
	}

	/**
	 * Builds and persists the {@link UnknownAuthorMatches} (partitioned by result type) resolving,
	 * for every unknown author, the candidate orcids.
	 */
	private static Dataset<UnknownAuthorMatches> buildUnknownAuthorMatches(Dataset<CoAuthorsRelation> coauthors,
		Dataset<CoAuthorsUnknownRelation> unknown, String outputPath) {
		log.info("building coauthorsMatches view at {}", outputPath);

		// The linking co-author (a1) must have worked with someone (a2) whose normalized name
		// equals the unknown author's. Because a1 and a2 always differ in ORCID, the candidate is
		// never the linking author himself.
		Dataset<CandidateLink> links = unknown
			.joinWith(
				coauthors, unknown
					.col("orcidAuthor.orcid")
					.equalTo(coauthors.col("a1.orcid"))
					.and(unknown.col("unknownAuthor.fullname").equalTo(coauthors.col("a2.fullname"))),
				"inner")
			.flatMap((FlatMapFunction<Tuple2<CoAuthorsUnknownRelation, CoAuthorsRelation>, CandidateLink>) item -> {
				CoAuthorsUnknownRelation u = item._1();
				CoAuthorsRelation c = item._2();
				String unknownName = u.getUnknownAuthor().getFullname();
				String candidateName = c.getA2().getFullname();
				// Normalization can leave an empty name, for example one made only of digits or
				// titles. Equal empty names would otherwise pair every such author with every
				// empty-named ORCID author.
				if (StringUtils.isBlank(unknownName) || StringUtils.isBlank(candidateName)) {
					return Collections.emptyIterator();
				}
				// The join already matches the normalized name (unknown) with a2.fullname (co-authorship):
				// an empty confidence would mean an anomaly, the pair is omitted anyway.
				Optional<Double> confidence = unknownName.equalsIgnoreCase(candidateName)
					? Optional.of(1.0)
					: Optional.empty();
				if (!confidence.isPresent()) {
					return Collections.emptyIterator();
				}
				CandidateLink cl = new CandidateLink();
				cl.setId(u.getId());
				cl.setResulttype(u.getResulttype());
				cl.setUnknownFullname(unknownName);
				cl.setUnknownRank(u.getUnknownAuthor().getRank());
				cl.setResultDate(u.getDate());
				cl.setCandidateOrcid(c.getA2().getOrcid());
				cl.setCandidateFullname(candidateName);
				cl.setCandidateHomonyms(c.getA2().getHomonyms());
				cl.setLinkingOrcid(u.getOrcidAuthor().getOrcid());
				cl.setWeight(c.getWeight());
				cl.setMinDate(c.getMinDate());
				cl.setMaxDate(c.getMaxDate());
				cl.setConfidence(confidence.get());
				return Collections.singletonList(cl).iterator();
			}, Encoders.bean(CandidateLink.class));

		// Rank is part of the key because normalized names can repeat within a result. A null rank
		// becomes the text "null", so two unranked authors with the same name share a group.
		Dataset<UnknownAuthorMatches> matches = links
			.groupByKey(
				(MapFunction<CandidateLink, String>) (CandidateLink link) -> link.getId() + "::"
					+ link.getUnknownRank() + "::" + link.getUnknownFullname(),
				Encoders.STRING())
			.mapGroups(
				(MapGroupsFunction<String, CandidateLink, UnknownAuthorMatches>) (key,
					it) -> aggregateCandidates(it),
				Encoders.bean(UnknownAuthorMatches.class))
			.filter((FilterFunction<UnknownAuthorMatches>) Objects::nonNull)
			.persist(StorageLevel.DISK_ONLY());

		matches
			.write()
			.partitionBy("resulttype")
			.mode(SaveMode.Overwrite)
			.option("compression", "gzip")
			.json(outputPath);
		return matches;
	}

	/**
	 * id, resulttype, date and unresolved are taken from the first link only. They are identical
	 * across the group because the key fixes id, rank and name. Returns null only for an empty
	 * group; the caller filters that out.
	 */
	private static UnknownAuthorMatches aggregateCandidates(Iterator<CandidateLink> it) {
		// Candidates are merged by ORCID and ranked by confidence, then by number of distinct
		// linking co-authors, both descending.
		if (!it.hasNext()) {
			return null;
		}
		CandidateLink cl = it.next();

		AuthorRank unresolved = new AuthorRank();
		unresolved.setFullname(cl.getUnknownFullname());
		unresolved.setRank(cl.getUnknownRank());
		unresolved.setOrcid(null);

		UnknownAuthorMatches out = new UnknownAuthorMatches();
		out.setId(cl.getId());
		out.setResulttype(cl.getResulttype());
		out.setDate(cl.getResultDate());
		out.setUnresolved(unresolved);

		Map<String, CandidateMatch> byOrcid = new LinkedHashMap<>();
		Map<String, Set<String>> linkingByOrcid = new HashMap<>();
		while (true) {
			String orcid = cl.getCandidateOrcid();
			// A missing weight counts as 0 rather than failing the sum.
			long weight = cl.getWeight() == null ? 0L : cl.getWeight();
			CandidateMatch cm = byOrcid.get(orcid);
			if (cm == null) {
				cm = new CandidateMatch();
				cm.setOrcid(orcid);
				cm.setFullname(cl.getCandidateFullname());
				cm.setHomonyms(cl.getCandidateHomonyms());
				cm.setConfidence(cl.getConfidence());
				cm.setWeight(weight);
				cm.setMinDate(cl.getMinDate());
				cm.setMaxDate(cl.getMaxDate());
				byOrcid.put(orcid, cm);
				linkingByOrcid.put(orcid, new HashSet<>());
			} else {
				// The same candidate ORCID reached through several linking co-authors is merged.
				// Weights add up and the date range widens. For example, links via A (3 shared
				// results) and B (2) give weight 5 and sharedCoauthors 2.
				cm
					.setConfidence(Math.max(cm.getConfidence(), cl.getConfidence()));
				cm.setWeight(cm.getWeight() + weight);
				cm.setMinDate(minDate(cm.getMinDate(), cl.getMinDate()));
				cm.setMaxDate(maxDate(cm.getMaxDate(), cl.getMaxDate()));
			}
			// A link without a linking ORCID still adds weight but is not counted as a shared
			// coauthor.
			if (cl.getLinkingOrcid() != null) {
				linkingByOrcid.get(orcid).add(cl.getLinkingOrcid());
			}
			if (!it.hasNext()) {
				break;
			}
			cl = it.next();
		}

		// Descending by confidence, then by sharedCoauthors. sharedCoauthors is filled in the map
		// step before sorting, so the order depends on that step running first. Stream sorting is
		// stable, so ties keep first-seen order from the LinkedHashMap.
		List<CandidateMatch> matches = byOrcid
			.entrySet()
			.stream()
			.map(
				e -> {
					String orcid = e.getKey();
					CandidateMatch cm = e.getValue();
					cm
						.setSharedCoauthors((long) linkingByOrcid.get(orcid).size());
					return cm;
				})
			.sorted(
				Comparator
					.comparing(CandidateMatch::getConfidence)
					.thenComparing(CandidateMatch::getSharedCoauthors)
					.reversed())
			.collect(Collectors.toList());
		out.setMatches(matches);
		return out;
	}

	/**
	 * A null date on one side yields the other, so only two nulls give null.
	 */
	private static String minDate(String a, String b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return a.compareTo(b) <= 0 ? a : b;
	}

	private static String maxDate(String a, String b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return a.compareTo(b) >= 0 ? a : b;
	}

	/**
	 * Enriches and writes back the graph applying the confidently allocated matches.
	 */
	@SuppressWarnings("rawtypes")
	private static <R extends Result> void enrichGraph(SparkSession spark, Dataset<UnknownAuthorMatches> allMatches,
		String sourcePath, String enrichedGraphPath, String outputPath) {

		for (EntityType e : ModelSupport.entityTypes.keySet()) {
			if (!ModelSupport.isResult(e)) {
				continue;
			}
			log.info("enriching {} with matched orcids -> {}", e.name(), outputPath + "/" + e.name());

			// Aggregation of unknown author matches by result:
			// a target can receive (0..N) assignments. Only the solidly allocated ones are published.
			Dataset<ResultOrcidEnrichment> enrichments = allMatches
				.filter(functions.col("resulttype").equalTo(e.name()))
				.groupByKey((MapFunction<UnknownAuthorMatches, String>) UnknownAuthorMatches::getId, Encoders.STRING())
				.mapGroups(
					(MapGroupsFunction<String, UnknownAuthorMatches, ResultOrcidEnrichment>) SparkCoautorshipPropagationJob::resolveAssignments,
					Encoders
						.bean(ResultOrcidEnrichment.class));

			Class<R> resultClazz = ModelSupport.entityTypes.get(e);
			Dataset<R> result = readResultType(spark, sourcePath, enrichedGraphPath, e, resultClazz);

			// The left join keeps every result; those without enrichments are written back
			// untouched.
			result
				.joinWith(enrichments, result.col("id").equalTo(enrichments.col("id")), "left")
				.map(
					(MapFunction<Tuple2<R, ResultOrcidEnrichment>, R>) item -> {
						R r = item._1();
						if (item._2() != null) {
							enrichAuthors(r, item._2().getAssignments());
						}
						return r;
					},
					Encoders
						.bean(resultClazz))
				.write()
				.mode(SaveMode.Overwrite)
				.option("compression", "gzip")
				.json(outputPath + "/" + e.name());
		}

	}

	/**
	 * Unlike readResults, this keeps deleted and invisible records. They are written out
	 * unchanged, because no match can exist for them.
	 */
	private static <R extends Result> Dataset<R> readResultType(SparkSession spark, String sourcePath,
		String enrichedGraphPath, EntityType e, Class<R> resultClazz) {
		StructType schema = Encoders.bean(resultClazz).schema();
		Dataset<R> result = spark
			.read()
			.schema(schema)
			.json(sourcePath + "/" + e.name())
			.as(Encoders.bean(resultClazz));
		if (enrichedGraphPath == null || enrichedGraphPath.isEmpty()) {
			return result;
		}
		// Skip the results already enriched in enrichedGraph: they will be put back from
		// enrichedGraph and added only once.
		Dataset<R> enriched = spark
			.read()
			.schema(schema)
			.json(enrichedGraphPath + "/" + e.name())
			.as(Encoders.bean(resultClazz));
		Dataset<Row> enrichedIds = enriched.select("id").distinct();
		result = result
			.join(enrichedIds, result.col("id").equalTo(enrichedIds.col("id")), "left_anti")
			.as(Encoders.bean(resultClazz))
			.unionByName(enriched);
		return result;
	}

	/**
	 * Resolves, for all the unknown authors of a single result, the assignments (rank, orcid). The best
	 * candidate of an unknown author is published when it has an ORCID, when it is the only candidate it
	 * has at most one homonym or a weight of at least 5, and when there are more candidates it has at
	 * least twice the shared coauthors of the second.
	 */
	private static ResultOrcidEnrichment resolveAssignments(String id, Iterator<UnknownAuthorMatches> it) {

		List<OrcidAssignment> candidates = new ArrayList<>();
		while (it.hasNext()) {
			UnknownAuthorMatches m = it.next();
			if (m.getMatches() == null || m.getMatches().isEmpty() || m.getUnresolved() == null) {
				continue;
			}
			// Matches are sorted best first by aggregateCandidates, so index 0 is the top
			// candidate.
			CandidateMatch best = m.getMatches().get(0);
			if (best.getOrcid() == null) {
				continue;
			}
			// Only solid best assignment:
			//  - a single candidate is accepted only without homonyms or with a weight of at least 5,
			//  - with more candidates the best one must have at least twice the shared coauthors of the second,
			// otherwise, especially in case of homonymy, stay safe and do not propagate.
			if (m.getMatches().size() == 1
				&& (best.getHomonyms() > 1 && best.getWeight() < 5)) {
				continue;
			}
			// Ambiguous when the runner-up is too close. Best 3 vs second 2 fails because 3 < 4,
			// while best 4 vs second 2 passes. A second candidate with 0 shared coauthors never
			// blocks the best.
			if (m.getMatches().size() > 1
				&& best
					.getSharedCoauthors() < m.getMatches().get(1).getSharedCoauthors() * 2) {
				continue;
			}
			OrcidAssignment a = new OrcidAssignment();
			a.setRank(m.getUnresolved().getRank());
			a.setOrcid(best.getOrcid());
			a.setConfidence(best.getConfidence());
			candidates.add(a);
		}
		// An ORCID assigned to more than one unknown author of the same result is ambiguous:
		// remove it to avoid assigning the same ORCID to different authors (homonyms).
		Map<String, Long> orcidCount = candidates
			.stream()
			.collect(
				Collectors
					.groupingBy(OrcidAssignment::getOrcid, Collectors.counting()));
		ResultOrcidEnrichment out = new ResultOrcidEnrichment();
		out.setId(id);
		out
			.setAssignments(
				candidates
					.stream()
					.filter(
						a -> orcidCount.get(a.getOrcid()) == 1)
					.collect(
						Collectors.toList()));
		return out;
	}

	/** Adds the ORCID found as an author's pid with provenance coauthors. */
	private static void enrichAuthors(Result result, List<OrcidAssignment> assignments) {
		if (result.getAuthor() == null || assignments == null || assignments.isEmpty()) {
			return;
		}
		List<Author> authors = result.getAuthor();

		// Idempotence: ORCIDs already carried (in the collected snapshot or already present in
		// enrichedGraph): to be kept, not duplicated or overwritten.
		Set<String> existingOrcids = authors
			.stream()
			.filter(a -> a.getPid() != null)
			.flatMap(a -> a.getPid().stream())
			.filter(SparkCoautorshipPropagationJob::isOrcidPid)
			.map(p -> p.getValue())
			.filter(Objects::nonNull)
			.collect(Collectors.toSet());

		for (OrcidAssignment assignment : assignments) {
			if (existingOrcids.contains(assignment.getOrcid())) {
				// the ORCID is already on this result: skip
				continue;
			}
			// The assignment is applied only if exactly one author carries that rank; a missing or
			// repeated rank skips it.
			Author target = findByRank(authors, assignment.getRank());
			if (target == null) {
				continue;
			}
			if (target.getPid() == null) {
				target.setPid(new ArrayList<>());
			}
			// An existing ORCID on the author is never replaced, and no second one is added.
			if (target.getPid().stream().anyMatch(SparkCoautorshipPropagationJob::isOrcidPid)) {
				// the author already has pid orcid/orcid_pending: no collision
				continue;
			}
			target
				.getPid()
				.add(buildOrcidPid(assignment.getOrcid(), assignment.getConfidence()));
		}
	}

	private static Author findByRank(List<Author> authors, Integer rank) {
		if (rank == null) {
			return null;
		}
		List<Author> matching = authors.stream().filter(a -> rank.equals(a.getRank())).collect(Collectors.toList());
		return matching.size() == 1 ? matching.get(0) : null;
	}

	/** Builds a pid in orcid_pending with provenance coauthors. */
	private static StructuredProperty buildOrcidPid(String orcid, Double confidence) {
		StructuredProperty pid = OafUtils.createSP(orcid, "orcid_pending", "orcid_pending");
		// For example, confidence 1.0 becomes trust "1.00"; a null confidence falls back to
		// "0.85".
		String trust = confidence == null ? "0.85" : String.format(Locale.ROOT, "%.2f", confidence);
		DataInfo dataInfo = OafUtils.generateDataInfo(trust, false);
		dataInfo.setInferenceprovenance("propagation");
		dataInfo.setInferred(true);
		dataInfo
			.setProvenanceaction(
				OafUtils
					.createQualifier(
						"authorpid:coauthors", "Propagation of authors pid to result through co-authorship"));
		pid.setDataInfo(dataInfo);
		return pid;
	}

	/**
	 * Case-insensitive, matching the lower() test used when selecting ORCID authors.
	 */
	private static boolean isOrcidPid(StructuredProperty p) {
		String classid = p.getQualifier().getClassid();
		return classid.equalsIgnoreCase("orcid") || classid.equalsIgnoreCase("orcid_pending");
	}
}
