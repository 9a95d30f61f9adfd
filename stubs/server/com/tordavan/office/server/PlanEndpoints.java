/*
 * Office server stand-in: the weekly plans (mobile/weekplan/*). Plans live in the store under
 * "weekplans"; each holds the WeekPlan fields the app reads plus who may see it: "owner" (userid),
 * "unitId", "level" (personal, department, unit, discipline), "reportTo", "sharedWith" and
 * "attentionBy" (userids). Replies ("replies") and leader notes ("ldpzList") are kept in the plan.
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PlanEndpoints {

    /** Store fields that say who sees a plan; they are not part of the answers. */
    private static final String[] PRIVATE = {"owner", "unitId", "level", "reportTo", "sharedWith", "attentionBy"};

    interface Filter {
        boolean accepts(JsonObject plan, JsonObject user);
    }

    static void register(final OfficeServer s) {
        list(s, "mylist", (p, u) -> is(p, "owner", id(u)));
        list(s, "bmlist", (p, u) -> sameUnit(p, u) && is(p, "level", "department"));
        list(s, "unitlist", (p, u) -> sameUnit(p, u) && is(p, "level", "unit"));
        list(s, "qtrlist", (p, u) -> sameUnit(p, u) && is(p, "level", "personal") && !is(p, "owner", id(u)));
        list(s, "renderlist", (p, u) -> has(p, "reportTo", id(u)));
        list(s, "sharelist", (p, u) -> has(p, "sharedWith", id(u)));
        list(s, "mysharelist", (p, u) -> is(p, "owner", id(u)) && p.has("sharedWith") && p.getAsJsonArray("sharedWith").size() > 0);
        list(s, "attentionlist", (p, u) -> has(p, "attentionBy", id(u)));
        list(s, "xklist", (p, u) -> sameUnit(p, u) && is(p, "level", "discipline"));

        // {id} -> weekWork: the plan with its replies, leader notes and files
        s.postAuth("mobile/weekplan/getbyid.json", (c, user) -> {
            JsonObject plan = plan(s, str(c.body, "id"));
            if (plan == null) return OfficeServer.refused("计划不存在");
            JsonObject answer = OfficeServer.ok();
            answer.add("weekWork", view(plan));
            return answer;
        });

        // {businessId} -> replayList
        s.postAuth("mobile/weekplan/getReplayList.json", (c, user) -> {
            JsonObject plan = plan(s, str(c.body, "businessId"));
            if (plan == null) return OfficeServer.refused("计划不存在");
            JsonObject answer = OfficeServer.ok();
            answer.add("replayList", plan.has("replies") ? plan.get("replies") : new JsonArray());
            return answer;
        });

        // {businessId} -> replayList of leader notes
        s.postAuth("mobile/weekplan/getReplayPsList.json", (c, user) -> {
            JsonObject plan = plan(s, str(c.body, "businessId"));
            if (plan == null) return OfficeServer.refused("计划不存在");
            JsonObject answer = OfficeServer.ok();
            answer.add("replayList", plan.has("ldpzList") ? plan.get("ldpzList") : new JsonArray());
            return answer;
        });

        // {id, content} -> adviceReply: the reply stored in the plan
        s.postAuth("mobile/weekplan/reply.json", (c, user) -> {
            JsonObject plan = plan(s, str(c.body, "id"));
            String content = str(c.body, "content");
            if (plan == null) return OfficeServer.refused("计划不存在");
            if (content == null || content.trim().isEmpty()) return OfficeServer.refused("评论内容不能为空");
            JsonArray replies = array(plan, "replies");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", str(plan, "id") + "-r" + (replies.size() + 1));
            reply.addProperty("content", content);
            reply.addProperty("truename", str(user, "screenname"));
            reply.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            reply.addProperty("untiname", unitName(s, user));
            reply.addProperty("fromType", "android");
            replies.add(reply);
            JsonObject answer = OfficeServer.ok();
            answer.add("adviceReply", reply);
            return answer;
        });
    }

    /** {page (0 and 1: first), pagesize, keyword} -> weekWork: the page of the user's plans of that list, newest first. */
    private static void list(final OfficeServer s, String name, final Filter filter) {
        s.postAuth("mobile/weekplan/" + name + ".json", (c, user) -> {
            String keyword = str(c.body, "keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data().getAsJsonArray("weekplans")) {
                JsonObject plan = e.getAsJsonObject();
                if (!filter.accepts(plan, user)) continue;
                if (keyword != null && !keyword.isEmpty() && !str(plan, "title").contains(keyword)) continue;
                found.add(plan);
            }
            found.sort((a, b) -> str(b, "addTime").compareTo(str(a, "addTime")));
            return pageOf(c, "weekWork", found, PlanEndpoints::view);
        });
    }

    /** The plan as the app reads it: without the visibility fields, its reply count computed. */
    private static JsonObject view(JsonObject plan) {
        JsonObject copy = plan.deepCopy();
        for (String key : PRIVATE) copy.remove(key);
        copy.addProperty("replayCount", plan.has("replies") ? plan.getAsJsonArray("replies").size() : 0);
        return copy;
    }

    private static JsonObject plan(OfficeServer s, String id) {
        return find(s, "weekplans", "id", id);
    }

    private static boolean sameUnit(JsonObject plan, JsonObject user) {
        return is(plan, "unitId", str(user, "unitId"));
    }
}
