/*
 * Bean for one graph record of any result type; reading JSON with
 * Encoders.bean(Result.class).schema(), as the test does, keeps only these fields.
 */
package eu.bratavex.dhp.schema.oaf;

import java.io.Serializable;
import java.util.List;

/**
 * A research result: publication, dataset, software or other research product.
 */
public class Result implements Serializable {

	private String id;

	/**
	 * classid holds an EntityType name such as publication.
	 */
	private Qualifier resulttype;

	private Field dateofacceptance;

	private List<Author> author;

	/**
	 * The test shows that results flagged deletedbyinference or invisible here still reach the
	 * output but produce no co-authorships.
	 */
	private DataInfo dataInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Qualifier getResulttype() {
		return resulttype;
	}

	public void setResulttype(Qualifier resulttype) {
		this.resulttype = resulttype;
	}

	public Field getDateofacceptance() {
		return dateofacceptance;
	}

	public void setDateofacceptance(Field dateofacceptance) {
		this.dateofacceptance = dateofacceptance;
	}

	public List<Author> getAuthor() {
		return author;
	}

	public void setAuthor(List<Author> author) {
		this.author = author;
	}

	public DataInfo getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(DataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}
}
