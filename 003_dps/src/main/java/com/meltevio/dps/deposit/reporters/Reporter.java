/*
 * Progress callbacks for a named run: begin and end by id, free-form reports, and per-item
 * progress against a set count.
 */
package com.meltevio.dps.deposit.reporters;

public interface Reporter {

	void init(long depositActivityId,long staffUserId);
	
	void setName(String name);
	
	void begin(String id);
	
	void end(String id);
	
	void report(Object data);

	void setItemsNo(int itemsNo);

	void processItem(Object item, int itemIndex);
}
