/*
 * Holds the name and item count it is given. Its init, begin, end, report and processItem bodies
 * are empty, so those calls have no effect.
 */
package com.meltevio.dps.deposit.reporters;

public class DatabaseReporter implements Reporter {

	String contextName;
	int itemsNo;
	
	@Override
	public void init(long depositActivityId,long staffUserId) {
		
	}

	@Override
	public void setName(String name) {
        this.contextName = name;		
	}

	@Override
	public void begin(String id) {
		
	}

	@Override
	public void end(String id) {
		
	}

	@Override
	public void report(Object data) {
		
	}

	@Override
	public void setItemsNo(int itemsNo) {
		this.itemsNo = itemsNo;
		
	}

	@Override
	public void processItem(Object item,int itemIndex) {
		
	}

}
