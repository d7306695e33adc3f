/*
 * Package-private enum of layout modes; only CUSTOM is defined.
 */
package io.dcloud.adapter.util;

enum LayoutMode {
    CUSTOM
}
