/*
 * Maps a config type, compared without case, to a new reader: the workframe type gives
 * ReadConfigByWorkFrame, the bus type gives ReadConfigByBusV2, and any other value gives null,
 * which FuncnoConfig treats as adding no items.
 */
package com.jalvirex.tbservice.config;

import com.jalvirex.tbservice.config.impl.ReadConfigByBusV2;
import com.jalvirex.tbservice.config.impl.ReadConfigByWorkFrame;
import com.jalvirex.tbservice.constant.AccesserConstants;

public class ReadConfigFactory {
	
	public static IReadConfigNo getInstance(String configType) {
		IReadConfigNo object = null;
		if (AccesserConstants.CONFIG_TYPE_WORKFRAME.equalsIgnoreCase(configType)) {
			object = new ReadConfigByWorkFrame();
		} else if (AccesserConstants.CONFIG_TYPE_BUS.equalsIgnoreCase(configType)) {
			object = new ReadConfigByBusV2();
		}
		return object;
	}
}
