/*
 * An empty package-private class with no fields or methods.
 */
package com.calvolia.runtime;

class Sentinel {
}
