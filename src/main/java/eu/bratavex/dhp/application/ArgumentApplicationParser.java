/*
 * Builds commons-cli options from a JSON array of parameter descriptions, then parses a job's
 * arguments against them and stores each value under its long name. The constructor defines the
 * options, parseArgument fills the map from one argument array, and get reads that map. Until
 * parseArgument has run, get returns null for every key.
 */
package eu.bratavex.dhp.application;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Parses the arguments of a job as described by its JSON configuration: a list of parameters, each
 * with paramName (short), paramLongName, paramDescription and paramRequired. Arguments are given
 * as {@code --paramLongName value} or {@code -paramName value}.
 */
public class ArgumentApplicationParser {

	private final Options options = new Options();

	private final Map<String, String> values = new HashMap<>();

	public ArgumentApplicationParser(String jsonConfiguration) throws IOException {
		// A parameter lacking one of the four fields fails here, because Jackson's get returns
		// null for that field and asText is then called on it.
		for (JsonNode param : new ObjectMapper().readTree(jsonConfiguration)) {
			options
				.addOption(
					Option
						.builder(param.get("paramName").asText())
						.longOpt(param.get("paramLongName").asText())
						.desc(param.get("paramDescription").asText())
						.required(param.get("paramRequired").asBoolean())
						.hasArg()
						.build());
		}
	}

	/**
	 * A missing required parameter fails with a message naming its long names.
	 */
	public void parseArgument(String[] args) throws ParseException {
		CommandLine cmd;
		try {
			cmd = new DefaultParser().parse(options, args);
		} catch (MissingOptionException e) {
			// commons-cli reports missing options by short name; each one is mapped back to its
			// long name, which gives a message such as "Missing required argument: workingDir".
			throw new MissingOptionException(
				((List<?>) e.getMissingOptions())
					.stream()
					.map(key -> options.getOption(key.toString()).getLongOpt())
					.collect(Collectors.joining(", ", "Missing required argument: ", "")));
		}
		// The key is the long name whichever spelling was typed, so the short and long forms of
		// one option land on the same key.
		for (Option option : cmd.getOptions()) {
			values.put(option.getLongOpt(), option.getValue());
		}
	}

	/**
	 * The value of the parameter with that long name, null when it was not given.
	 */
	public String get(String key) {
		return values.get(key);
	}
}
