/*
 * Maps each EntityType to its record class in a static block; isResult reads that map.
 */
package eu.bratavex.dhp.schema.common;

import java.util.EnumMap;
import java.util.Map;

import eu.bratavex.dhp.schema.oaf.Result;

/**
 * Maps each entity type to the class of its records.
 */
public class ModelSupport {

	private ModelSupport() {
	}

	@SuppressWarnings("rawtypes")
	public static final Map<EntityType, Class> entityTypes = new EnumMap<>(EntityType.class);

	static {
		entityTypes.put(EntityType.publication, Result.class);
		entityTypes.put(EntityType.dataset, Result.class);
		entityTypes.put(EntityType.software, Result.class);
		entityTypes.put(EntityType.otherresearchproduct, Result.class);
	}

	/**
	 * Whether the records of that type are results.
	 */
	public static boolean isResult(EntityType type) {
		// All four types map to Result, so this is true for each; a type absent from the map would
		// make isAssignableFrom throw a NullPointerException.
		return Result.class.isAssignableFrom(entityTypes.get(type));
	}
}
