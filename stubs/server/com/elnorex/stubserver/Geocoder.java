// Replacement of the Baidu web geocoder for tests and the start command: answers from a small city table.
package com.elnorex.stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * GET /geocoder?address=城市 -> the city's centre; GET /geocoder?location=lat,lng -> the nearest city's address.
 * Answer: {"status":"OK","result":{"location":{"lng":..,"lat":..},"formatted_address":..,"addressComponent":{..}}}
 */
final class Geocoder {
    private record City(String province, String name, double lat, double lng) {
        String shortName() {
            return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        }

        String formatted() {
            return province.equals(name) ? name : province + name;
        }
    }

    private static final List<City> CITIES = List.of(
            new City("北京市", "北京市", 39.915, 116.404),
            new City("上海市", "上海市", 31.236, 121.480),
            new City("天津市", "天津市", 39.143, 117.210),
            new City("重庆市", "重庆市", 29.568, 106.558),
            new City("广东省", "广州市", 23.135, 113.271),
            new City("广东省", "深圳市", 22.547, 114.066),
            new City("浙江省", "杭州市", 30.280, 120.162),
            new City("江苏省", "南京市", 32.064, 118.803),
            new City("江苏省", "苏州市", 31.305, 120.592),
            new City("湖北省", "武汉市", 30.598, 114.311),
            new City("四川省", "成都市", 30.660, 104.071),
            new City("陕西省", "西安市", 34.347, 108.946));

    private Geocoder() {
    }

    static String answer(Map<String, String> query) {
        String address = query.get("address");
        String location = query.get("location");
        double lat;
        double lng;
        City city;
        if (address != null && !address.isBlank()) {
            city = CITIES.stream().filter(c -> address.contains(c.shortName())).findFirst().orElse(null);
            lat = city == null ? 0 : city.lat();
            lng = city == null ? 0 : city.lng();
        } else if (location != null && location.contains(",")) {
            String[] parts = location.split(",");
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                return status("INVALID_PARAMETERS");
            }
            city = nearest(lat, lng);
        } else {
            return status("INVALID_PARAMETERS");
        }
        if (city == null) {
            return status("NO_RESULT");
        }
        JsonObject point = new JsonObject();
        point.addProperty("lng", lng);
        point.addProperty("lat", lat);
        JsonObject component = new JsonObject();
        component.addProperty("province", city.province());
        component.addProperty("city", city.name());
        JsonObject result = new JsonObject();
        result.add("location", point);
        result.addProperty("formatted_address", city.formatted());
        result.add("addressComponent", component);
        result.addProperty("level", "城市");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("result", result);
        return answer.toString();
    }

    private static City nearest(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        double scale = Math.cos(Math.toRadians(lat));
        for (City c : CITIES) {
            double dLat = c.lat() - lat;
            double dLng = (c.lng() - lng) * scale;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        return best;
    }

    private static String status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer.toString();
    }
}
