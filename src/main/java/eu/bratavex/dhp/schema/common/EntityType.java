/*
 * The graph's result types; the test creates one folder per constant and puts data only in
 * publication.
 */
package eu.bratavex.dhp.schema.common;

/**
 * The entity types of the graph; each name is the graph's folder of that type and, for results,
 * the value of resulttype.classid.
 */
public enum EntityType {
	publication, dataset, software, otherresearchproduct
}
