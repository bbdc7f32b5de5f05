/*
 * Classifies an Apex type name as a list, map, date or plain type and maps it to Gson TypeTokens
 * and to Mule metadata DataTypes. parse runs the constructor, which decides whether the type is a
 * list or a map and extracts the element or value type into genericType. getTypeToken and
 * getDataType branch on the raw type, while the list and map token getters branch on genericType.
 * Names are compared ignoring case, and anything unrecognised falls back to Object, or to STRING
 * for getDataType.
 */
package org.mule.modules.salesforce.apex.rest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.mule.common.metadata.datatype.DataType;
import org.mule.modules.salesforce.exception.SalesforceException;

public class ApexClassInnerType {
	/**
	 * Group 3 is greedy and may contain angle brackets, so "List<List<Account>>" backtracks to
	 * leave one '>' for group 4 and yields "List<Account>".
	 */
	private static final String SOBJECT_LIST = "(List)[ ]*(<)([a-zA-Z0-9 <>,_]*)(>)";
	/**
	 * The key group allows no commas or brackets, but the value group does, square ones too.
	 * "Map<String, Account>" gives key "String" and value " Account", which is trimmed to "Account".
	 */
	private static final String SOBJECT_MAP = "(Map)[ ]*(<)([a-zA-Z0-9 _]*),([a-zA-Z0-9 <>,_\\[\\]]*)(>)";
	/**
	 * In the combined list pattern this becomes group 5, so "Account[]" gives element type
	 * "Account".
	 */
	private static final String SOBJECT_ARRAY = "([a-zA-Z0-9 _]*)(\\[[ ]*\\])";
	/**
	 * isDate searches with find() and is case-sensitive, so any name containing Date, Datetime or
	 * Time, such as "List<Date>", counts as a date, while "date" does not.
	 */
	private static final String DATE_TYPE = "(Date|Datetime|Time)";
	
	private static final Pattern LIST_PATTERN = Pattern.compile(SOBJECT_LIST + "|" + SOBJECT_ARRAY);
	private static final Pattern DATE_PATTERN = Pattern.compile(DATE_TYPE);
	private static final Pattern SOBJECT_MAP_PATTERN = Pattern.compile(SOBJECT_MAP);
	
	/**
	 * The raw name is kept for getTypeToken, getDataType and isDate, which ignore the extracted
	 * generic type.
	 */
	private final String type;
	
	private boolean isList;
	private boolean isMap;
	/**
	 * Starts out equal to the raw type, so for a plain type the list and map token getters branch
	 * on the name itself.
	 */
	private String genericType;
	
	
	/**
	 * The null check throws SalesforceException before any matcher can hit a NullPointerException.
	 */
	private ApexClassInnerType(@NotNull final String type) throws SalesforceException {
		this.type = type;
		this.genericType = type;
		
		if (type == null) {
			throw new SalesforceException(this.getClass() + " type to be parsed is null!");
		}
		
		// lookingAt() matches a list only at the start of the string. So "Map<String,
		// List<Account>>" is a map with generic type "List<Account>", not a list.
		final Matcher listMatcher = LIST_PATTERN.matcher(type);
		if (listMatcher.lookingAt()) {
			this.isList = true;
			// Only one alternative can match: "List<Account>" fills group 3 and "Account[]" fills
			// group 5, with the other group left null.
			if (listMatcher.group(3) != null) {
				this.genericType = listMatcher.group(3).trim();
			} else if (listMatcher.group(5) != null) {
				this.genericType = listMatcher.group(5).trim();
			}
		} else {
			final Matcher mapMatcher = SOBJECT_MAP_PATTERN.matcher(type);
			// find() accepts a Map pattern anywhere in the string, unlike the anchored list check.
			if (mapMatcher.find()) {
				this.isMap = true;
				this.genericType = mapMatcher.group(4).trim();
			}
		}

	}
	
	public static ApexClassInnerType parse(@NotNull final String type) throws SalesforceException {
		return new ApexClassInnerType(type);
	}
	
	@NotNull
	public String getGenericType() {
		return this.genericType;
	}
	
	public boolean isList() {
		return this.isList;
	}
	
	public boolean isMap() {
		return this.isMap;
	}
	
	public boolean isDate() {
		final Matcher matcher = DATE_PATTERN.matcher(this.type);
		return matcher.find();
	}
	
	@NotNull
	public Type getTypeToken() {
		// Datetime maps to GregorianCalendar, Time to Calendar and Decimal to Double. A list or
		// map name falls through to Object, because this method compares the whole raw string.
		Type result = new TypeToken<Object>(){}.getType();
		if (this.type.equalsIgnoreCase("Boolean")) {
			result = new TypeToken<Boolean>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Date")) {
			result = new TypeToken<Date>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Datetime")) {
			result = new TypeToken<GregorianCalendar>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Decimal")) {
			result = new TypeToken<Double>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Double")) {
			result = new TypeToken<Double>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Integer")) {
			result = new TypeToken<Integer>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Long")) {
			result = new TypeToken<Long>(){}.getType();
		} else if (this.type.equalsIgnoreCase("Time")) {
			result = new TypeToken<Calendar>(){}.getType();
		}
		return result;
	}
	
	@NotNull
	public Type getMapTypeToken() {
		// Keys are always String whatever the parsed key group holds, and only the value type
		// varies. Decimal values get Object, the same as the default.
		Type result = new TypeToken<HashMap<String, Object>>(){}.getType();
		if (this.genericType.equalsIgnoreCase("Boolean")) {
			result = new TypeToken<HashMap<String, Boolean>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Date")) {
			result = new TypeToken<HashMap<String, Date>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Datetime")) {
			result = new TypeToken<HashMap<String, GregorianCalendar>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Decimal")) {
			result = new TypeToken<HashMap<String, Object>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Double")) {
			result = new TypeToken<HashMap<String, Double>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Integer")) {
			result = new TypeToken<HashMap<String, Integer>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Long")) {
			result = new TypeToken<HashMap<String, Long>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Time")) {
			result = new TypeToken<HashMap<String, Calendar>>(){}.getType();
		}
		return result;
	}
	
	@NotNull
	public Type getListTypeToken() {
		// Chooses the element type from genericType using the same name mapping as the map
		// variant, with Decimal again giving Object.
		Type result = new TypeToken<List<Object>>(){}.getType();
		if (this.genericType.equalsIgnoreCase("Boolean")) {
			result = new TypeToken<List<Boolean>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Date")) {
			result = new TypeToken<List<Date>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Datetime")) {
			result = new TypeToken<List<GregorianCalendar>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Decimal")) {
			result = new TypeToken<List<Object>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Double")) {
			result = new TypeToken<List<Double>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Integer")) {
			result = new TypeToken<List<Integer>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Long")) {
			result = new TypeToken<List<Long>>(){}.getType();
		} else if (this.genericType.equalsIgnoreCase("Time")) {
			result = new TypeToken<List<Calendar>>(){}.getType();
		}
		return result;
	}
	
	@NotNull
	public DataType getDataType() {
		// Time and Datetime both map to DATE_TIME, and Id, like any unknown name, maps to STRING.
		DataType result = DataType.STRING;
		if (this.type.equalsIgnoreCase("Boolean")) {
			result = DataType.BOOLEAN;
		} else if (this.type.equalsIgnoreCase("Double")) {
			result = DataType.DOUBLE;
		} else if (this.type.equalsIgnoreCase("Integer")) {
			result = DataType.INTEGER;
		} else if (this.type.equalsIgnoreCase("Object")) {
			result = DataType.POJO;
		} else if (this.type.equalsIgnoreCase("String")) {
			result = DataType.STRING;
		} else if (this.type.equalsIgnoreCase("Date")) {
			result = DataType.DATE;
		} else if (this.type.equalsIgnoreCase("Time")) {
			result = DataType.DATE_TIME;
		} else if (this.type.equalsIgnoreCase("Datetime")) {
			result = DataType.DATE_TIME;
		} else if (this.type.equalsIgnoreCase("Decimal")) {
			result = DataType.DECIMAL;
		} else if (this.type.equalsIgnoreCase("Long")) {
			result = DataType.LONG;
		} else if (this.type.equalsIgnoreCase("Id")) {
			result = DataType.STRING;
		}
		return result;
	}
	

}
