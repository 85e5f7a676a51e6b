/*
 * A HashMap from string keys to values that carries data into flow actions; the private
 * constructor leaves getInstance as the only way to create one.
 */
package jes.vine.context;

import java.util.HashMap;

public class ActionContext extends HashMap<String, Object>{
	
	private static final long serialVersionUID = 934945948479252754L;
	public static final String CHECK_MESSAGE="CHECK_MESSAGE";
	
	private ActionContext(){
		
	}
	public static ActionContext getInstance(){
		return new ActionContext();
	}
}
