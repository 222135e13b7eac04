/*
 * Prints a named run's progress to standard output. begin and end print the context name joined
 * straight to the id, and report prints the data's toString.
 */
package com.meltevio.dps.deposit.reporters;

public class ConsoleReporter implements Reporter {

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
		
		System.out.println("Starting " + contextName + id);
		
	}

	@Override
	public void end(String id) {
		
		System.out.println("Ending " + contextName + id);		
	}

	@Override
	public void report(Object data) {

		System.out.println(data.toString());
		
	}
	
	@Override
	public void setItemsNo(int itemsNo) {
		this.itemsNo = itemsNo;
		
	}

	@Override
	public void processItem(Object item,int itemIndex) {
		
		// itemsNo stays 0 until setItemsNo is called, so the line then reads "of 0".
		System.out.println("Processing " + item.toString() + "(" + itemIndex + " of " + itemsNo + ")");	
	}

}
