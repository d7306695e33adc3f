// Stand-in for the Baidu map SDK's address search answer (no search of that kind is made).
package com.baidu.mapapi;

public class MKAddrInfo {
}
