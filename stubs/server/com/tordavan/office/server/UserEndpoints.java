/*
 * Office server stand-in: login and session check of the app shell, and the platform server's
 * update check (mbappfiles.action) and unit-server list (mbunitservers.action).
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class UserEndpoints {

    static void register(final OfficeServer s) {
        // {username, password (MD5 lower hex), clientType} -> the fields LoginEntity stores
        s.post("mobile/user/login.json", c -> {
            JsonObject user = find(s, "users", "username", str(c.body, "username"));
            if (user == null || !str(user, "password").equalsIgnoreCase(str(c.body, "password"))) {
                return OfficeServer.refused("用户名或密码错误");
            }
            JsonObject answer = OfficeServer.ok();
            for (String key : new String[]{"userid", "username", "password", "screenname", "photo", "unitId"}) {
                answer.add(key, user.get(key));
            }
            answer.addProperty("unitName", unitName(s, user));
            answer.addProperty("validateCode", s.openSession(user));
            return answer;
        });

        // {userid, clienttype, code} -> 1 for a live session of that user, -1 otherwise
        s.post("mobile/user/validate.json", c -> {
            JsonObject user = c.user();
            if (user == null || !str(user, "userid").equals(str(c.body, "userid"))) {
                return OfficeServer.timedOut();
            }
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", str(user, "screenname") + "已登录");
            return answer;
        });

        // ?appbsm&appversion&apptype&imec -> retcode 100, canupdate 1 when a newer version is stored
        s.get("mbappfiles.action", c -> {
            JsonObject answer = new JsonObject();
            JsonObject app = s.data().getAsJsonObject("appfiles").getAsJsonObject(c.query.get("appbsm"));
            if (app == null) {
                answer.addProperty("retcode", 101);
                return answer;
            }
            answer.addProperty("retcode", 100);
            boolean newer = app.get("versionCode").getAsInt() > Integer.parseInt(c.query.get("appversion"));
            answer.addProperty("canupdate", newer ? 1 : 0);
            if (newer) {
                JsonArray files = new JsonArray();
                files.add(s.baseUrl() + str(app, "file"));
                answer.add("files", files);
                JsonObject info = new JsonObject();
                info.addProperty("bbmc", str(app, "versionName"));
                info.addProperty("sjms", str(app, "description"));
                answer.add("copyrightinfo", info);
            }
            return answer;
        });

        // ?appbsm&lastchange -> the units changed after lastchange ("0": all); every unit is served here
        s.get("mbunitservers.action", c -> {
            String lastchange = c.query.get("lastchange");
            JsonArray servers = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("units")) {
                JsonObject unit = e.getAsJsonObject();
                if (!"0".equals(lastchange) && str(unit, "lastchange").compareTo(lastchange) <= 0) continue;
                JsonObject server = new JsonObject();
                server.addProperty("wyh", str(unit, "wyh"));
                server.addProperty("servername", str(unit, "unitName"));
                server.addProperty("serveraddress", s.baseUrl());
                server.addProperty("openfireadress", "127.0.0.1");
                server.addProperty("userasyadress", s.baseUrl());
                server.addProperty("unitcode", str(unit, "unitId"));
                server.addProperty("lastchange", str(unit, "lastchange"));
                servers.add(server);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("retcode", 100);
            answer.add("servers", servers);
            return answer;
        });
    }
}
