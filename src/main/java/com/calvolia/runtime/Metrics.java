/*
 * Holds six package-visible int fields and has no behavior.
 */
package com.calvolia.runtime;

class Metrics {
    int first;
    int second;
    int third;
    int fourth;
    int fifth;
    int sixth;
}
