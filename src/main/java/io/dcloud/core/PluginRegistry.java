/*
 * Subtype of ScriptPlugin that adds no members of its own.
 */
package io.dcloud.core;

public interface PluginRegistry extends ScriptPlugin{
	
}
