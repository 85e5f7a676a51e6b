/*
 * Contract for a trigger that acts on an action context, returns an int and may throw.
 */
package jes.pub.vine;

import jes.vine.context.ActionContext;

public interface IActionTrigger {
	public int trigger(ActionContext context) throws Exception;
}
