/*
 * Office server stand-in: notices (mobile/advice/*), news (mobile/news/*) and video meetings
 * (mobile/meeting/*). Store keys:
 * - "advices": the Article fields the app reads plus "publisher" (userid), "receivers" (userids),
 *   "reads" (userid -> {time, source}), "replys" (each with its author's "userid") and "reminds".
 *   "readStatus" is computed per user.
 * - "news": the Notice fields the app reads plus "readers" (userids); "readStatus" per user.
 * - "meetings": the VideoMettingEneity.Data fields; "participantId" is a comma-separated userid list.
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class NoticeEndpoints {

    /** Store fields that are not part of the answers. */
    private static final String[] PRIVATE = {"publisher", "receivers", "reads", "reminds", "readers", "userid"};

    interface Filter {
        boolean accepts(JsonObject item, JsonObject user);
    }

    static void register(final OfficeServer s) {
        // {page, pagesize, keyword?} -> advices: the notices the user received / published, newest first
        list(s, "mobile/advice/listAll.json", "advices", "advices", "publishdate", (a, u) -> has(a, "receivers", id(u)));
        list(s, "mobile/advice/mylist.json", "advices", "advices", "publishdate", (a, u) -> is(a, "publisher", id(u)));

        // {id} -> advice: a received notice, with its replies; reading it marks it read for the user
        s.postAuth("mobile/advice/getbyid.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            if (advice == null || !has(advice, "receivers", id(user))) return OfficeServer.refused("通知不存在或已删除");
            JsonObject reads = object(advice, "reads");
            if (!reads.has(id(user))) {
                JsonObject read = new JsonObject();
                read.addProperty("time", now());
                read.addProperty("source", source(c.body));
                reads.add(id(user), read);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("advice", view(advice, user));
            return answer;
        });

        // {id} -> advice: a notice the user published
        s.postAuth("mobile/advice/getmybyid.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            if (advice == null || !is(advice, "publisher", id(user))) return OfficeServer.refused("通知不存在或已删除");
            JsonObject answer = OfficeServer.ok();
            answer.add("advice", view(advice, user));
            return answer;
        });

        // {id, content, replyid?} -> 1; the reply is stored with the notice
        s.postAuth("mobile/advice/reply.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            String content = str(c.body, "content");
            if (advice == null || !has(advice, "receivers", id(user))) return OfficeServer.refused("通知不存在或已删除");
            if (content == null || content.trim().isEmpty()) return OfficeServer.refused("回复内容不能为空");
            array(advice, "replys").add(reply(s, user, c.body, str(advice, "id") + "-r" + (array(advice, "replys").size() + 1)));
            return OfficeServer.ok();
        });

        // {id, datatype: 1 unread, 2 unreplied} -> receives: the persons (receivetype 2) or units (1) concerned
        s.postAuth("mobile/advice/receives.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            if (advice == null || !is(advice, "publisher", id(user))) return OfficeServer.refused("通知不存在或已删除");
            boolean unread = c.body.get("datatype").getAsInt() == 1;
            boolean byUnit = advice.get("receivetype").getAsInt() == 1;
            JsonArray receives = new JsonArray();
            List<String> added = new ArrayList<>();
            for (JsonElement e : array(advice, "receivers")) {
                JsonObject receiver = user(s, e.getAsString());
                boolean pending = unread ? !object(advice, "reads").has(id(receiver)) : replyOf(advice, id(receiver)) == null;
                String receiverId = byUnit ? str(receiver, "unitId") : id(receiver);
                if (!pending || added.contains(receiverId)) continue;
                added.add(receiverId);
                JsonObject item = new JsonObject();
                item.addProperty("receiverid", receiverId);
                item.addProperty("receivername", byUnit ? unitName(s, receiver) : str(receiver, "screenname"));
                receives.add(item);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("receives", receives);
            return answer;
        });

        // {id} -> monitorings: one record per receiver, read and reply state
        s.postAuth("mobile/advice/getmonitoringsbyid.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            if (advice == null || !is(advice, "publisher", id(user))) return OfficeServer.refused("通知不存在或已删除");
            JsonArray monitorings = new JsonArray();
            for (JsonElement e : array(advice, "receivers")) {
                JsonObject receiver = user(s, e.getAsString());
                JsonObject read = object(advice, "reads").getAsJsonObject(id(receiver));
                JsonObject reply = replyOf(advice, id(receiver));
                JsonObject record = new JsonObject();
                record.addProperty("id", str(advice, "id") + "-" + id(receiver));
                record.addProperty("receiveunitname", unitName(s, receiver));
                record.addProperty("receivetruename", str(receiver, "screenname"));
                record.addProperty("receivestatus", read == null ? "未读" : "已读");
                record.addProperty("receivesource", read == null ? "" : str(read, "source"));
                record.addProperty("receivetime", read == null ? "" : str(read, "time"));
                record.addProperty("replytatus", reply == null ? "未回复" : "已回复");
                record.addProperty("replysource", reply == null ? "" : str(reply, "fromType"));
                record.addProperty("replytime", reply == null ? "" : str(reply, "time"));
                monitorings.add(record);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("monitorings", monitorings);
            return answer;
        });

        // {id, content, users: [receiverid]} -> 1; the reminder is stored with the notice
        s.postAuth("mobile/advice/remind.json", (c, user) -> {
            JsonObject advice = find(s, "advices", "id", str(c.body, "id"));
            String content = str(c.body, "content");
            JsonArray users = c.body.has("users") ? c.body.getAsJsonArray("users") : new JsonArray();
            if (advice == null || !is(advice, "publisher", id(user))) return OfficeServer.refused("通知不存在或已删除");
            if (content == null || content.trim().isEmpty()) return OfficeServer.refused("提醒内容不能为空");
            if (users.size() == 0) return OfficeServer.refused("请选择提醒对象");
            JsonObject remind = new JsonObject();
            remind.addProperty("content", content);
            remind.add("users", users);
            remind.addProperty("time", now());
            array(advice, "reminds").add(remind);
            return OfficeServer.ok();
        });

        // {page, pagesize, keyword?} -> news, newest first
        list(s, "mobile/news/list.json", "news", "news", "sendTime", (n, u) -> true);

        // {id} -> news: the item with its comments; reading it marks it read for the user
        s.postAuth("mobile/news/getbyid.json", (c, user) -> {
            JsonObject news = find(s, "news", "id", str(c.body, "id"));
            if (news == null) return OfficeServer.refused("新鲜事不存在或已删除");
            if (!has(news, "readers", id(user))) array(news, "readers").add(id(user));
            JsonObject answer = OfficeServer.ok();
            answer.add("news", view(news, user));
            return answer;
        });

        // {id, content} -> adviceReply: the comment stored with the item
        s.postAuth("mobile/news/reply.json", (c, user) -> {
            JsonObject news = find(s, "news", "id", str(c.body, "id"));
            String content = str(c.body, "content");
            if (news == null) return OfficeServer.refused("新鲜事不存在或已删除");
            if (content == null || content.trim().isEmpty()) return OfficeServer.refused("评论内容不能为空");
            JsonObject reply = reply(s, user, c.body, str(news, "id") + "-r" + (array(news, "replys").size() + 1));
            array(news, "replys").add(reply);
            JsonObject answer = OfficeServer.ok();
            answer.add("adviceReply", view(reply, user));
            return answer;
        });

        // {} -> data: the meetings the user started or takes part in, by start time
        s.postAuth("mobile/meeting/myVideoList.json", (c, user) -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data().getAsJsonArray("meetings")) {
                JsonObject m = e.getAsJsonObject();
                String participants = str(m, "participantId");
                if (is(m, "addUserid", id(user)) || (participants != null && Arrays.asList(participants.split(",")).contains(id(user)))) {
                    found.add(m);
                }
            }
            found.sort((a, b) -> str(a, "startTime").compareTo(str(b, "startTime")));
            JsonArray data = new JsonArray();
            for (JsonObject m : found) data.add(m.deepCopy());
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "");
            answer.add("data", data);
            return answer;
        });

        // {id} -> 1 with a message; only the meeting's starter may delete it
        s.postAuth("mobile/meeting/delete.json", (c, user) -> {
            JsonObject meeting = find(s, "meetings", "id", str(c.body, "id"));
            if (meeting == null) return OfficeServer.refused("会议不存在");
            if (!is(meeting, "addUserid", id(user))) return OfficeServer.refused("只能删除自己发起的会议");
            s.data().getAsJsonArray("meetings").remove(meeting);
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "删除成功");
            return answer;
        });
    }

    /** {page (0 and 1: first), pagesize, keyword} -> key: the page of the matching items, newest first. */
    private static void list(final OfficeServer s, String path, final String store, final String key,
                             final String dateField, final Filter filter) {
        s.postAuth(path, (c, user) -> {
            String keyword = str(c.body, "keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data().getAsJsonArray(store)) {
                JsonObject item = e.getAsJsonObject();
                if (filter.accepts(item, user) && (keyword == null || str(item, "title").contains(keyword))) found.add(item);
            }
            found.sort((a, b) -> str(b, dateField).compareTo(str(a, dateField)));
            return pageOf(c, key, found, item -> view(item, user));
        });
    }

    /** The answer form of a notice, news item or reply: private fields dropped, readStatus for the user. */
    private static JsonObject view(JsonObject item, JsonObject user) {
        JsonObject v = item.deepCopy();
        for (String key : PRIVATE) v.remove(key);
        if (item.has("reads")) v.addProperty("readStatus", item.getAsJsonObject("reads").has(id(user)) ? 1 : 0);
        if (item.has("readers")) v.addProperty("readStatus", has(item, "readers", id(user)) ? 1 : 0);
        if (v.has("replys")) {
            JsonArray replys = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("replys")) {
                JsonObject r = e.getAsJsonObject();
                r.remove("userid");
                replys.add(r);
            }
            v.add("replys", replys);
        }
        return v;
    }

    private static JsonObject reply(OfficeServer s, JsonObject user, JsonObject body, String id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("content", str(body, "content"));
        reply.addProperty("truename", str(user, "screenname"));
        reply.addProperty("untiname", unitName(s, user));
        reply.addProperty("time", now());
        reply.addProperty("fromType", source(body));
        reply.addProperty("userid", id(user));
        reply.add("attacheds", new JsonArray());
        return reply;
    }

    /** The user's latest reply to the notice, or null. */
    private static JsonObject replyOf(JsonObject advice, String userid) {
        JsonObject found = null;
        for (JsonElement e : array(advice, "replys")) {
            if (userid.equals(str(e.getAsJsonObject(), "userid"))) found = e.getAsJsonObject();
        }
        return found;
    }

    /** clienttype 3 is the Android client; others the web. */
    private static String source(JsonObject body) {
        return body.has("clienttype") && body.get("clienttype").getAsInt() == 3 ? "android" : "web";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JsonObject object(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }
}
