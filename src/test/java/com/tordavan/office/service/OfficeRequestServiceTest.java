package com.tordavan.office.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.tordavan.office.TestSupport;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.service.message.RequestMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfficeRequestServiceTest {

    private final Object[] outcome = new Object[1];
    private OfficeRequestService service;

    @Before
    public void setUp() {
        TestSupport.server();
        service = new OfficeRequestService(RuntimeEnvironment.getApplication());
        service.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener() {
            @Override
            public void onResponseComplete(Object tag, RequestMessage message) {
                outcome[0] = message;
            }

            @Override
            public void onResponseError(Object tag, VolleyError error) {
                outcome[0] = error;
            }
        });
    }

    private Object reply() {
        TestSupport.waitFor(() -> outcome[0] != null, 10000);
        Object result = outcome[0];
        outcome[0] = null;
        return result;
    }

    @Test
    public void loginWithTheRightPasswordSavesTheLogin() {
        service.execLogin("login", "zhangsan", TestSupport.PASSWORD);

        assertEquals(RequestMessage.MessageCode.SUCCESSFUL, ((RequestMessage) reply()).getCode());
        assertTrue(LoginEntity.getLoginState());
        LoginEntity login = LoginEntity.getLoginResult();
        assertEquals("u1001", login.userid);
        assertEquals("张三", login.screenname);
        assertEquals("城关第一中学", login.unitName);
    }

    @Test
    public void loginWithAWrongPasswordReachesTheListenerAsRefusal() {
        service.execLogin("login", "zhangsan", "654321");

        VolleyError error = (VolleyError) reply();
        assertEquals(VolleyError.ErrorCode.SERVER_ERROR, error.getErrorCode());
        assertEquals("用户名或密码错误", error.getMessage());
        assertFalse(LoginEntity.getLoginState());
        assertNull(LoginEntity.getLoginResult());
    }

    @Test
    public void validateLoginStatusAcceptsOnlyALiveSession() throws Exception {
        TestSupport.login("lisi");
        service.validateLoginStatus("validate");
        assertEquals(RequestMessage.MessageCode.SUCCESSFUL, ((RequestMessage) reply()).getCode());

        LoginEntity.onSaveLogin(new JSONObject().put("userid", "u1002").put("validateCode", "unknown"));
        service.validateLoginStatus("validate");
        assertEquals(VolleyError.ErrorCode.SESSION_TIMEOUT, ((VolleyError) reply()).getErrorCode());
    }

    @Test
    public void messageDaoKeepsTheReadStateOfAMessage() {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        PushMessage message = new PushMessage();
        message.id = "notice-7";
        message.title = "开会通知";
        message.type = 122;
        message.mobileClientUserId = "u1001";
        message.mobileClientAppKey = "tordavan.mobile.office";
        message.publishDate = 1478480000000L;
        message.seq = (int) dao.insert(message);
        assertTrue(dao.queryMessageState("u1001", 0));

        dao.updateState(message.seq, 1);

        assertFalse(dao.queryMessageState("u1001", 0));
        PushMessage stored = dao.queryByMessageId("notice-7");
        assertEquals(message.seq, stored.seq);
        assertEquals(1, stored.unread);
        assertEquals("tordavan.mobile.office", stored.mobileClientAppKey);
        assertEquals(1478480000000L, stored.publishDate);
    }
}
