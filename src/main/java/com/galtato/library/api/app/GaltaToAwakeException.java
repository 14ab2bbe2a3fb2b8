/*
 * Checked exception thrown by AppManager.checkAppAwake while asleep.
 */
package com.galtato.library.api.app;

public class GaltaToAwakeException extends Exception {
	private static final long serialVersionUID = -8753667337506887671L;
}
