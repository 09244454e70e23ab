package com.nornenix.wfw.frame.utils.redup;

/**
 * Reducible: delete the duplicated data<br>
 * Reducible is used together with @RedupAnno
 *
 */
public interface Reducible {
	/**
	 * Set the type of duplicated-deleted object.
	 * @param type
	 */
	public void setType(String... type);
}
