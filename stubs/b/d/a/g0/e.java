// Stand-in for the async HTTP server library's string multimap (query strings, headers), used over NanoHTTPD.
package b.d.a.g0;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

public class e {
    // URL decoder for names and values
    public static final UnaryOperator<String> b = s -> URLDecoder.decode(s, StandardCharsets.UTF_8);

    private final Map<String, List<String>> values = new LinkedHashMap<>();

    // parses "a=1&b=2" style text
    public static e a(String query, String delimiter, boolean unquote, UnaryOperator<String> decoder) {
        e map = new e();
        for (String part : query.split(Pattern.quote(delimiter))) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (unquote && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (decoder != null) {
                name = decoder.apply(name);
                value = decoder.apply(value);
            }
            map.add(name, value);
        }
        return map;
    }

    public void add(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    // first value or null
    public String a(String name) {
        List<String> list = values.get(name);
        return list == null ? null : list.get(0);
    }
}
