/*
 * Contract for a check that reads an action context and answers true or false.
 */
package jes.pub.vine;

import jes.vine.context.ActionContext;

public interface IActionCheck {
	public boolean check(ActionContext context);
}
