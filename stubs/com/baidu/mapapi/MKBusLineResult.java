// Stand-in for the Baidu map SDK's bus line answer (no search of that kind is made).
package com.baidu.mapapi;

public class MKBusLineResult {
}
