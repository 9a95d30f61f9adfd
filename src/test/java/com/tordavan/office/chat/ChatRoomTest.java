/*
 * Drives the chat room end to end under Robolectric, with the logged-in user 张三 on one side and a
 * second AVIMClient acting as the peer 李四. The Microphone and Places shadows stand in for the
 * device's recorder and geocoder, and the @Config annotation registers both for every test. Before
 * each test, setUp logs in and waits for the chat client. The peer helpers open his client only
 * around each action and close it again, so anything sent to him is queued until his client opens.
 * tearDown opens his client once more so that delivery happens within the same test. It also
 * resets the static busy flag.
 */
package com.tordavan.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.actions.ChatClient;
import com.dorrevex.library.chat.actions.ChatLocationActivity;
import com.dorrevex.library.chat.actions.ChatLocationShowActivity;
import com.dorrevex.library.chat.actions.ChatRoomActivity;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.utils.ChatMessageUtils;
import com.dorrevex.library.chat.views.ImageBrowseFragment;
import com.google.gson.Gson;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.AppDoorActivity;
import com.tordavan.office.action.ContactUserShowActivity;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.util.ParseText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat (issue 9, jobs 1, 6, 7) against the chat stand-in; a second AVIMClient plays the peer 李四,
 * who writes to 张三 (the logged-in user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChatRoomTest.Microphone.class, ChatRoomTest.Places.class})
public class ChatRoomTest {

    /**
     * The device's microphone: what MediaRecorder records is AMR-NB, one 20 ms frame per 20 ms held.
     * As on a device, start fails while another app holds it (busy), stop fails unless started, and
     * stop before the first frame fails with a RuntimeException.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static so a test can set it without a handle on the shadow instance. start throws while
         * it is true, and tearDown clears it so one test cannot leave the microphone busy for the
         * next.
         */
        static boolean busy;
        /**
         * Wall-clock milliseconds at which start last succeeded on this recorder. Zero means start
         * never succeeded, which stop treats as an invalid state.
         */
        private long started;

        @Implementation
        @Override
        protected void start() {
            // Checked before super.start, so a busy microphone neither changes the shadow's own
            // state nor records a start time.
            if (busy) throw new IllegalStateException("start failed: microphone busy");
            super.start();
            started = Instant.now().toEpochMilli();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The parent's stop runs first and only then is the start time checked.
            if (started == 0) throw new IllegalStateException("stop called in an invalid state");
            // For example, a start at 1000 and a stop at 3040 give a hold of 2040 ms.
            long held = Instant.now().toEpochMilli() - started;
            // Anything held under 20 ms has no frame, so the clip is never written.
            if (held < 20) throw new RuntimeException("stop failed: no audio yet");
            // Writes to the path the code under test set as output, one frame for each started 20
            // ms of hold.
            writeAmr(new File(getOutputPath()), held);
        }
    }

    /** The device's geocoder: two places at every point asked for. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Ignores max and returns two addresses for any point. 市政府 sits at the point itself with
         * address line 人民路1号, and 图书馆 sits 0.001 degrees further north with 人民路2号.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> places = new ArrayList<>();
            for (String name : new String[]{"市政府", "图书馆"}) {
                Address place = new Address(Locale.CHINA);
                place.setFeatureName(name);
                // places.size() is the index before this address is added. The numbers therefore
                // run 1 then 2, and the latitude offsets run 0 then 0.001.
                place.setAddressLine(0, "人民路" + (places.size() + 1) + "号");
                place.setLatitude(latitude + places.size() * 0.001);
                place.setLongitude(longitude);
                places.add(place);
            }
            return places;
        }
    }

    // Callback for open and close whose outcome is dropped; callers wait on their own conditions
    // instead.
    private static final AVIMClientCallback IGNORED = new AVIMClientCallback() {
        @Override
        public void done(AVIMClient client, AVIMException e) {
        }
    };
    // Attribute key under which a message carries its sender and recipient as a JSON ChatContact.
    private static final String CHAT_USER = "com.tordavan.library.chat.key.CHAT_USER";
    // Also checked later as the avatar the room loads for a received message.
    private static final String PEER_AVATAR = "file:///avatars/u1002.png";
    private final Application app = RuntimeEnvironment.getApplication();
    // Chat client id of the logged-in user: ParseText.encodeByMD5 of user id u1001 followed by the
    // name. The login test checks that the app computes this same id.
    private final String me = ParseText.encodeByMD5("u1001" + "张三");
    private final String peerId = ParseText.encodeByMD5("u1002" + "李四");
    // Created in setUp but opened only around each peer action.
    private AVIMClient peer;

    // Writes the 6-byte ASCII header, then one 32-byte frame per started 20 ms: a header byte
    // followed by 31 zero bytes. So 3000 ms gives 150 frames and 4806 bytes, and 25 ms gives 2
    // frames.
    static void writeAmr(File file, long millis) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (long t = 0; t < millis; t += 20) {
                out.write(0x3C);
                out.write(new byte[31]);
            }
        } catch (IOException e) {
            // An I/O failure becomes an assertion error, so the test fails at this point instead
            // of going on with a partial clip.
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        TestSupport.login("zhangsan");
        // Opens the chat client under the computed id. The wait below allows up to 5 seconds for
        // ChatClient to hold it, so each test starts connected.
        ChatMessageUtils.openChatClient(me);
        // getInstance only creates the peer's client object; it stays closed until
        // peerOnline(true).
        peer = AVIMClient.getInstance(peerId);
        TestSupport.waitFor(() -> ChatClient.getAVIMClient() != null, 5000);
    }

    /** What 张三 sent 李四 while he was off line reaches him now, not in a later test. */
    @After
    public void tearDown() {
        Microphone.busy = false;
        // Opening the peer's client delivers what was queued for him; the always-true wait comes
        // between that and closing it again.
        peerOnline(true);
        TestSupport.waitFor(() -> true, 0);
        peerOnline(false);
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The room as the contact card opens it (chat button on 李四's card). */
    private ChatRoomActivity roomFromContactCard() {
        // The card shown is that of user u1002, the peer.
        Intent card = new Intent(app, ContactUserShowActivity.class).putExtra("com.tordavan.office.KEY_ID", "u1002");
        Activity cardActivity = Robolectric.buildActivity(ContactUserShowActivity.class, card).setup().get();
        View chat = cardActivity.findViewById(com.tordavan.office.R.id.contact_personal_chat);
        // The click is repeated, for up to 10 seconds, until the card has recorded a started
        // activity. peek leaves that intent in place, so getNextStartedActivity below can take it.
        TestSupport.waitFor(() -> {
            if (shadowOf(cardActivity).peekNextStartedActivity() != null) return true;
            chat.performClick();
            return false;
        }, 10000);
        return open(shadowOf(cardActivity).getNextStartedActivity());
    }

    /** The room as the message centre opens it (the stored row of that conversation). */
    private ChatRoomActivity roomFromMessageCentre(String conversationId) {
        // Builds the intent AppUtils gives for the stored message-centre row of this conversation.
        // That row must already exist, so a peer message has to have arrived first.
        return open(AppUtils.createTargetIntent(app, new MessageDao(app).queryByMessageId(conversationId)));
    }

    private ChatRoomActivity open(Intent intent) {
        // setup takes the room through create, start and resume before it is returned.
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true, 0);
        return room;
    }

    /** 李四's client goes on or off line (off line, what 张三 sends him is kept until his client opens). */
    private void peerOnline(boolean online) {
        // Off line, the peer's client is closed, and what is sent to him waits until it opens
        // again.
        if (online) peer.open(IGNORED); else peer.close(IGNORED);
    }

    /** A new conversation that 李四 starts with 张三. */
    private String peerStartsConversation() {
        // One-element array so the callback can hand the id back to this method.
        final String[] id = new String[1];
        peerOnline(true);
        // The members are the peer and the logged-in user, with an empty attribute map.
        peer.createConversation(Arrays.asList(peerId, me), new HashMap<String, Object>(),
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        id[0] = conversation.getConversationId();
                    }
                });
        // Waits up to 5 seconds for the callback. The peer then goes off line again, so later
        // messages to him are queued.
        TestSupport.waitFor(() -> id[0] != null, 5000);
        peerOnline(false);
        return id[0];
    }

    /** 李四 sends a message, with his contact (incoming 张三, outgoing himself) as his app does. */
    private void peerSends(String conversationId, AVIMTypedMessage message) {
        // incoming names the recipient and outgoing the sender, matching how the room reads the
        // contact.
        ChatContact contact = new ChatContact();
        contact.incomingUserId = "u1001";
        contact.incomingName = "张三";
        contact.incomingAvatar = "file:///avatars/u1001.png";
        contact.outgoingUserId = "u1002";
        contact.outgoingName = "李四";
        contact.outgoingAvatar = PEER_AVATAR;
        Map<String, Object> attrs = new HashMap<>();
        // The contact travels as JSON under CHAT_USER, which the room uses for names and avatars.
        attrs.put(CHAT_USER, new Gson().toJson(contact));
        message.setAttrs(attrs);
        final boolean[] sent = new boolean[1];
        peerOnline(true);
        peer.getConversation(conversationId).sendMessage(message, 1,
                new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        // Only a send without error ends the wait; a failed send lets the wait run
                        // its full 5 seconds.
                        sent[0] = e == null;
                    }
                });
        TestSupport.waitFor(() -> sent[0], 5000);
        peerOnline(false);
    }

    private void peerSays(String conversationId, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        // The text is base64 encoded as the room encodes its own, so the room's decode gives back
        // the plain words.
        message.setText(ChatMessageUtils.contentBase64Encode(text));
        peerSends(conversationId, message);
    }

    /** The newest message of the conversation, as the peer reads it from the service. */
    private AVIMTypedMessage lastStored(String conversationId) {
        final AVIMMessage[] last = new AVIMMessage[1];
        // With the query cache off, the query reaches the service and sees a message sent just
        // before, not an older cached one.
        AVIMClient.setMessageQueryCacheEnable(false);
        peer.getConversation(conversationId).getLastMessage(
                new AVIMSingleMessageQueryCallback() {
                    @Override
                    public void done(AVIMMessage message, AVIMException e) {
                        last[0] = message;
                    }
                });
        TestSupport.waitFor(() -> last[0] != null, 5000);
        // The cast assumes every message in these conversations is typed.
        return (AVIMTypedMessage) last[0];
    }

    private static String conversationOf(Activity room) {
        // Reads the conversation id the room was opened with from its intent extra.
        return room.getIntent().getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID");
    }

    private static RecyclerView list(Activity room) {
        return (RecyclerView) room.findViewById(R.id.chat_tally_book);
    }

    /** The view of the newest message row. */
    private static View lastRow(Activity room) {
        RecyclerView list = list(room);
        // findViewByPosition returns only rows that are laid out, so the list is scrolled to its
        // last position and allowed to settle first. On an empty list the position is -1 and the
        // result is null.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> true, 0);
        return list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, the root before its children and the children in order. It returns
        // the first match, or null when no view in the tree has the type.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a function of the "+" panel (0 photo, 2 location, 3 call). */
    private static void function(Activity room, int index) {
        room.findViewById(R.id.chat_input_plus).performClick();
        TestSupport.waitFor(() -> true, 0);
        // Takes the first GridView in the panel. The item click passes index as both position and
        // id.
        GridView grid = find(room.findViewById(R.id.chat_multifunction_container), GridView.class);
        grid.performItemClick(grid.getChildAt(index), index, index);
        TestSupport.waitFor(() -> true, 0);
    }

    private static String latestToast() {
        // Assumes a toast has been shown and that its view is a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void touch(View view, int action) {
        // Down time and event time are 0, the point is (10, 10) in the view, and no meta keys are
        // set.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private void grant(String... permissions) {
        // Grants through the shadow application, so permission checks in the code under test
        // succeed.
        shadowOf(app).grantPermissions(permissions);
    }

    // ---- jobs --------------------------------------------------------------------------

    @Test
    public void chatLoginOpensTheClientUnderTheComputedIdAndHandsOnMessages() {
        // Closes and clears the client opened in setUp, so only the login below can set ChatClient
        // again.
        AVIMClient.getInstance(me).close(IGNORED);
        ChatClient.setAVIMClient(null);
        // the signing service fails (it knows no such app): the chat login reports it, no crash
        AVOSCloud.initialize(app, null, null);
        ChatMessageUtils.openChatClient(me);
        TestSupport.waitFor(() -> true, 0);
        assertNull(ChatClient.getAVIMClient());
        AVOSCloud.initialize(app, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");

        // Only the start screen is launched; the wait shows that it opens the chat client by
        // itself.
        Robolectric.buildActivity(AppDoorActivity.class).setup();
        TestSupport.waitFor(() -> ChatClient.getAVIMClient() != null, 5000);
        assertEquals(me, ChatClient.getAVIMClient().getClientId());

        String conversationId = peerStartsConversation();
        peerSays(conversationId, "在吗");
        boolean handedOn = false;
        // Scans every broadcast the application has sent so far for the new-message action.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            handedOn |= "com.tordavan.library.chat.CHAT_ACTION_RECEIVER_NEW_MESSAGE".equals(broadcast.getAction());
        }
        assertTrue(handedOn);
    }

    @Test
    public void sendsTextWithASmileyAndRefusesEmptyText() {
        ChatRoomActivity room = roomFromContactCard();
        int before = list(room).getAdapter().getItemCount();
        // Sending with empty input gives the error toast and adds no row.
        room.findViewById(R.id.chat_input_send).performClick();
        assertEquals(room.getString(R.string.chat_message_empty_error), latestToast());
        assertEquals(before, list(room).getAdapter().getItemCount());

        room.findViewById(R.id.chat_input_emotion).performClick();
        TestSupport.waitFor(() -> true, 0);
        // The first smiley in the emotion grid goes into the input as the token [smiley_0], ahead
        // of the appended text.
        GridView smileys = find(room.findViewById(R.id.chat_emotion_container), GridView.class);
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        EditText input = (EditText) room.findViewById(R.id.chat_input_text);
        input.getText().append("你好");
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_input_send).getVisibility());
        room.findViewById(R.id.chat_input_send).performClick();
        TestSupport.waitFor(() -> true, 0);

        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        AVIMTypedMessage stored = lastStored(conversationOf(room));
        assertEquals(me, stored.getFrom());
        // Stored as base64 of the raw text, with the smiley token included.
        assertEquals("[smiley_0]你好", ChatMessageUtils.contentBase64Decode(stored.getText()));
        TextView bubble = (TextView) lastRow(room).findViewById(R.id.chat_text_item_message);
        Spanned shown = (Spanned) bubble.getText();
        assertEquals("[smiley_0]你好", shown.toString());
        // Exactly one ImageSpan, so the token is drawn as an image while the text underneath keeps
        // it.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // 李四 was logged out: the message reaches her message centre when she logs in
        TestSupport.login("lisi");
        // Opening the client under the peer's id delivers what was kept while it was closed. The
        // wait allows 5 seconds for a row to reach the message centre of user u1002.
        ChatMessageUtils.openChatClient(peerId);
        TestSupport.waitFor(() -> !new MessageDao(app).queryByUserMessages("u1002").isEmpty(), 5000);
        // The row's title is the sender's name.
        assertEquals("张三", new MessageDao(app).queryByUserMessages("u1002").get(0).title);
    }

    @Test
    public void holdsToRecordAndSendVoiceAndRefusesAShortOne() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        ChatRoomActivity room = roomFromContactCard();
        View voice = room.findViewById(R.id.chat_input_voice);
        // A down event and then a click on the voice key switch the input to the hold-to-record
        // button.
        touch(voice, MotionEvent.ACTION_DOWN);
        voice.performClick();
        TestSupport.waitFor(() -> true, 0);
        View record = room.findViewById(R.id.chat_input_voice_state);
        assertTrue(record.isShown());

        int before = list(room).getAdapter().getItemCount();
        touch(record, MotionEvent.ACTION_DOWN);
        // Released at once, so no clip is kept: the too-short toast shows and the list does not
        // grow.
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(room.getString(R.string.chat_audio_record_timeshort), latestToast());
        assertEquals(before, list(room).getAdapter().getItemCount());

        touch(record, MotionEvent.ACTION_DOWN);
        // Held two seconds, so about 100 frames are written and the duration is at least one
        // second.
        Thread.sleep(2000);
        touch(record, MotionEvent.ACTION_UP);
        TestSupport.waitFor(() -> true, 0);
        AVIMAudioMessage sent = (AVIMAudioMessage) lastStored(conversationOf(room));
        assertEquals(me, sent.getFrom());
        assertTrue(sent.getDuration() >= 1.0);
        // The label is the whole seconds of the duration followed by ″, so a duration of 2.04
        // shows 2″.
        assertEquals((int) sent.getDuration() + "″",
                ((TextView) lastRow(room).findViewById(R.id.chat_voice_item_length)).getText().toString());

        // a gesture taken over by the parent drops the recording and readies the button again
        touch(record, MotionEvent.ACTION_DOWN);
        // A cancel, as when a parent takes over the gesture, sets the button text back to the
        // prepare prompt.
        touch(record, MotionEvent.ACTION_CANCEL);
        assertEquals(room.getString(R.string.chat_audio_record_prepare),
                ((TextView) room.findViewById(R.id.chat_input_voice_text)).getText().toString());
        // another app holds the microphone: nothing is recorded or sent
        int sentCount = list(room).getAdapter().getItemCount();
        // start now throws, and the count taken just before must not change.
        Microphone.busy = true;
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(sentCount, list(room).getAdapter().getItemCount());
        Microphone.busy = false;

        // off line, a clip fails to send: 张三 is told, and can still play it
        AVIMClient.getInstance(me).close(IGNORED);
        // The client was closed just before, so this 1.5-second clip fails to send.
        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500);
        touch(record, MotionEvent.ACTION_UP);
        TestSupport.waitFor(() -> true, 0);
        assertEquals(room.getString(R.string.chat_message_send_error), latestToast());
        // Every player reports a 1500 ms duration and no preparation delay, and the listener below
        // collects each new player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        lastRow(room).findViewById(R.id.chat_voice_item_voice_playing).performClick();
        // Tapping the failed clip creates exactly one player, so an unsent clip still plays from
        // its local file.
        assertEquals(1, players.size());
    }

    @Test
    public void sendsALocationChosenNearbyAndOpensItOnAMap() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        // A GPS reading at 34.75, 113.62 with 20 m accuracy, stamped now and set below as the last
        // known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.75);
        here.setLongitude(113.62);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ChatRoomActivity room = roomFromContactCard();

        // Function 2 starts the place picker for a result.
        function(room, 2);
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        ChatLocationActivity picker = Robolectric.buildActivity(ChatLocationActivity.class, pick).setup().get();
        RecyclerView places = (RecyclerView) picker.findViewById(R.id.chat_map_pois);
        // Waits for the two addresses that the Places shadow returns at this point.
        TestSupport.waitFor(() -> places.getAdapter().getItemCount() == 2, 5000);
        // Sending from the menu finishes the picker, and its result is then handed to the room as
        // a returned result.
        shadowOf(picker).clickMenuItem(R.id.actionbar_item_send_location);
        assertTrue(picker.isFinishing());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.waitFor(() -> true, 0);

        AVIMLocationMessage sent =
                (AVIMLocationMessage) lastStored(conversationOf(room));
        // The text is the first place's name and address line joined by +. Its latitude is the
        // unshifted 34.75 of that first place.
        assertEquals("市政府+人民路1号", sent.getText());
        assertEquals(34.75, sent.getLocation().getLatitude(), 1e-9);

        // Tapping the location row starts the map screen, and its intent is replayed below.
        lastRow(room).findViewById(R.id.chat_location_item_image).performClick();
        Intent show = shadowOf(room).getNextStartedActivity();
        ChatLocationShowActivity map = Robolectric.buildActivity(ChatLocationShowActivity.class, show).setup().get();
        // The map shows the name and the address line on two lines.
        assertEquals("市政府\n人民路1号",
                ((TextView) map.findViewById(R.id.localtion_show_address)).getText().toString());
        assertEquals(113.62, show.getDoubleExtra("local.longitude", 0), 1e-9);
    }

    @Test
    public void callsThePeerAfterConfirming() {
        grant(Manifest.permission.CALL_PHONE);
        ChatRoomActivity room = roomFromContactCard();
        // Function 3 asks for confirmation first; only the positive button starts the call.
        function(room, 3);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        Intent call = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void sendsAPhotoFromTheGalleryAndOpensItFullScreen() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64 by 48 PNG in the cache directory, written at quality 100.
        File photo = new File(app.getCacheDir(), "gallery_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChatRoomActivity room = roomFromContactCard();
        function(room, 0);
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source choice opens the gallery; the view is null and both position and id
        // are 1.
        choice.getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> true, 0);
        Intent gallery = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery answers with a file URI to the PNG.
        shadowOf(room).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.waitFor(() -> true, 0);

        AVIMImageMessage sent = (AVIMImageMessage) lastStored(conversationOf(room));
        assertEquals(me, sent.getFrom());
        // The sent message keeps a local path to a file that exists.
        assertTrue(new File(sent.getLocalFilePath()).isFile());
        lastRow(room).findViewById(R.id.chat_image_item_image).performClick();
        TestSupport.waitFor(() -> true, 0);
        // Tapping the image row shows ImageBrowseFragment under its tag.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("image.single.dialog") instanceof ImageBrowseFragment);
    }

    @Test
    public void loadsOlderHistoryTwentyAtATimeAndShowsTheNewMessagesBanner() {
        String conversationId = peerStartsConversation();
        // Twenty-five messages, 消息1 to 消息25, sent one at a time with the peer going on and off
        // line each time.
        for (int i = 1; i <= 25; i++) {
            peerSays(conversationId, "消息" + i);
        }
        ChatRoomActivity room = roomFromMessageCentre(conversationId);
        RecyclerView list = list(room);
        // the newest message, then (the list sitting at its top) the twenty before it
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + 21, 5000);
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> true, 0);
        TextView history = (TextView) room.findViewById(R.id.chat_item_history_message);
        assertEquals(room.getString(R.string.chat_message_history_more), history.getText().toString());
        // Loads the four remaining messages, giving 1 + 25 rows, after which the history row
        // reports that nothing more is left.
        history.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + 25, 5000);
        assertEquals(room.getString(R.string.chat_message_history_empty), history.getText().toString());

        // With the list away from its newest row when the next message arrives, the banner appears
        // with a count of 1.
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> true, 0);
        peerSays(conversationId, "新消息");
        View banner = room.findViewById(R.id.chat_new_message_panel);
        assertEquals(View.VISIBLE, banner.getVisibility());
        TextView alert = (TextView) room.findViewById(R.id.chat_new_message_alert);
        assertEquals(room.getString(R.string.chat_format_new_message_alert, 1), alert.getText().toString());
        // Tapping the alert hides the banner.
        alert.performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void playsAVoiceMessageOnceAfterHistoryLoads() throws Exception {
        String conversationId = peerStartsConversation();
        peerSays(conversationId, "听一下");
        File clip = new File(app.getCacheDir(), "peer_clip.mp3");
        // A 3000 ms clip of 150 frames, sent below as an audio message from its local path.
        writeAmr(clip, 3000);
        peerSends(conversationId, new AVIMAudioMessage(AVFile.withAbsoluteLocalPath(clip.getName(), clip.getPath())));
        ChatRoomActivity room = roomFromMessageCentre(conversationId);
        RecyclerView list = list(room);
        // History is clicked at once, then 1 + 2 rows are awaited: the text, the clip and one more
        // row.
        room.findViewById(R.id.chat_item_history_message).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + 2, 5000);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a received message shows its sender's avatar (the Glide request on the avatar view)
        Object avatarRequest = lastRow(room).findViewById(R.id.chat_message_item_avatar).getTag();
        Field model = avatarRequest.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(PEER_AVATAR, model.get(avatarRequest));
        ImageButton play = (ImageButton) lastRow(room).findViewById(R.id.chat_voice_item_voice_playing);
        // 3000 ms shows as 3″.
        assertEquals("3″", ((TextView) lastRow(room).findViewById(R.id.chat_voice_item_length)).getText().toString());
        play.performClick();
        assertEquals(1, players.size());
        // While playing, the button's animation runs.
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
        // played again: the first player is let go
        play.performClick();
        // A second tap leaves the first player in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void receivedMessagesReachTheOpenRoomAndKeepOneStoredRowPerConversation() {
        String conversationId = peerStartsConversation();
        peerSays(conversationId, "你好");
        ChatRoomActivity room = roomFromMessageCentre(conversationId);
        // Sent while the room is open, so it reaches the room directly.
        peerSays(conversationId, "明天开会");

        TextView bubble = (TextView) lastRow(room).findViewById(R.id.chat_text_item_message);
        assertEquals("明天开会", bubble.getText().toString());
        int rows = 0;
        // Scans all rows of user u1001. This conversation must have exactly one, holding the
        // newest text and the sender's name.
        for (PushMessage row : new MessageDao(app).queryByUserMessages("u1001")) {
            if (conversationId.equals(row.id)) {
                rows++;
                assertEquals("明天开会", row.content);
                assertEquals("李四", row.title);
            }
        }
        assertEquals(1, rows);
        boolean centreTold = false;
        // The message centre is told through the update broadcast.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            centreTold |= "com.tordavan.sns.action.ACTION_UPDATE_MESSAGE".equals(broadcast.getAction());
        }
        assertTrue(centreTold);
    }

    @Test
    public void aMessageIsNotifiedOnlyWhileTheAppIsNotRunning() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String conversationId = peerStartsConversation();
        // While the app is marked running, a message raises no notification.
        AppUtils.setAppIsRuning(app, true);
        peerSays(conversationId, "你在吗");
        assertEquals(0, shadowOf(notifications).size());

        AppUtils.setAppIsRuning(app, false);
        peerSays(conversationId, "回个话");
        // The notification id is the conversation id's hashCode, so each conversation has its own
        // and a later one with the same id replaces it.
        assertNotNull(shadowOf(notifications).getNotification(conversationId.hashCode()));
        PendingIntent tap = shadowOf(notifications).getNotification(conversationId.hashCode()).contentIntent;
        // The saved intent behind the tap opens the room on that conversation.
        Intent opens = shadowOf(tap).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(conversationId, opens.getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID"));
    }
}
