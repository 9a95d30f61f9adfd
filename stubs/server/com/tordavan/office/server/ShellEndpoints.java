/*
 * Office server stand-in: the app shell's endpoints (user role, the Apps tab's modules, push
 * binding and unbinding, feedback, change and retrieve password, user info) and the update file.
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class ShellEndpoints {

    static void register(final OfficeServer s) {
        // L -> the user's role for the repair module ("userRoles": userid -> role)
        s.postAuth("mobile/repair/getRoleType.json", (c, user) -> {
            JsonObject roles = s.data().getAsJsonObject("userRoles");
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("roleStatus", roles.has(str(user, "userid")) ? roles.get(str(user, "userid")).getAsInt() : 0);
            return answer;
        });

        // L -> the enabled modules of the Apps tab, in id order
        s.postAuth("mobile/mobileBusiness/list.json", (c, user) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("modules")) {
                if (e.getAsJsonObject().get("moduleStatus").getAsInt() == 1) list.add(e);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("mbList", list);
            return answer;
        });

        // {appAccount, userId (push client id), devicetype, appkey, channelId, apikey, secretkey}
        s.post("common/baidu/binding.json", c -> {
            if (find(s, "users", "username", str(c.body, "appAccount")) == null) {
                return OfficeServer.refused("账号不存在");
            }
            removeBinding(s, str(c.body, "userId"));
            s.data().getAsJsonArray("pushBindings").add(c.body.deepCopy());
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "推送绑定成功");
            return answer;
        });

        s.post("common/baidu/deletebinding.json", c -> {
            boolean removed = removeBinding(s, str(c.body, "userId"));
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", removed ? "已解除推送绑定" : "没有推送绑定");
            return answer;
        });

        // L + {content}
        s.postAuth("mobile/suggestion/feedback.json", (c, user) -> {
            String content = str(c.body, "content");
            if (content == null || content.trim().isEmpty()) return OfficeServer.refused("反馈内容不能为空");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userid", str(user, "userid"));
            feedback.addProperty("content", content);
            s.data().getAsJsonArray("feedbacks").add(feedback);
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "反馈已收到");
            return answer;
        });

        // L + {currentpassword, newpassword} (MD5 lower hex)
        s.postAuth("mobile/user/updatepassword.json", (c, user) -> {
            if (!str(user, "password").equalsIgnoreCase(str(c.body, "currentpassword"))) {
                return OfficeServer.refused("当前密码不正确");
            }
            user.addProperty("password", str(c.body, "newpassword"));
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "密码修改成功");
            return answer;
        });

        // {mobile, applyname}: a reset is recorded for the user of that mobile number
        s.post("mobile/user/findpassword.json", c -> {
            JsonObject user = find(s, "users", "mobile", str(c.body, "mobile"));
            if (user == null) return OfficeServer.refused("该手机号码没有绑定账号");
            JsonObject reset = new JsonObject();
            reset.addProperty("userid", str(user, "userid"));
            reset.addProperty("mobile", str(user, "mobile"));
            s.data().getAsJsonArray("passwordResets").add(reset);
            JsonObject answer = OfficeServer.ok();
            answer.addProperty("message", "重置密码短信已发送到" + str(user, "mobile"));
            return answer;
        });

        // {userid (the user asked for), clienttype, code} -> member
        s.postAuth("mobile/user/getuserinfo.json", (c, me) -> {
            JsonObject user = user(s, str(c.body, "userid"));
            if (user == null) return OfficeServer.refused("用户不存在");
            JsonObject member = new JsonObject();
            member.addProperty("id", str(user, "userid"));
            member.addProperty("userid", str(user, "userid"));
            member.addProperty("name", str(user, "screenname"));
            member.addProperty("email", str(user, "email"));
            member.addProperty("mobile", str(user, "mobile"));
            member.addProperty("qq", str(user, "qq"));
            member.addProperty("headimg", str(user, "photo"));
            member.addProperty("groupid", str(user, "groupid"));
            JsonObject answer = OfficeServer.ok();
            answer.add("member", member);
            return answer;
        });

        // the update check's download: a file per stored app version
        for (java.util.Map.Entry<String, JsonElement> e : s.data().getAsJsonObject("appfiles").entrySet()) {
            JsonObject app = e.getValue().getAsJsonObject();
            s.page(str(app, "file"), e.getKey() + " " + str(app, "versionName"));
        }
    }

    private static boolean removeBinding(OfficeServer s, String clientId) {
        boolean removed = false;
        for (Iterator<JsonElement> it = s.data().getAsJsonArray("pushBindings").iterator(); it.hasNext(); ) {
            String bound = str(it.next().getAsJsonObject(), "userId");
            if (clientId != null && clientId.equals(bound)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
