/*
 * Maps a Salesforce partner FieldType to a Mule metadata DataType with one switch. Picklist,
 * multipicklist and combobox all become ENUM, and anyType becomes POJO.
 */
package org.mule.modules.salesforce.category.converter;

import com.sforce.soap.partner.FieldType;

import org.mule.common.metadata.datatype.DataType;

public class PrimitiveFieldTypeToDataTypeConverter implements Converter<FieldType, DataType> {

    @Override
    public DataType convert(FieldType valueToBeConverted) {
        DataType associatedDataTypeToValue;

        // Switching on a null FieldType throws NullPointerException, so callers must pass a type.
        switch (valueToBeConverted) {
            case string:
                associatedDataTypeToValue = DataType.STRING;
                break;
            case date:
                associatedDataTypeToValue = DataType.DATE;
                break;
            case datetime:
                associatedDataTypeToValue = DataType.DATE_TIME;
                break;
            case picklist:
            case multipicklist:
            case combobox:
                associatedDataTypeToValue = DataType.ENUM;
                break;
            case anyType:
                associatedDataTypeToValue = DataType.POJO;
                break;
            case _boolean:
                associatedDataTypeToValue = DataType.BOOLEAN;
                break;
            case _int:
                associatedDataTypeToValue = DataType.INTEGER;
                break;
            case _double:
                associatedDataTypeToValue = DataType.DOUBLE;
                break;
            // Every FieldType without its own case lands here. For example currency, reference,
            // id, textarea and email all map to STRING, the same as string.
            default:
                associatedDataTypeToValue = DataType.STRING;
                break;
        }

        return associatedDataTypeToValue;
    }
}
