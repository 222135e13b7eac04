package com.meltevio.digitool.repository.api;

import com.meltevio.core.infra.model.annotation.PluginDeleteValidationQueries;
import com.meltevio.core.infra.model.annotation.PluginDeleteValidationQuery;
import com.meltevio.core.sdk.repository.TaskResults;

import java.util.Map;

/**
 * 
 * An <code>interface</code> that defines the contract for any task that runs on an ie.
 *
 */
@PluginDeleteValidationQueries(value={
@PluginDeleteValidationQuery(query="SELECT COUNT(*) FROM REP.HPATASKCHAIN WHERE STATUS <> 2 and TASK_CHAIN_ID = " +
		"(SELECT TASK_CHAIN_ID FROM REP.HPATASKCHAINTASKS  WHERE TASK_ID = " +
		"(SELECT task_id FROM REP.HPATASK WHERE NAME LIKE ':pluginName' || '_Task'))",
		moduleName="plugins.RepositoryTaskPlugin.query1.module",
		referencedColumn="NAME")
})
public interface RepositoryTaskPlugin {
	
	/**
	 * The suffix appended to plugin names to form task names.
	 */
	public static final String PLUGIN_TASK_SUFFIX = "_Task";
	
	/**
	 * Executes the task with the given parameters.<BR>
	 * @param ieEditor
	 * @param params
	 * @param results
	 * @return A {@link com.meltevio.core.sdk.repository.TaskResults} instance encapsulating
	 * the results of the task.
	 */
	public TaskResults execute(IEEditor ieEditor, Map<String,String> params , TaskResults results);
	
	/**
	 * Defines whether this is a read-only operation or not.<BR>
	 * 
	 * A read-only task guarantees that the execute() opertion will not update,
	 * delete or otherwise change any resource internal or external to the task object itself
	 * and that it is safe to call multiple times to get the same results.
	 * @return <code>true</code> if the execute() method is a read-only operation, <code>false</code> otherwise
	 */
	public boolean isReadOnly();
	
}
