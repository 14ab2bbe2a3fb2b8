/*
 * Names the server calls that UriUtil.buildUri turns into request paths under the versioned host.
 */
package com.galtato.library.api;

public enum ApiMethod {
	APP_GET_STATUS,
	USER_ALERT_SETTINGS,

	INSTALL_LIST,
	INSTALL_DETAILS,

	INSTALL_REGISTER,
	INSTALL_UPDATE,

	INSTALL_LOG,
	INSTALL_REPORT_CRASH,

	USER_FEEDBACK,

	SEND_ACTIVITY_LIST,
	CHECK_LIBRARY_VERSION,
	FETCH_IBEACON_LIST
}
