/*
 * Enum-like set of three stage groups that CCogOperationEngine steps through; each constant keeps
 * its name and an int value taken from a static counter.
 */
package com.soldaria.midp;

class CCogOperationEngine$EStageGroup {
	
	private final String name;
	private final int enumVal;
	
	/**
	 * Declared above the constants because static initializers run in text order; the counter thus
	 * gives eUIStageGroup 1, eProcessingStageGroup 2 and eComplete 3.
	 */
	private static int enumCount=1;
    
	private CCogOperationEngine$EStageGroup(String name)
	{
	    this.name = name;
        this.enumVal=enumCount;
        enumCount++;
	}
	
	@Override
	public  String toString() {
        return this.name;
    }
 
	public int toInt(){
		return this.enumVal;
	}
	
	
	public static final CCogOperationEngine$EStageGroup eUIStageGroup = new CCogOperationEngine$EStageGroup("eUIStageGroup");
	
	public static final CCogOperationEngine$EStageGroup eProcessingStageGroup = new CCogOperationEngine$EStageGroup("eProcessingStageGroup");
	
	public static final CCogOperationEngine$EStageGroup eComplete = new CCogOperationEngine$EStageGroup("eComplete");
}
