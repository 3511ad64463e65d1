/*
 * Factories for the model's value beans: createSP builds a StructuredProperty on top of
 * createQualifier, and generateDataInfo builds provenance that is attached separately.
 */
package eu.bratavex.dhp.schema.sx;

import eu.bratavex.dhp.schema.oaf.DataInfo;
import eu.bratavex.dhp.schema.oaf.Qualifier;
import eu.bratavex.dhp.schema.oaf.StructuredProperty;

/**
 * Builders of the graph's model values.
 */
public class OafUtils {

	private OafUtils() {
	}

	/**
	 * A value typed by a qualifier of class classid in the scheme schemeid.
	 */
	public static StructuredProperty createSP(String value, String classid, String schemeid) {
		// classid serves as both id and name, so createSP("P", "orcid_pending", "S") gives classid
		// and classname orcid_pending and schemeid S.
		Qualifier qualifier = createQualifier(classid, classid);
		qualifier.setSchemeid(schemeid);
		StructuredProperty sp = new StructuredProperty();
		sp.setValue(value);
		sp.setQualifier(qualifier);
		return sp;
	}

	public static Qualifier createQualifier(String classid, String classname) {
		Qualifier qualifier = new Qualifier();
		qualifier.setClassid(classid);
		qualifier.setClassname(classname);
		return qualifier;
	}

	/**
	 * The provenance of a value that is neither deleted nor inferred, with that trust.
	 */
	public static DataInfo generateDataInfo(String trust, boolean invisible) {
		// inferenceprovenance and provenanceaction stay null for the caller to fill.
		DataInfo dataInfo = new DataInfo();
		dataInfo.setDeletedbyinference(false);
		dataInfo.setInvisible(invisible);
		dataInfo.setInferred(false);
		dataInfo.setTrust(trust);
		return dataInfo;
	}
}
