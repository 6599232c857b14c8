/*
 * Reads one configuration file into a list of function items.
 */
package com.jalvirex.tbservice.config;

import java.util.List;

public interface IReadConfigNo {

	public List<FunctionItem> readerConfig(String configAddr, String configName);
}
