package com.meltevio.dps.backoffice.model;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * A CSV template: the fields that map the columns of a CSV deposit to metadata. A CSV content
 * structure names its template in the parameter selected_mapping_table.
 */
@Entity
public class CSVTemplate {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Loaded eagerly with the template. With no order column, the fields come in no fixed order.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinColumn(name = "csv_template_id")
	private List<CSVTemplateField> templateFields;

	public List<CSVTemplateField> getTemplateFields() {
		return templateFields;
	}
}
