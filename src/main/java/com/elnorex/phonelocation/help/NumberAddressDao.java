/*
 * Looks up a phone number's region by its first seven digits in a tab-separated table read from
 * the app's assets. getLocation normalizes the number and asks loadTable for the map. loadTable
 * parses the asset once under the class lock and keeps the result in a static field for every
 * later lookup.
 */
package com.elnorex.phonelocation.help;

import android.content.Context;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.NumberAddressBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号码归属地查询。号段表在 assets/phone_prefix.txt：每行 号段(前7位)、省份、城市、区号、运营商，以 Tab 分隔
 */
public class NumberAddressDao {
    private static final String ASSET_FILE = "phone_prefix.txt";
    private static Map<String, NumberAddressBean> table;

    /**
     * 按号码前 7 位查归属地；查不到时各项为空字符串，不返回 null
     *
     * @param packageName 应用包名（号段表随应用的 assets 提供）
     */
    public static NumberAddressBean getLocation(String phoneNumber, String packageName) {
        // Non-digits are dropped and only the last 11 digits are kept, so 86 followed by an
        // 11-digit number loses the leading 86 before the 7-digit prefix is taken.
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11);
        }
        NumberAddressBean bean = null;
        // Fewer than seven digits skips the table entirely and yields the empty bean.
        if (digits.length() >= 7) {
            bean = loadTable(MyApplication.getContext()).get(digits.substring(0, 7));
        }
        return bean == null ? new NumberAddressBean("", "", "", "") : bean;
    }

    private static synchronized Map<String, NumberAddressBean> loadTable(Context context) {
        // Loaded only once; synchronized keeps two threads from parsing the file at the same time.
        if (table != null) {
            return table;
        }
        Map<String, NumberAddressBean> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ASSET_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Comment lines and lines with fewer than five tab fields are skipped; a repeated
                // prefix keeps the values of its last line.
                if (line.startsWith("#") || parts.length < 5) {
                    continue;
                }
                map.put(parts[0].trim(), new NumberAddressBean(parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even after an IOException, so whatever was parsed before the error stays cached and
        // the asset is not read again.
        table = map;
        return table;
    }
}
