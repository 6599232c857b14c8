/*
 * Converts maps and arbitrary objects to JSON text and parses JSON text back into a map. All of it
 * goes through one shared static Jackson ObjectMapper, and the private constructor leaves only the
 * static methods.
 */
package com.jalvirex.openservice.service;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class SerializeService {
	private SerializeService(){}
	
	/**
	 * One mapper is reused by every call; a Jackson ObjectMapper can be shared across threads once
	 * it is configured.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	public static String stringify(Map<String,String> param) throws Exception{
		return objectMapper.writeValueAsString(param);
	}
	
	public static String stringifyMapObj(Map<String,Object> param) throws Exception{
		return objectMapper.writeValueAsString(param);
	}
	
	public static String stringifyObj(Object param) throws Exception{
		return objectMapper.writeValueAsString(param);
	}
	
	public static Map<String,String> objectify(String json) throws Exception{
		return (Map<String, String>) objectMapper.readValue(json, Map.class);
	}
}
