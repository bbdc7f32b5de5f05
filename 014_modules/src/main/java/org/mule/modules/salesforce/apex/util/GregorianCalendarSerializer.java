/*
 * Gson serializer that writes a GregorianCalendar as a JSON string: time only on the epoch day,
 * otherwise the full date-time with zone offset.
 */
package org.mule.modules.salesforce.apex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GregorianCalendarSerializer implements JsonSerializer<GregorianCalendar> {

	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	public static final String FORMAT_TIME = "HH:mm:ss.SSS";
	
    @Override
    public JsonElement serialize(GregorianCalendar cal, Type typeOfSrc, JsonSerializationContext context) {
    	SimpleDateFormat fmt;
    	int year = cal.get(Calendar.YEAR);
    	int month = cal.get(Calendar.MONTH);
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	// The epoch day marks a time-only value, such as one read by CalendarDeserializer; any
    	// value on that day, in the calendar's own zone, is written without its date.
    	if (year == 1970 && month == Calendar.JANUARY && day == 1) {
    		fmt = new SimpleDateFormat(FORMAT_TIME);
    	} else {
    		fmt = new SimpleDateFormat(FORMAT_DATE_TIME);
    	}
        // Setting the calendar makes the output use cal's time zone, so the written fields and Z
        // offset agree with the year, month and day checked above.
        fmt.setCalendar(cal);
        String dateFormatted = fmt.format(cal.getTime());
        return new JsonPrimitive(dateFormatted);
    }
}
