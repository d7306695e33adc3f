// Stand-in for the Baidu map SDK's suggestion answer (no search of that kind is made).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
