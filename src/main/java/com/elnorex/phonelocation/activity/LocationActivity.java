/*
 * Hosts two fragments in one container: a live location tab and a track tab. setTabSelection
 * switches between them by replacing the container content and setting the toolbar title, and
 * isTrackPage reads that title to tell which tab is showing. The return button and the back key
 * move from the track tab to the location tab before leaving the screen. The screen listens for a
 * sharing-off event for the same friend and closes after a dialog. onActivityResult also closes it
 * when a child screen reports success.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity implements HistoryFragment.OnFragmentInteractionListener,
        LocationFragment.OnFragmentInteractionListener {
    private TextView tvTitle;
    private Button btPanorama;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;
    private String locationTitle="定位朋友";
    private String historyTitle="历史轨迹";

    public static final String EXTRA_BEAN = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_FRIEND_USER_NAME = "extra_fiend_user_name";
    public static final String FRIEND_SHIP_ID = "friendshipId";

    private String phoneNumber;
    private String name;
    private String friendUserName;
    /**
     * Public and shared with HistoryActivity, which starts itself for a result under this code.
     */
    public static int JUMPCODE=1002;

    private DialogTextViewBuilder dialogTextViewBuilder;

    /**
     * Starts the screen for a result under request code 1001, passing the friend's user name and
     * friendship id.
     */
    public static void startIntent(Activity mActivity, String phoneNumber, String name,
                                   String friendUserName,long friendshipId) {
        Intent intent=new Intent(mActivity, LocationActivity.class);
        intent.putExtra(EXTRA_BEAN,phoneNumber);
        intent.putExtra(EXTRA_NAME,name);
        intent.putExtra(EXTRA_FRIEND_USER_NAME,friendUserName);
        intent.putExtra(FRIEND_SHIP_ID,friendshipId);
        mActivity.startActivityForResult(intent, 1001);
    }

    /**
     * Omits the friend user name and friendship id, so the fragment is built with null and the
     * default id 0.
     */
    public static void startIntent(Context context, String phoneNumber, String name) {
        Intent intent=new Intent(context, LocationActivity.class);
        intent.putExtra(EXTRA_BEAN,phoneNumber);
        intent.putExtra(EXTRA_NAME,name);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initView() {
        if (getIntent()!=null){
            phoneNumber=getIntent().getStringExtra(EXTRA_BEAN);
            name=getIntent().getStringExtra(EXTRA_NAME);
            friendUserName=getIntent().getStringExtra(EXTRA_FRIEND_USER_NAME);
        }
        fragmentManager=getSupportFragmentManager();
        tvTitle=findViewById(R.id.toolbar_title);
        btPanorama=findViewById(R.id.btPanorama);
        btPanorama.setOnClickListener(this);
        setReturnOnClickListenerCancel();
        findViewById(R.id.ivReturn).setOnClickListener(this);
        // The location fragment is created here, so the panorama click can call it without a null
        // check once initView has run.
        setTabSelection("定位");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivReturn:
                if (isTrackPage()){
                    setTabSelection("定位");
                }else {
                    onBackPressed();
                }
                break;
            case R.id.btPanorama:
                 // Opens the panorama at the location fragment's text overlay point, or shows a
                 // short notice when the friend has no position yet.
                 if (locationFragment.getTextOverlayLatLng()!=null){
                     PanoramaActivity.startIntent(this,locationFragment.getTextOverlayLatLng(),phoneNumber);
                 }else {
                     T.showShort(this, "该好友暂未使用定位");
                 }
                break;
            default:break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(SetSharingLocationMsg setSharingLocationMsg){
        if (setSharingLocationMsg.getUserName().equals(phoneNumber)){
            if (dialogTextViewBuilder==null||!dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(context, "开放位置提示", setSharingLocationMsg.getUserName() + " 关闭了开放位置，您不能再查看该好友的位置信息。", "立即退出").
                        isCancelable().listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        finish();
                    }
                }).build(false);
            }
        }
    }

    @Override
    public void onHistoryFragmentSwitchover() {
        setTabSelection("定位");
    }

    @Override
    public void onLocationFragmentSwitchover() {
        setTabSelection("轨迹");
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Fragments are created on first use and reused afterwards. The history fragment gets the
     * location fragment's overlay point only when it is first created, so later position changes
     * don't reach it. An unknown tab string commits an empty transaction.
     */
    public void setTabSelection(String itemStr) {

        fragmentTransaction=fragmentManager.beginTransaction();
        switch (itemStr){
            case "定位":
                if (locationFragment==null){
                    locationFragment=LocationFragment.newInstance(phoneNumber,name,friendUserName,getIntent().getLongExtra(FRIEND_SHIP_ID, 0));
                }
                fragmentTransaction.replace(R.id.fragment_container,locationFragment);
                tvTitle.setText(locationTitle);
                break;
            case "轨迹":
                if (historyFragment==null){
                    if (locationFragment==null){
                        historyFragment= HistoryFragment.newInstance(phoneNumber,null);
                    }else {
                        historyFragment= HistoryFragment.newInstance(phoneNumber,locationFragment.getTextOverlayLatLng());
                    }
                }
                fragmentTransaction.replace(R.id.fragment_container,historyFragment);
                tvTitle.setText(historyTitle);
                break;
            default:break;
        }
        // Allows the commit after the state has been saved, at the cost of losing this switch if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back pressed on the track tab is consumed and returns to the location tab.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTrackPage()){
            setTabSelection("定位");
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private boolean isTrackPage(){
        // The tab state lives only in the title text, so any change to the titles must keep this
        // comparison in step.
        return tvTitle.getText().toString().equals(historyTitle);
    }

    private void hideFragments(FragmentTransaction fragmentTransaction){
        if (locationFragment!=null){
            fragmentTransaction.hide(locationFragment);
        }
        if (historyFragment!=null){
            fragmentTransaction.hide(historyFragment);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Since && binds tighter than ||, this finishes when either request 1001 or JUMPCODE
        // returns RESULT_OK.
        if (requestCode==1001&&resultCode == RESULT_OK||requestCode==JUMPCODE&&resultCode==RESULT_OK){
            finish();
        }else if (resultCode==1001){
            Intent intent=new Intent();
            setResult(1001,intent);
            finish();
        }
    }
}
