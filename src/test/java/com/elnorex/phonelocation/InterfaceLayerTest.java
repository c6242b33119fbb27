/*
 * Calls the static *Interface wrappers directly and checks which EventBus event each call posts on
 * success, failure, token error and an unreachable server. Events queues every posted event in
 * order, and next blocks until the expected class arrives, so a call's answer is read before the
 * next call is checked. PlainAnswers records only plain ApiResponse deliveries to show that the
 * typed answers stay with their own subscribers. Both are registered on the default bus before
 * each test and removed after it, so no subscriber carries over into later tests.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.HistoryInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.SosInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.WelecomeInterface;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.MessageGetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.ProcessRequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.SosListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.FriendAddActivityApiResponse;
import com.elnorex.phonelocation.net.net.HomePagedList;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Data layer: the *Interface wrappers' branch kinds the screens rely on, against stubs/server. */
public class InterfaceLayerTest extends AppTestCase {
    private final Events events = new Events();

    /** Every event the wrappers post, in order (they run one after another on the network thread). */
    public static class Events {
        /**
         * PostThread delivery runs on the posting thread, which is the network thread, so the
         * hand-over to the test thread needs a blocking queue.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Subscribe(threadMode = ThreadMode.PostThread)
        public void on(Object event) {
            queue.add(event);
        }

        @SuppressWarnings("unchecked")
        <T> T next(Class<T> type) throws InterruptedException {
            // Waits at most 10 seconds; a timeout gives null and fails with the expected type's
            // name.
            Object event = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event, expected " + type.getSimpleName(), event);
            // The class must match exactly; a subclass of the expected type fails.
            assertSame(type, event.getClass());
            return (T) event;
        }
    }

    private final PlainAnswers plain = new PlainAnswers();

    @Before
    public void listen() {
        EventBus.getDefault().register(events);
        EventBus.getDefault().register(plain);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
        EventBus.getDefault().unregister(plain);
    }

    @Test
    public void successFailureAnswersAndSilentCalls() throws Exception {
        String me = newPhone();
        String friend = newPhone();
        String friendToken = registerOther(friend);
        String myToken = loginApp(me);
        JsonObject request = new JsonObject();
        request.addProperty("otherUserName", me);
        api(friendToken, "requestFriend", request);
        // The friend's request is the only pending one, so the first entry's id is the one to
        // accept.
        long id = api(myToken, "getRequestAddList", "{}").getAsJsonObject("data").getAsJsonArray("content")
                .get(0).getAsJsonObject().get("id").getAsLong();

        FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(id, true, ""));
        events.next(ProcessRequestFriendEvent.class);
        FriendInterface.friendList(new FriendListDto());
        assertEquals(friend, ((UserVO) events.next(PagedList.class).getContent().get(0)).getUserName());

        // a failure other than 900 reaches the screen as the answer itself
        FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(friend));
        // Already friends, so the query answers 102.
        assertEquals(102, events.next(ApiQueryIsFriendResponse.class).getCode());
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(newPhone()));
        // A phone that was never registered gets 101.
        assertEquals(101, events.next(ApiResponse.class).getCode());
        // processRequest answers nothing but 900: the next event is the following call's
        FriendInterface.processRequest(new ProcessRequestFriendDto(id, true));
        // Without a known user the answer is still a LocationHistory, just with a null user name.
        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(newPhone()));
        LocationHistory none = events.next(LocationHistory.class);
        assertNull(none.getUserName());
        HistoryInterface.history(new QueryLocationHistoryDto().setOtherUserName(friend).setDay("no day"));
        // An unparseable day gives an empty list rather than an error event.
        assertTrue(events.next(ArrayList.class).isEmpty());
    }

    /** Subscribers of the plain ApiResponse (the list screens' requestFriend). */
    public static class PlainAnswers {
        /**
         * Written on the network thread and read on the test thread, hence a concurrent list.
         */
        final List<ApiResponse> got = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.PostThread)
        public void on(ApiResponse response) {
            got.add(response);
        }
    }

    @Test
    public void typedAnswersReachOnlyTheirOwnScreens() throws Exception {
        loginApp(newPhone());
        String other = newPhone();
        registerOther(other);
        FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(other));
        events.next(ApiQueryIsFriendResponse.class);
        FriendInterface.isHomeNotFriend(new RequestFriendDto().setOtherUserName(other));
        events.next(ApiHomeQueryIsFriendResponse.class);
        FriendInterface.requestFriendActivity(new RequestFriendDto().setOtherUserName(other));
        events.next(FriendAddActivityApiResponse.class);
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(newPhone()));
        // The very object queued by Events must be the one PlainAnswers holds. The size of 1 shows
        // that none of the three typed answers before it reached the ApiResponse subscriber.
        assertSame(events.next(ApiResponse.class), plain.got.get(0));
        assertEquals(1, plain.got.size());
    }

    @Test
    public void expiredTokenGivesOnlyTokenEvent() throws Exception {
        FriendInterface.friendList(new FriendListDto());
        events.next(TokenEvent.class);
        LocationInterface.lastLocation(new LastLocationDto());
        events.next(TokenEvent.class);
        SosInterface.getSosList(new ReceivedSosListDto());
        events.next(TokenEvent.class);
        // the start-up request list has no 900 branch: it posts nothing
        FriendInterface.requestGetAddFriendList(new FriendListDto());
        FriendInterface.processRequest(new ProcessRequestFriendDto(1, true));
        events.next(TokenEvent.class);
        // Nothing more may arrive within 300 ms. This shows that requestGetAddFriendList posted
        // nothing and that each failing call posted a single TokenEvent.
        assertNull(events.queue.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unreachableServerFallsBackToEmptyAnswers() throws Exception {
        loginApp(newPhone());
        // Points the API base URL in the app's meta-data at loopback port 1, where the connection
        // fails. The test relies on the wrappers reading this value on each call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData
                .putString("API_BASE_URL", "http://127.0.0.1:1/");
        FriendInterface.friendList(new FriendListDto());
        // A failed call still posts its usual event type, with null content.
        assertNull(events.next(PagedList.class).getContent());
        FriendInterface.homeFriendList(new FriendListDto());
        events.next(HomePagedList.class);
        FriendInterface.attentionList(new FriendListDto());
        events.next(AttentionPagedList.class);
        FriendInterface.messageRequestGetAddFriendList(new FriendListDto());
        assertNull(events.next(MessageGetRequestAddFriendListEvent.class).getjPushBeanList());
        SosInterface.getSosList(new ReceivedSosListDto());
        assertNull(events.next(SosListEvent.class).getjPushBeanList());
        WelecomeInterface.getConfig();
        // A working network but failed request gives FAILED.
        assertEquals(ConfigEvent.FAILED, events.next(ConfigEvent.class).getType());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getConfig reports NO_NETWORK instead of trying the request.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelecomeInterface.getConfig();
        assertEquals(ConfigEvent.NO_NETWORK, events.next(ConfigEvent.class).getType());
    }
}
