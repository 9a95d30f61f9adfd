/*
 * Office server stand-in: the contacts tab's address book (linkman/list) and the web modules'
 * pages (the module addresses and the three repair pages, plain HTML from "webPages").
 */
package com.tordavan.office.server;

import static com.tordavan.office.server.OfficeServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ContactEndpoints {

    static void register(final OfficeServer s) {
        // L -> "books": the groups of the user's unit ("linkman"), each with its members from "users"
        s.postAuth("mobile/linkman/list.json", (c, user) -> {
            JsonArray books = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("linkman")) {
                JsonObject group = e.getAsJsonObject();
                if (!str(group, "unitId").equals(str(user, "unitId"))) continue;
                JsonArray members = new JsonArray();
                for (JsonElement id : group.getAsJsonArray("members")) {
                    JsonObject person = user(s, id.getAsString());
                    if (person == null) continue;
                    JsonObject member = new JsonObject();
                    member.addProperty("id", str(person, "userid"));
                    member.addProperty("name", str(person, "screenname"));
                    member.addProperty("headimg", str(person, "photo"));
                    member.addProperty("groupid", str(group, "id"));
                    member.addProperty("mobile", str(person, "mobile"));
                    member.addProperty("email", str(person, "email"));
                    member.addProperty("qq", str(person, "qq"));
                    members.add(member);
                }
                JsonObject book = new JsonObject();
                book.addProperty("id", str(group, "id"));
                book.addProperty("name", str(group, "name"));
                book.addProperty("membercount", members.size());
                book.add("members", members);
                books.add(book);
            }
            JsonObject answer = OfficeServer.ok();
            answer.add("books", books);
            return answer;
        });

        // GET web pages: path -> HTML
        for (Map.Entry<String, JsonElement> e : s.data().getAsJsonObject("webPages").entrySet()) {
            s.page(e.getKey(), e.getValue().getAsString());
        }
    }
}
