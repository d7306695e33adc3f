/*
 * Holds a String label and three package-visible int fields.
 */
package com.calvolia.runtime;

class Record {
    String label;
    int first;
    int second;
    int third;
}
