/*
 * Sets up the map SDK and the AVOSCloud messaging SDK once per process, installs a signature
 * factory and a handler for all typed messages, and keeps one AVIMClient shared across the app.
 */
package com.dorrevex.library.chat.actions;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.baidu.mapapi.SDKInitializer;
import com.dorrevex.library.chat.receiver.NewMessageHandler;
import com.dorrevex.library.chat.receiver.ChatSignatureFactory;

public abstract class ChatClient extends Application {

    /**
     * Static, so it outlives any activity; it stays null until setAVIMClient is called, and
     * getAVIMClient returns null before that.
     */
    private static AVIMClient imClient;

    private void initSdk() {
        SDKInitializer.initialize(this);
    }

    public static AVIMClient getAVIMClient() {
        return imClient;
    }

    public static void setAVIMClient(AVIMClient client) {
        imClient = client;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        AVIMClient.setSignatureFactory(new ChatSignatureFactory());
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new NewMessageHandler(this));
    }

}
