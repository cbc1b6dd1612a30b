// Stand-in for the ad SDK's ParserProvider (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public class ParserProvider {

	public static XmlParser getParser() {
		return new XmlParser();
	}
}
