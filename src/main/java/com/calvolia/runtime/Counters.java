/*
 * Holds three package-visible int fields and has no behavior.
 */
package com.calvolia.runtime;

class Counters {
    int first;
    int second;
    int third;
}
