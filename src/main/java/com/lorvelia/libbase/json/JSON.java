package com.lorvelia.libbase.json;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers around one shared Jackson mapper. Most methods catch parse and write errors,
 * print the stack trace and return an empty or null result instead of throwing. parseMap is the
 * one exception and lets IOException reach the caller.
 */
public class JSON {
    /**
     * This mapper is public and shared, so a configure call made anywhere changes the behaviour of
     * every method here.
     */
    public static final ObjectMapper objMapper = new ObjectMapper();

    static {
        // 忽略未知属性
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objMapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false); // 基本类型在JSON为null时不抛出异常
        // Date fields are written and read as text in this pattern, not as epoch numbers.
        objMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }
    /**
     * 转换为Json字符串
     *
     * @param obj Object对象
     * @return 转换后的json字符串，如果执行出现异常或obj为null返回空字符串
     */
    public static String toJSON(Object obj) {
        // A null object and a failed write both give "", so callers cannot tell the two apart from
        // the result.
        if (null == obj) {
            return "";
        }

        String result = "";
        try {
            result = objMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将json字符串转换成相应的java类型
     *
     * @param json  json字符串
     * @param clazz 需要转换的java类型
     * @param <T>   需要转换的java类型
     * @return 指定 java 类型的对象
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        // 解析json为指定的对象
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Empty input and malformed JSON both give null here; the IOException is only printed.
        T obj = null;
        try {
            obj = objMapper.readValue(json, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 解析json为 List<T> 对象
     *
     * @param <T>  目标对象类型
     * @param json json字符串
     * @param clazz 元素的java类型
     * @return List<T> 对象
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // 解析json为List<T>对象
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // This list is returned unchanged when parsing throws.
        List<T> list = new ArrayList<>();
        // The element class is passed on, because T itself is erased at run time.
        JavaType type = objMapper.getTypeFactory().constructCollectionType(List.class, clazz);

        try {
            list = objMapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析json为 Map<String, T> 对象
     *
     * @param <T>  目标对象类型
     * @param json json字符串
     * @param clazz 值的java类型
     * @return Map<String, T> 对象
     */
    public static <T> Map<String, T> parseMap(String json, Class<T> clazz) throws IOException {
        // 解析json为Map<String, T>对象
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        Map<String, T> result;
        JavaType type = objMapper.getTypeFactory().constructMapType(Map.class, String.class, clazz);
        // Unlike the other parse methods, errors are not caught here and reach the caller.
        result = objMapper.readValue(json, type);
        return result;
    }

    /**
     * 解析json为JsonNode对象
     *
     * @param json json字符串
     * @return JsonNode对象
     */
    public static JsonNode parse(String json) {
        // 解析json为JsonNode对象
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        JsonNode node = null;
        try {
            node = objMapper.readTree(json);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return node;
    }

    /**
     * 解析JsonNode的path对应的值
     *
     * @param node json对象
     * @param path 属性路径
     * @return type:JsonNode 属性为path的json对象
     */
    public static JsonNode parse(JsonNode node, String path) {
        // 解析JsonNode的path对应的值
        if (TextUtils.isEmpty(path) || node == null) {
            return null;
        }

        // Looks up one direct field by name, so a dotted or slash path is treated as a single
        // literal key. Arrays and plain values give null.
        return node.get(path);
    }

    /**
     * 获取数组节点node中的元素，path为空时返回空列表
     *
     * @param node json对象
     * @param path 属性路径
     * @return List node中的元素
     */
    public static List<JsonNode> parseArray(JsonNode node, String path) {
        List<JsonNode> list = new ArrayList<>();
        if (TextUtils.isEmpty(path) || node == null) {
            return list;
        }

        // An object node is looked up by path; anything that is not an array gives an empty list.
        JsonNode arrayNode = node.isArray() ? node : node.get(path);
        if (arrayNode == null || !arrayNode.isArray()) {
            return list;
        }

        Iterator<JsonNode> iterator = arrayNode.elements();
        if (iterator != null) {
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        }
        return list;
    }

    /**
     * 获取node中的数组对象
     *
     * @param node json对象
     * @return List 数组元素的文本值
     */
    public static List<String> parseArrayToString(JsonNode node) {
        List<String> list = new ArrayList<>();
        // An empty array also counts as empty, so [] returns here.
        if (isEmpty(node)) {
            return list;
        }
        if (!node.isArray()) {
            return list;
        }

        // textValue() is null for anything that is not a JSON string, so [1,"a"] becomes [null,
        // "a"].
        for (JsonNode value : node) {
            list.add(value.textValue());
        }

        return list;
    }

    /**
     * 将List<JsonNode>转换成List<String>
     *
     * @param nodeList 需要转换的 List<JsonNode>
     * @return List<String>集合对象
     */
    public static List<String> parseArrayToString(List<JsonNode> nodeList) {
        List<String> list = new ArrayList<>();

        if (null == nodeList || nodeList.isEmpty()) {
            return list;
        }

        for (JsonNode value : nodeList) {
            // The same rule applies here: only string nodes keep their text, and the rest become
            // null entries.
            list.add(value.textValue());
        }

        return list;
    }

    /**
     * 把JsonNode转换成String
     *
     * @param node json对象
     * @return String
     */
    public static String getString(JsonNode node) {
        if (node == null) {
            return null;
        }
        // asText gives "" for objects and arrays, and "null" for a JSON null node.
        return node.asText();
    }

    /**
     * 获取目标节点的子节点文本值
     *
     * @param node json对象
     * @param path 属性路径
     * @return String 属性值
     */
    public static String getString(JsonNode node, String path) {

        return getString(node, path, null);
    }

    /**
     * 获取目标节点的子节点文本值
     *
     * @param node         json对象
     * @param path         属性路径
     * @param defaultValue 默认值
     * @return String 属性值
     */
    public static String getString(JsonNode node, String path, String defaultValue) {
        if (node == null) {
            return defaultValue;
        }

        // get returns null for a missing field, so absent keys fall back to defaultValue.
        JsonNode childNode = node.get(path);
        if (childNode == null) {
            return defaultValue;
        }

        String value = childNode.asText();
        // A JSON null value arrives as the text "null" and is returned as is. Objects and arrays
        // give "" and so fall back to defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * 把JsonNode 转换成Integer，当节点为null返回0
     *
     * @param node json对象
     * @return int
     */
    public static int getInt(JsonNode node) {
        if (node == null) {
            return 0;
        }
        // Without a default, asInt gives 0 for text that does not parse as a number.
        return node.asInt();
    }

    /**
     * 获取目标节点下的子节点的值
     * 如果节点为null则返回0，如果子节点path为null则返回0
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return int
     */
    public static int getInt(JsonNode jsonNode, String path) {
        return getInt(jsonNode, path, 0);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回defaultValue，如果子节点path为null则返回defaultValue
     *
     * @param jsonNode     json对象
     * @param path         子节点路径
     * @param defaultValue 默认值
     * @return int
     */
    public static int getInt(JsonNode jsonNode, String path, int defaultValue) {
        // 获取int字段
        if (jsonNode == null) {
            return defaultValue;
        }

        JsonNode childNode = jsonNode.get(path);
        // Numbers are truncated, so 3.9 gives 3. Numeric text such as "12" is parsed, and other
        // text gives defaultValue.
        return childNode == null ? defaultValue : childNode.asInt(defaultValue);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回0，如果子节点path为null则返回0
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return long
     */
    public static long getLong(JsonNode jsonNode, String path) {
        return getLong(jsonNode, path, 0);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回defaultValue
     *
     * @param jsonNode     json对象
     * @param path         子节点路径
     * @param defaultValue 默认值
     * @return long
     */
    public static long getLong(JsonNode jsonNode, String path, long defaultValue) {
        // 获取long类型字段
        if (jsonNode == null) {
            return defaultValue;
        }

        JsonNode childNode = jsonNode.get(path);
        // This uses the same conversion rules as getInt, widened to long.
        return childNode == null ? defaultValue : childNode.asLong(defaultValue);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回0，如果子节点path为null则返回0
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return float
     */
    public static float getFloat(JsonNode jsonNode, String path) {
        return getFloat(jsonNode, path, 0f);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回defaultValue，如果子节点path为null则返回defaultValue
     *
     * @param jsonNode     json对象
     * @param path         子节点路径
     * @param defaultValue 默认值
     * @return float
     */
    public static float getFloat(JsonNode jsonNode, String path, float defaultValue) {
        // The value goes through the double reader and is then narrowed, so 0.1 comes back as the
        // nearest float. Values beyond float range become infinity.
        return (float) getDouble(jsonNode, path, defaultValue);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回0.0，如果子节点path为null则返回0.0
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return double
     */
    public static double getDouble(JsonNode jsonNode, String path) {
        return getDouble(jsonNode, path, 0.0);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回defaultValue
     *
     * @param jsonNode     json对象
     * @param path         子节点路径
     * @param defaultValue 默认值
     * @return double
     */
    public static double getDouble(JsonNode jsonNode, String path, double defaultValue) {
        // 获取double类型字段
        if (jsonNode == null) {
            return defaultValue;
        }

        JsonNode childNode = jsonNode.get(path);
        return childNode == null ? defaultValue : childNode.asDouble(defaultValue);
    }

    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回false，如果子节点path为null则返回false
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return boolean
     */
    public static boolean getBoolean(JsonNode jsonNode, String path) {
        return getBoolean(jsonNode, path, false);
    }


    /**
     * 获取目标节点的子节点的值
     * 如果节点为null则返回defaultValue
     *
     * @param jsonNode     json对象
     * @param path         子节点路径
     * @param defaultValue 默认值
     * @return boolean
     */
    public static boolean getBoolean(JsonNode jsonNode, String path, boolean defaultValue) {
        // 获取boolean类型字段
        if (jsonNode == null) {
            return defaultValue;
        }

        JsonNode childNode = jsonNode.get(path);
        // Non-boolean values are converted: a non-zero number gives true, and the text "true" or
        // "false" is read as that value.
        return childNode == null ? defaultValue : childNode.asBoolean(defaultValue);
    }

    /**
     * 判断对象中是否有相应字段的数据
     *
     * @param jsonNode json对象
     * @param path     子节点路径
     * @return 查询结果
     */
    public static boolean hasKey(JsonNode jsonNode, String path) {
        if (jsonNode == null) {
            return false;
        }
        // This is true even when the field is present with a JSON null value.
        return jsonNode.has(path);
    }

    /**
     * 判断节点是否为空
     *
     * @param jsonNode 需要判断的节点对象
     * @return 判断结果
     */
    public static boolean isEmpty(JsonNode jsonNode) {
        if (jsonNode == null) {
            return true;
        }

        // An array or object with no children counts as empty.
        return jsonNode.isEmpty(objMapper.getSerializerProvider());
    }
}
