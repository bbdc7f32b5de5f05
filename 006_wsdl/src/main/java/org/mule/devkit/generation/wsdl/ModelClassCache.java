/*
 * Holds a process-wide map from class name to loaded Class, reached through a lazily created
 * singleton from getInstance. get strips type arguments and answers from the map. On a miss, it
 * searches the declared fields of every cached class for a field of that type and caches the type
 * it finds.
 */
package org.mule.devkit.generation.wsdl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ModelClassCache {

    Map<String, Class<?>> cache = new HashMap<String, Class<?>>();
    private static ModelClassCache instance = null;

    private ModelClassCache() {
    }

    public static ModelClassCache getInstance() {
        if (instance == null) {
            instance = new ModelClassCache();
        }
        return instance;
    }

    public void put(Class<?> clazz) {
        cache.put(clazz.getName(), clazz);
    }

    public Class<?> get(String className) {
        // Example: "java.util.List<Foo>" is looked up as "java.util.List".
        if(className.contains("<")) {
            className = className.substring(0,className.indexOf("<"));
        }
        Class<?> clazz = cache.get(className);
        if (clazz == null) {
            // Not cached: look for a field of that type in the cached classes
            Iterator<Map.Entry<String,Class<?>>> iterator = cache.entrySet().iterator();
            while(iterator.hasNext()) {
                Class<?> temp=iterator.next().getValue();
                Field[] fields = temp.getDeclaredFields();
                for (int index=0; index < fields.length; index++) {
                    Field field = fields[index];
                    if(field.getType().getName().equals(className)) {
                        clazz = field.getType();
                        break;
                    }
                }
            }

            if (clazz != null) {
                put(clazz);
            }

        }
        // Returns null when neither the map nor any cached class's field type matches.
        return clazz;
    }

}
