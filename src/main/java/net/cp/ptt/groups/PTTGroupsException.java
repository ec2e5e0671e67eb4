package net.cp.ptt.groups;

/**
 * Generic exception for handling errors in the ptt groups API space.
 * 
 * 
 */
public class PTTGroupsException extends Exception {
	public PTTGroupsException() {

	}

	public PTTGroupsException(String msg, Throwable t) {
		super(msg, t);
	}
	
	/**
	 * Throwable(Throwable) sets the message to the cause's toString().
	 */
	public PTTGroupsException(Throwable e){
		super(e);
	}
}
