// Stand-in for the ad SDK's XmlParser (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public class XmlParser {
}
