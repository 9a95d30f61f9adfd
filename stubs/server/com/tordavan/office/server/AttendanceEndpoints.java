/*
 * Office server stand-in: attendance (mobile/kqgc/*), leave and official-business requests.
 * Requests live in the store under "kqgc", each with the keys the app reads (kqgcId, kqgcLx,
 * kqgcType, ...); dates are kept as "yyyy-MM-dd" text, as the app sends them, and answered as
 * epoch ms. "kqgcTypes" (by kqgcType 1 leave / 2 official), "kqgcTxfs" (notify ways), "kqgcJtfs"
 * (travel ways) are the lookup lists; "kqgcUsers" gives each userid its pinyin and whether the
 * user approves requests ("approver").
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

class AttendanceEndpoints {

    private static final String AM = "上午";
    private static final String PM = "下午";

    static void register(final OfficeServer s) {
        // my requests, newest first
        s.postAuth("mobile/kqgc/list.json", (c, user) ->
                pageOf(c, "kList", select(s, r -> is(r, "kqgcAddUserid", id(user))), AttendanceEndpoints::view));

        // requests waiting for my approval
        s.postAuth("mobile/kqgc/dshlist.json", (c, user) ->
                pageOf(c, "kList", select(s, r -> is(r, "kqgcShUserid", id(user)) && pending(r)), AttendanceEndpoints::view));

        // {kqgcId} -> kqgcInfo
        s.postAuth("mobile/kqgc/getById.json", (c, user) -> {
            JsonObject r = find(s, "kqgc", "kqgcId", text(c.body, "kqgcId"));
            if (r == null) return OfficeServer.refused("申请不存在");
            JsonObject answer = OfficeServer.ok();
            answer.add("kqgcInfo", view(r));
            return answer;
        });

        // {kqgcType} -> pList [{name}]
        s.postAuth("mobile/kqgc/kqgcType.json", (c, user) -> {
            JsonArray names = new JsonArray();
            JsonArray types = s.data().getAsJsonObject("kqgcTypes").getAsJsonArray(text(c.body, "kqgcType"));
            if (types != null) {
                for (JsonElement t : types) {
                    JsonObject o = new JsonObject();
                    o.add("name", t);
                    names.add(o);
                }
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("pList", names);
            return answer;
        });

        s.postAuth("mobile/kqgc/getTxfs.json", (c, user) -> list("pList", s.data().getAsJsonArray("kqgcTxfs")));
        s.postAuth("mobile/kqgc/kqgcJtfs.json", (c, user) -> list("pList", s.data().getAsJsonArray("kqgcJtfs")));

        // people of my unit (official-business companions)
        s.postAuth("mobile/kqgc/selectGcry.json", (c, user) ->
                people(s, u -> text(u, "unitId").equals(text(user, "unitId"))));
        // approvers of my unit
        s.postAuth("mobile/kqgc/getShUsername.json", (c, user) ->
                people(s, u -> approver(s, u) && !is(u, "userid", id(user)) && text(u, "unitId").equals(text(user, "unitId"))));
        // every approver I may send to
        s.postAuth("mobile/kqgc/getShDatarange.json", (c, user) ->
                people(s, u -> approver(s, u) && !is(u, "userid", id(user))));

        // new request: lands in my list and in the approver's waiting list
        s.postAuth("mobile/kqgc/addKq.json", (c, user) -> {
            JsonObject r = new JsonObject();
            String refusal = fill(s, r, c.body);
            if (refusal != null) return OfficeServer.refused(refusal);
            int next = 1;
            for (JsonElement e : s.data().getAsJsonArray("kqgc")) {
                next = Math.max(next, Integer.parseInt(text(e.getAsJsonObject(), "kqgcId").replaceAll("\\D", "")) + 1);
            }
            r.addProperty("kqgcId", "kq" + next);
            r.addProperty("kqgcAddUserid", id(user));
            r.addProperty("kqgcAddUsername", text(user, "screenname"));
            r.addProperty("kqgcSqsj", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            r.addProperty("kqgcShsj", "");
            r.addProperty("kqgcStatus", "0");
            s.data().getAsJsonArray("kqgc").add(r);
            return message("申请已提交");
        });

        // the owner's edit of a request not yet approved; it then waits for approval again
        s.postAuth("mobile/kqgc/updateKq.json", (c, user) -> {
            JsonObject r = find(s, "kqgc", "kqgcId", text(c.body, "kqgcId"));
            String refusal = ownRefusal(r, user);
            if (refusal != null) return OfficeServer.refused(refusal);
            JsonObject changed = r.deepCopy();
            refusal = fill(s, changed, c.body);
            if (refusal != null) return OfficeServer.refused(refusal);
            changed.addProperty("kqgcStatus", "3");
            changed.addProperty("kqgcShsj", "");
            for (String key : changed.keySet()) r.add(key, changed.get(key));
            return message("修改成功");
        });

        s.postAuth("mobile/kqgc/deleteKq.json", (c, user) -> {
            JsonObject r = find(s, "kqgc", "kqgcId", text(c.body, "kqgcId"));
            String refusal = ownRefusal(r, user);
            if (refusal != null) return OfficeServer.refused(refusal);
            s.data().getAsJsonArray("kqgc").remove(r);
            return message("删除成功");
        });

        // the approver's decision {kqgcId, kqgcStatus: 1 approved / 2 rejected}
        s.postAuth("mobile/kqgc/sh.json", (c, user) -> {
            JsonObject r = find(s, "kqgc", "kqgcId", text(c.body, "kqgcId"));
            if (r == null) return OfficeServer.refused("申请不存在");
            if (!is(r, "kqgcShUserid", id(user))) return OfficeServer.refused("您不是该申请的审核人");
            if (!pending(r)) return OfficeServer.refused("该申请已审核");
            String status = text(c.body, "kqgcStatus");
            if (!"1".equals(status) && !"2".equals(status)) return OfficeServer.refused("审核结果无效");
            r.addProperty("kqgcStatus", status);
            r.addProperty("kqgcShsj", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            return message("审核完成");
        });

        // {month: "yyyy-MM"} -> wheregodatas: per day of the month, who is away on approved requests
        s.postAuth("mobile/kqgc/ryqxlist.json", (c, user) -> {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(text(c.body, "month")));
            int month = day.get(Calendar.MONTH);
            JsonArray days = new JsonArray();
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            for (; day.get(Calendar.MONTH) == month; day.add(Calendar.DATE, 1)) {
                String date = dayFormat.format(day.getTime());
                JsonArray peoples = new JsonArray();
                for (JsonObject r : select(s, r -> is(r, "kqgcStatus", "1") && sameUnit(s, r, user))) {
                    if (date.compareTo(text(r, "kqgcStarttime")) < 0 || date.compareTo(text(r, "kqgcEndtime")) > 0) continue;
                    List<String[]> persons = new ArrayList<>();
                    if ("1".equals(text(r, "kqgcLx"))) {
                        persons.add(new String[]{text(r, "kqgcAddUserid"), text(r, "kqgcAddUsername")});
                    } else {
                        for (JsonElement m : r.getAsJsonArray("uList")) {
                            persons.add(new String[]{text(m.getAsJsonObject(), "id"), text(m.getAsJsonObject(), "name")});
                        }
                    }
                    for (String[] p : persons) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", p[0]);
                        o.addProperty("name", p[1]);
                        o.addProperty("gclx", text(r, "kqgcType"));
                        o.addProperty("gcCause", text(r, "kqgcDirection"));
                        o.addProperty("dayNum", text(r, "kqgcLength"));
                        peoples.add(o);
                    }
                }
                if (peoples.size() == 0) continue;
                JsonObject d = new JsonObject();
                d.addProperty("day", date.substring(5));
                d.add("listPeoples", peoples);
                d.addProperty("count", peoples.size());
                days.add(d);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("wheregodatas", days);
            return answer;
        });
    }

    interface Filter<T> {
        boolean accepts(T item);
    }

    /** Takes the request's form fields into r; returns a refusal or null. */
    private static String fill(OfficeServer s, JsonObject r, JsonObject body) throws ParseException {
        String kind = text(body, "kqgcLx");
        if (!"1".equals(kind) && !"2".equals(kind)) return "申请类型无效";
        if (text(body, "kqgcType").isEmpty()) return "请选择类型";
        if (text(body, "kqgcShUserid").isEmpty()) return "请选择审核人";
        String start = text(body, "kqgcStarttime"), end = text(body, "kqgcEndtime");
        if (start.isEmpty() || end.isEmpty()) return "请选择开始和结束日期";
        String startsd = body.has("kqgcStartsd") ? text(body, "kqgcStartsd") : AM;
        String endsd = body.has("kqgcEndsd") ? text(body, "kqgcEndsd") : AM;
        // half days: the first day counts from noon when it starts in the afternoon, the last
        // day ends at noon when it ends in the morning
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long days = (dayFormat.parse(end).getTime() - dayFormat.parse(start).getTime()) / 86400000L + 1;
        BigDecimal length = BigDecimal.valueOf(days);
        if (PM.equals(startsd)) length = length.subtract(new BigDecimal("0.5"));
        if (AM.equals(endsd)) length = length.subtract(new BigDecimal("0.5"));
        if (length.signum() <= 0) return "结束时间不能早于开始时间";
        JsonArray members = new JsonArray();
        if ("2".equals(kind)) {
            for (String userid : text(body, "kqgcUserid").split(",")) {
                JsonObject u = user(s, userid);
                if (u == null) continue;
                JsonObject m = new JsonObject();
                m.addProperty("id", userid);
                m.addProperty("name", text(u, "screenname"));
                members.add(m);
            }
            if (members.size() == 0) return "请选择公出人员";
        }
        JsonObject approver = user(s, text(body, "kqgcShUserid"));
        if (approver == null) return "审核人不存在";
        r.addProperty("kqgcLx", kind);
        r.addProperty("kqgcType", text(body, "kqgcType"));
        r.addProperty("kqgcGcType", text(body, "kqgcGcType"));
        r.addProperty("kqgcStarttime", start);
        r.addProperty("kqgcEndtime", end);
        r.addProperty("kqgcStartsd", startsd);
        r.addProperty("kqgcEndsd", endsd);
        r.addProperty("kqgcLength", length.stripTrailingZeros().toPlainString());
        r.addProperty("kqgcDirection", text(body, "kqgcDirection"));
        r.addProperty("kqgcShUserid", text(approver, "userid"));
        r.addProperty("kqgcShUsername", text(approver, "screenname"));
        r.addProperty("kqgcUserid", text(body, "kqgcUserid"));
        r.addProperty("txfs", text(body, "txfs"));
        r.add("uList", members);
        return null;
    }

    private static String ownRefusal(JsonObject r, JsonObject user) {
        if (r == null) return "申请不存在";
        if (!is(r, "kqgcAddUserid", id(user))) return "只能修改自己的申请";
        if (is(r, "kqgcStatus", "1")) return "申请已审核通过，不能修改";
        return null;
    }

    private static boolean pending(JsonObject r) {
        return is(r, "kqgcStatus", "0") || is(r, "kqgcStatus", "3");
    }

    private static List<JsonObject> select(OfficeServer s, Filter<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : s.data().getAsJsonArray("kqgc")) {
            if (filter.accepts(e.getAsJsonObject())) result.add(e.getAsJsonObject());
        }
        result.sort((a, b) -> text(b, "kqgcSqsj").compareTo(text(a, "kqgcSqsj")));
        return result;
    }

    /** The record as the app reads it: dates as epoch ms. */
    private static JsonObject view(JsonObject r) throws ParseException {
        JsonObject v = r.deepCopy();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        v.addProperty("kqgcStarttime", dayFormat.parse(text(r, "kqgcStarttime")).getTime());
        v.addProperty("kqgcEndtime", dayFormat.parse(text(r, "kqgcEndtime")).getTime());
        return v;
    }

    private static JsonObject people(OfficeServer s, Filter<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!filter.accepts(u)) continue;
            JsonObject pinyin = pinyin(s, text(u, "userid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", text(u, "userid"));
            o.addProperty("userName", text(u, "screenname"));
            o.addProperty("userAccount", text(u, "username"));
            o.addProperty("unitName", Objects.toString(unitName(s, u), ""));
            o.addProperty("userJianpin", text(pinyin, "userJianpin"));
            o.addProperty("userQuanpin", text(pinyin, "userQuanpin"));
            list.add(o);
        }
        return list("userList", list);
    }

    private static JsonObject pinyin(OfficeServer s, String userid) {
        JsonObject all = s.data().getAsJsonObject("kqgcUsers");
        return all.has(userid) ? all.getAsJsonObject(userid) : new JsonObject();
    }

    private static boolean approver(OfficeServer s, JsonObject u) {
        JsonObject p = pinyin(s, text(u, "userid"));
        return p.has("approver") && p.get("approver").getAsBoolean();
    }

    private static boolean sameUnit(OfficeServer s, JsonObject r, JsonObject user) {
        JsonObject owner = user(s, text(r, "kqgcAddUserid"));
        return owner != null && text(owner, "unitId").equals(text(user, "unitId"));
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject answer = OfficeServer.ok();
        answer.add(key, items.deepCopy());
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject answer = OfficeServer.ok();
        answer.addProperty("message", text);
        return answer;
    }
}
