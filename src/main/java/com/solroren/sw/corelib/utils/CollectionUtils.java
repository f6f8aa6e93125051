/*
 * Converts maps to and from a flat string joined by a two-character divider, and maps lists
 * element by element.
 */
package com.solroren.sw.corelib.utils;

import com.solroren.sw.corelib.function.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    private static final String DIVIDER = "☀☁"; // the divider characters

    private CollectionUtils(){}

    public static <K,V> String mapToString(Map<K,V> map){
        StringBuilder stringBuilder = new StringBuilder();

        // Each entry writes divider, key, divider, value, so {a=1, b=2} becomes ☀☁a☀☁1☀☁b☀☁2; keys
        // and values must not contain the divider.
        for (Map.Entry<K,V> entry: map.entrySet()){
            stringBuilder.append(DIVIDER);
            stringBuilder.append(entry.getKey());
            stringBuilder.append(DIVIDER);
            stringBuilder.append(entry.getValue());
        }

        return stringBuilder.toString();
    }

    public static <K,V> Map<K, V> stringToMap(String string,
                                              Function1<String, K> keyFun,
                                              Function1<String, V> valFun) {
        Map<K, V> map = new HashMap<>();

        if (string != null){
            // Limit -1 keeps trailing empty pieces, so an empty last value survives; piece 0 is
            // the empty text before the first divider, which is why the loop starts at 1.
            String[] keysAndValues = string.split(DIVIDER, -1);
            for (int i = 1; i < keysAndValues.length; i += 2){
                map.put(keyFun.run(keysAndValues[i]), valFun.run(keysAndValues[i + 1]));
            }

        }

        return map;
    }

    public static <S,T> List<T> map(List<S> src, Function1<S,T> mapper){
        // A null source yields an empty list.
        List<T> result =  new ArrayList<>(src == null ? 0 : src.size());
        if (src != null) for (S pojo : src)
            result.add(mapper.run(pojo));
        return result;
    }
}
