package com.dalvetia.api;

import org.json.JSONArray;

import java.util.List;

/**
 * Base of the API models that JsonDataFactory fills by field name. The one array member of the
 * answer that no field takes (a sensor's colour bands, a group's rooms, a group's readings) is
 * kept here and read through getArrayData.
 */
public abstract class AbsApiData {
    JSONArray arrayJson;
    private List<?> arrayData;

    /**
     * Parsed on the first call; every later call returns the same list, so items added to it stay.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getArrayData(Class<T> clazz) {
        if (arrayData == null) {
            arrayData = JsonDataFactory.getDataArray(clazz, arrayJson);
        }
        return (List<T>) arrayData;
    }
}
