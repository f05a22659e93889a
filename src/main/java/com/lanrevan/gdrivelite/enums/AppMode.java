package com.lanrevan.gdrivelite.enums;

/**
 * Defines if application should perform in 'testing' or 'release' mode. 
 */
public enum AppMode {

	/**
	 * Only these two modes exist.
	 */
	Testing,
	Release
}
