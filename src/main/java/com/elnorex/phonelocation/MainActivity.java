/*
 * Hosts the app's four-tab bottom menu. Tab taps, fragment callbacks and resume all go through
 * setCurrentClick, which highlights the tab's icon and text and then shows the matching fragment
 * in one transaction, creating the fragment on first use. On create it registers with EventBus,
 * copies a custom map style from assets to internal storage for the map view, registers the push
 * manager, starts paging pending follow requests, and opens the SOS screen when the stored
 * "is_sos" flag is set. Follow requests arrive as GetRequestAddFriendListEvent and collect in
 * addFriendList. They are shown one dialog at a time, with requestFriendPosition and containList
 * tracking progress so each user name is asked about once.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.SOSActivity;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.fragment.AttentionFragment;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.fragment.MessageFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.jutil.NoticeManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeFragment.OnFragmentInteractionListener so the home fragment can ask the activity
 * to switch tabs. Menu clicks reach onClick because initBottom registers this activity as the
 * listener on each menu view.
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener {
    private FragmentManager fragmentManager;
    /**
     * Reassigned on every tab switch in setTabSelection, so it holds only the most recent
     * transaction.
     */
    private FragmentTransaction fragmentTransaction;

    private View menu_home, menu_attention, menu_message, menu_me;

    private ImageView iv_menu_home, iv_menu_attention, iv_menu_message, iv_menu_me;
    private TextView tv_menu_home, tv_menu_attention, tv_menu_message, tv_menu_me;

    private HomeFragment homeFragment;
    private AttentionFragment attentionFragment;
    private MessageFragment messageFragment;
    private SettingFragment settingFragment;
    private String mPhoneNumber;
    /**
     * Page index sent with each follow-request fetch. It starts at 0 and only grows, in
     * requestListEvent.
     */
    private int addFriendListPage = 0;
    /**
     * Index into addFriendList of the next request to show. It advances on both dialog answers and
     * whenever a name already in containList is skipped.
     */
    private int requestFriendPosition = 0;
    /**
     * Every fetched request across all pages, appended in arrival order and never cleared.
     */
    private List<JPushBean> addFriendList = new ArrayList<>();
    /**
     * User names already answered in this activity instance. A later request with the same name is
     * skipped without a dialog.
     */
    private List<String> containList = new ArrayList<>();
    /**
     * Tab keys in menu order. The index doubles as the position for setImageViewAndTextChoice, and
     * the string is the switch key and title in setTabSelection, so both must stay in step.
     */
    private String[] itemText = {"首页", "定位", "消息", "我的"};
    private int currentClick = -1;//上一次选中的tab 一开始系统默认选中首页，但是在代码里面代表不清楚，所以先设置为-1；
    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The style file is written before the views and fragments are set up, so it exists before
        // any map view in them is created.
        setMapCustomFile(MainActivity.this, "custom_map_config.json");
        initView();
        initBottom();
        PhoneLocationJpushManager.registerJpushManager(getApplicationContext());
        // Starts the paged fetch at page 0. Results come back later as
        // GetRequestAddFriendListEvent, which requestListEvent handles.
        requestGetAddFriendList();
        // The stored value is cast to boolean. The default false makes a missing key behave as no
        // SOS.
        boolean isSos = (boolean) SharePreferenceUtils.get("is_sos", false);
        if (isSos) {
            jumpSosActivity();
        }
    }

    @Override
    public void onSwitchoverLocationPage(boolean ischoice, String name) {
        setCurrentClick(itemText[1]);
    }

    @Override
    public void onSwitchoverFriendPage() {
        // The friends are the followed users of the second tab.
        setCurrentClick(itemText[1]);
    }
    /**
     * Views are looked up once here, and every other method that touches the menu relies on this
     * having run. When the login config turns "enable_module_friend_list" off (default true), the
     * second and third tabs are hidden. They can still be selected from code, for example by
     * onSwitchoverLocationPage.
     */
    private void initBottom(){
        fragmentManager=getSupportFragmentManager();
        menu_home=findViewById(R.id.menu_home);
        menu_attention=findViewById(R.id.menu_attention);
        menu_message=findViewById(R.id.menu_message);
        menu_me=findViewById(R.id.menu_me);
        iv_menu_home=findViewById(R.id.iv_menu_home);
        iv_menu_attention=findViewById(R.id.iv_menu_attention);
        iv_menu_message=findViewById(R.id.iv_menu_message);
        iv_menu_me=findViewById(R.id.iv_menu_me);
        tv_menu_home=findViewById(R.id.tv_menu_home);
        tv_menu_attention=findViewById(R.id.tv_menu_attention);
        tv_menu_message=findViewById(R.id.tv_menu_message);
        tv_menu_me=findViewById(R.id.tv_menu_me);
        findViewById(R.id.menu_center).setOnClickListener(this);
        menu_home.setOnClickListener(this);
        menu_attention.setOnClickListener(this);
        menu_message.setOnClickListener(this);
        menu_me.setOnClickListener(this);
        boolean isShowFriend=CacheUtils.getLoginData().getConfigBoolean("enable_module_friend_list",true);
        menu_attention.setVisibility(isShowFriend?View.VISIBLE:View.GONE);
        menu_message.setVisibility(isShowFriend?View.VISIBLE:View.GONE);
    }
    /**
     * Resets all four tabs to the idle look first, then marks only the given position in green. A
     * position outside 0..3 leaves every tab idle.
     */
    private void setImageViewAndTextChoice(int position){
        menuImageViewDetails();
        switch (position) {
            case 0:
                iv_menu_home.setImageResource(R.drawable.ic_menu_1_1);
                tv_menu_home.setTextColor(Color.parseColor("#009933"));
                break;
            case 1:
                iv_menu_attention.setImageResource(R.drawable.ic_menu_2_1);
                tv_menu_attention.setTextColor(Color.parseColor("#009933"));
                break;
            case 2:
                iv_menu_message.setImageResource(R.drawable.ic_menu_3_1);
                tv_menu_message.setTextColor(Color.parseColor("#009933"));
                break;
            case 3:
                iv_menu_me.setImageResource(R.drawable.ic_menu_4_1);
                tv_menu_me.setTextColor(Color.parseColor("#009933"));
                break;
        }
    }


    /**
     * 初始化menu详细内容
     */
    private void menuImageViewDetails(){
        iv_menu_home.setImageResource(R.drawable.ic_menu_1);
        tv_menu_home.setTextColor(Color.parseColor("#757575"));
        iv_menu_attention.setImageResource(R.drawable.ic_menu_2);
        tv_menu_attention.setTextColor(Color.parseColor("#757575"));
        iv_menu_message.setImageResource(R.drawable.ic_menu_3);
        tv_menu_message.setTextColor(Color.parseColor("#757575"));
        iv_menu_me.setImageResource(R.drawable.ic_menu_4);
        tv_menu_me.setTextColor(Color.parseColor("#757575"));
    }

    /**
     * position becomes the index of the matching key in itemText. An unknown string runs past the
     * end: "X" yields 4, which highlights no tab and matches no fragment case, yet 4 is still
     * stored in currentClick.
     */
    private void setCurrentClick(String string) {
        int position = 0;
        for (String itemStr : itemText
                ) {
            if (itemStr.equals(string)) {
                break;
            }
            position++;
        }
        setImageViewAndTextChoice(position);
        setTabSelection(string);
        // currentClick is set after the fragment is shown, and onResume uses it to reselect the
        // same tab.
        currentClick = position;
    }

    /**
     * 设置fragment
     *
     * @param string 为要显示fragment的key
     */
    private void setTabSelection(String string) {
        // A fresh transaction is made per switch. Every existing fragment is hidden first so at
        // most one is visible, then the chosen one is added on first use or shown.
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        // The key string also becomes the activity title.
        setTitle(string);
        switch (string) {
            case "首页":
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fragment_container, homeFragment);

                } else {
                    fragmentTransaction.show(homeFragment);
                }

                break;
            case "定位":
                if (attentionFragment == null) {
                    attentionFragment = new AttentionFragment();
                    fragmentTransaction.add(R.id.fragment_container, attentionFragment);

                } else {
                    fragmentTransaction.show(attentionFragment);
                }
                break;
            case "消息":
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.fragment_container, messageFragment);

                } else {
                    fragmentTransaction.show(messageFragment);
                }
                break;
            case "我的":
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    fragmentTransaction.add(R.id.fragment_container, settingFragment);

                } else {
                    fragmentTransaction.show(settingFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets a switch made after the state was saved go through without
        // throwing. In that case the change may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        hideKeyboard();
    }

    /**
     * Only fragments already created are hidden; a null field means that fragment was never added.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (attentionFragment != null) {
            fragmentTransaction.hide(attentionFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
    }

    /**
     * The current page index travels in the FriendListDto, and the result arrives later on the
     * EventBus.
     */
    private void requestGetAddFriendList() {
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(addFriendListPage));
    }

    /**
     * Runs on the main thread because it shows a Toast. It only informs the user and does not log
     * out.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent tokenEvent) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends each page to addFriendList. When the event reports a total page value of 200 or
     * more, it advances the page index and fetches the next page; otherwise the dialogs begin. A
     * null event or a null list ends the chain with no dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent requestListEvent) {
        if (requestListEvent != null) {
            List<JPushBean> jPushBeans = requestListEvent.getjPushBeanList();
            if (jPushBeans != null) {
                addFriendList.addAll(jPushBeans);
                if (requestListEvent.getTotalPage() >= 200) {
                    ++addFriendListPage;
                    requestGetAddFriendList();
                } else {
                    showNextRequestFriendDialog();
                }
            }
        }
    }

    private void showNextRequestFriendDialog() {
        // The test equals requestFriendPosition < size, so nothing happens past the end. Answered
        // names are skipped recursively: with [A, B, A] and A answered, B is shown next, then
        // position 2 is skipped and the chain ends.
        if (addFriendList.size() - 1 >= requestFriendPosition) {
            JPushBean jPushBean = addFriendList.get(requestFriendPosition);
            if (containList.contains(jPushBean.getUserName())) {
                ++requestFriendPosition;
                showNextRequestFriendDialog();
            } else {
                showRequestFriendDialog(jPushBean);
            }
        }

    }

    /**
     * The dialog is made non-cancelable and set to close on a button click. Both buttons send
     * processRequestTwoWay with the request id, true to agree and false to refuse, then record the
     * name and move on to the next request.
     */
    protected void showRequestFriendDialog(final JPushBean jPushBean) {
        new HintDialog(context, "请求添加关注", jPushBean.getUserName() + "正在请求关注你", "同意被关注后，对方能看到你的定位和轨迹信息", "同意", "不同意").setCancelables(false)
                .setClickDismiss(true)
                .setListener(new HintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm(HintDialog dialog) {
                        FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), true, ""));
                        ++requestFriendPosition;
                        containList.add(jPushBean.getUserName());
                        showNextRequestFriendDialog();
                    }

                    @Override
                    public void onClear(HintDialog dialog) {

                    }

                    @Override
                    public void onCancel(HintDialog dialog) {
                        FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), false, ""));
                        ++requestFriendPosition;
                        containList.add(jPushBean.getUserName());
                        showNextRequestFriendDialog();
                    }
                }).show();
    }

    private void jumpSosActivity() {
        Intent intent=new Intent(context,SOSActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to BaseActivity before handling the menu ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.menu_home:
                setCurrentClick(itemText[0]);
                break;
            case R.id.menu_attention:
                setCurrentClick(itemText[1]);
                break;
            case R.id.menu_message:
                setCurrentClick(itemText[2]);
                break;
            case R.id.menu_me:
                setCurrentClick(itemText[3]);
                break;
            // The center button opens the SOS screen instead of switching tabs.
            case R.id.menu_center:
                jumpSosActivity();
                break;
        }
    }

    /**
     * Reads the asset customConfigDir/PATH into one buffer sized by available(), replaces any old
     * copy in the app files directory, and writes the bytes there. The map view is then pointed at
     * that path. IOExceptions are printed and swallowed, and the style path is set even after one.
     */
    private void setMapCustomFile(Context context, String PATH) {
        FileOutputStream out = null;
        InputStream inputStream = null;
        String moduleName = null;
        try {
            inputStream = context.getAssets().open("customConfigDir" + "/" + PATH);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            moduleName = context.getFilesDir().getAbsolutePath();
            File file = new File(moduleName + "/" + PATH);
            // Removing the earlier copy means each launch writes the asset's current bytes to a
            // new file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy succeeded.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MapView.setCustomMapStylePath(moduleName + "/" + PATH);
    }
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume currentClick is -1, so the home tab is selected. Later resumes
        // reselect the last tab and reapply its highlight and fragment.
        if (currentClick < itemText.length) {
            setCurrentClick(currentClick==-1?itemText[0]:itemText[currentClick]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds notifications and unregisters from EventBus so no further event is delivered to
        // this destroyed activity.
        NoticeManager.getInstance().unBindNotify(this);
        EventBus.getDefault().unregister(this);
        // Drops the fragment references this activity holds.
        if (homeFragment != null) {
            homeFragment = null;
        }
        if (attentionFragment != null) {
            attentionFragment = null;
        }
        if (messageFragment != null) {
            messageFragment = null;
        }
        if (settingFragment != null) {
            settingFragment = null;
        }
    }
}
