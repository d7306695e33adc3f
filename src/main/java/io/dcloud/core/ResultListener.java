/*
 * ResultHandler subtype that adds no members of its own.
 */
package io.dcloud.core;

public interface ResultListener extends ResultHandler
{
	
}
