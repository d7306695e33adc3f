package com.calvolia.plugin;

/**
 * A part MainApplication loads by class name when an app starts; release hands it the core and
 * lets it drop what it kept for the previous app.
 */
public interface Plugin {
	void release(Object core);
}
