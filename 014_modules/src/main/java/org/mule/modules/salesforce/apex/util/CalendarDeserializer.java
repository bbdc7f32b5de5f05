/*
 * Gson deserializer that reads a JSON string as a time of day in the pattern HH:mm:ss.SSS and
 * returns it as a GregorianCalendar.
 */
package org.mule.modules.salesforce.apex.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDeserializer implements JsonDeserializer<Calendar> {

    @Override
    public GregorianCalendar deserialize(JsonElement json,
                                         Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
        String stringDate = json.getAsString();
        Calendar cal = GregorianCalendar.getInstance();
        // The pattern has no date fields, so "13:45:00.250" parses to that time on the epoch day
        // in the default time zone, which GregorianCalendarSerializer writes back as time only.
        SimpleDateFormat sdf = new SimpleDateFormat(getDateTimeFormat());

        try {
            cal.setTime(sdf.parse(stringDate));
        } catch (ParseException e) {
            throw new JsonParseException("Unable to parse: " + stringDate + " with pattern: "+ getDateTimeFormat(), e);
        }

        return (GregorianCalendar) cal;
    }

    /**
     * Protected so a subclass can supply another pattern; the error message reads the pattern
     * through it too.
     */
    protected String getDateTimeFormat() {
        return "HH:mm:ss.SSS";
    }
}
