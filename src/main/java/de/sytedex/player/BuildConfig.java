package de.sytedex.player;

class BuildConfig {


	static final boolean DEBUG = false;
	public static final String VERSION = "1.10.0";

}
