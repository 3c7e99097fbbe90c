/*
 * Part of the stand-in server (see StandInServer): the routes of the home screens. Calendar gives the days of a
 * month (query year, month) of a device from its PM2.5 readings (sensor 5; seeded as minutes before the server
 * started, "ago"): a day with readings gets the level of their mean in the sensor's colour bands as its face and
 * the band's title as its detail, ksi the mean and kci the peak; a day without gets face "4", "无数据".
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

class HomeRoutes {
    private static final long STARTED = System.currentTimeMillis();

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "v2\\.2/Devices/([^/]+)/Calendar/[^/]+", req -> {
            YearMonth month = YearMonth.of(Integer.parseInt(req.param("year")), Integer.parseInt(req.param("month")));
            JSONArray colors = s.find("sensors", "sensor_id", 5).getJSONArray("colors");
            JSONArray days = new JSONArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                double sum = 0, peak = 0;
                int count = 0;
                for (Object o : s.list("sensorReadings")) {
                    JSONObject reading = (JSONObject) o;
                    LocalDate date = Instant.ofEpochMilli(STARTED - reading.getLongValue("ago") * 60000L)
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                    if (req.group(1).equals(reading.getString("device_id")) && reading.getIntValue("s") == 5
                            && date.equals(month.atDay(d))) {
                        sum += reading.getDoubleValue("v");
                        peak = Math.max(peak, reading.getDoubleValue("v"));
                        count++;
                    }
                }
                JSONObject day = new JSONObject(true);
                day.put("day", d);
                day.put("face", "4");
                day.put("detail", "无数据");
                day.put("ksi", "");
                day.put("kci", "");
                for (int i = 0; count > 0 && i < colors.size(); i++) {
                    JSONObject band = colors.getJSONObject(i);
                    if (sum / count >= band.getDoubleValue("low") && sum / count < band.getDoubleValue("high")) {
                        day.put("face", band.getString("level"));
                        day.put("detail", band.getString("leveltitle"));
                        day.put("ksi", String.valueOf(Math.round(sum / count)));
                        day.put("kci", String.valueOf(Math.round(peak)));
                    }
                }
                days.add(day);
            }
            return days;
        });
    }
}
