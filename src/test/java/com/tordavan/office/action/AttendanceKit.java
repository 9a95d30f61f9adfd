/*
 * Builds attendance-request records straight into the in-memory server store and drives the
 * Robolectric lists and activities that the attendance tests use. request gives each call a fresh
 * id from a static counter and appends under the server's lock. stored and count read that same
 * kqgc array back. laidOut has to run before rows are looked up or dragged, because the list binds
 * rows only once it has been measured and laid out. forResult expects the caller to have just
 * triggered a start-for-result, and it returns only after that activity's result is delivered and
 * the activity is destroyed.
 */
package com.tordavan.office.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavan.office.TestSupport;
import com.tordavan.office.server.OfficeServer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Helpers of the attendance tests: requests in the server's store, list rows, activities for result. */
final class AttendanceKit {

    /**
     * Source of the t-prefixed ids and of the sort time; no method here resets it, so ids keep
     * climbing across calls.
     */
    private static int next = 1;

    /** Puts a request of zhangsan (u1001) with approver lisi (u1002) into the store; returns its id. */
    static synchronized String request(String kind, String status, String start, String end, String startsd, String endsd) {
        JsonObject r = new JsonObject();
        // Post-increment: the first call gets "t1" and leaves next at 2, which the sort time below
        // then uses.
        String id = "t" + (next++);
        r.addProperty("kqgcId", id);
        r.addProperty("kqgcLx", kind);
        // Kind "1" gets the leave type with no transport; every other kind gets the trip type with
        // a transport filled in.
        r.addProperty("kqgcType", "1".equals(kind) ? "事假" : "出差");
        r.addProperty("kqgcGcType", "1".equals(kind) ? "" : "火车");
        r.addProperty("kqgcStarttime", start);
        r.addProperty("kqgcEndtime", end);
        r.addProperty("kqgcStartsd", startsd);
        r.addProperty("kqgcEndsd", endsd);
        r.addProperty("kqgcLength", "1");
        r.addProperty("kqgcDirection", "测试" + id);
        r.addProperty("kqgcShUserid", "u1002");
        r.addProperty("kqgcShUsername", "李四");
        // older than every other request: last in the lists
        r.addProperty("kqgcSqsj", "2000-01-01 " + String.format(Locale.ROOT, "%02d:%02d", next / 60, next % 60));
        r.addProperty("kqgcShsj", "");
        r.addProperty("kqgcStatus", status);
        r.addProperty("kqgcAddUserid", "u1001");
        r.addProperty("kqgcAddUsername", "张三");
        // Leave names only the owner; other kinds list both ids comma-joined, matching the uList
        // members added below.
        r.addProperty("kqgcUserid", "1".equals(kind) ? "u1001" : "u1001,u1002");
        r.addProperty("txfs", "");
        JsonArray members = new JsonArray();
        // Leave still gets an empty uList rather than none, so code reading the array finds one on
        // every record.
        if (!"1".equals(kind)) {
            members.add(member("u1001", "张三"));
            members.add(member("u1002", "李四"));
        }
        r.add("uList", members);
        OfficeServer server = TestSupport.server();
        // Appends under the server's monitor, so they don't interleave with other code that locks
        // the same server while it edits the array.
        synchronized (server) {
            server.data().getAsJsonArray("kqgc").add(r);
        }
        return id;
    }

    private static JsonObject member(String id, String name) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        return m;
    }

    /**
     * Uses the same pattern and default locale that the tests use to parse picker dates.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis());
    }

    static JsonObject stored(String id) {
        return TestSupport.record("kqgc", "kqgcId", id);
    }

    static int count(String key, String value) {
        int n = 0;
        for (com.google.gson.JsonElement e : TestSupport.records("kqgc")) {
            // Counts exact matches only; every kqgc record must carry key, or get returns null and
            // getAsString throws.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) n++;
        }
        return n;
    }

    /** Lays the list out tall enough for a page of rows. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 1080 by 20000 pixels leave enough height to bind a full page of rows at
        // once, which the holder and child lookups depend on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // position must be among the bound rows; otherwise the holder lookup returns null and
        // itemView throws.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the list upwards at its end, from its last row (which takes the down), as the user does to load more. */
    static void dragPastEnd(RecyclerView list) {
        // The gesture starts at the vertical middle of the last child, the row that takes the
        // down.
        View last = laidOut(list).getChildAt(list.getChildCount() - 1);
        float y = last.getY() + last.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events go out at times 0, 10, 20 and 30 with y lowered by min(i, 2)*100, that is 0,
            // 100, 200 and 200, so the finger moves up 200 px and lifts where it last moved.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 500, y - Math.min(i, 2) * 100, 0));
        }
    }

    /**
     * Opens the activity that {@code from} started for a result, lets {@code use} work it, and hands
     * its result back to {@code from}.
     */
    static <T extends Activity> void forResult(Activity from, Class<T> type, Consumer<T> use) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails fast if nothing was started for a result or another activity was, instead of
        // building the wrong screen.
        if (started == null || !type.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started for a result");
        }
        // Builds the activity from the very intent that was started, so it sees the same extras
        // the caller put in.
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent).setup();
        TestSupport.waitFor(() -> true, 0);
        use.accept(controller.get());
        ShadowActivity shadow = shadowOf(controller.get());
        // Passes the original intent back, so the caller's onActivityResult matches it to its own
        // request, together with whatever code and data use left set.
        shadowOf(from).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        TestSupport.waitFor(() -> true, 0);
        // Destroyed only after the result has reached from, so the caller never waits on a live
        // child.
        controller.destroy();
    }

    /**
     * Puts the record id under the id key that these tests use to open show screens.
     */
    static Intent withId(Class<?> type, String id) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
                .putExtra("com.tordavan.office.KEY_ID", id);
    }
}
