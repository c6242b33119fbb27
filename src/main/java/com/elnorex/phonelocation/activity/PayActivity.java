/*
 * Lists the purchasable products in a three-column grid, lets the user pick between two pay
 * options and enter a contact phone number, and hands the checked product, pay type and phone to
 * PayInterface.pay. Replies arrive on EventBus: a List<ProductVO> fills the grid, a PayEvent
 * starts order polling, and a PayResultEvent from the polling thread ends in a dialog that closes
 * the screen. Registration in initView and unregistration in onDestroy bracket all three
 * subscribers. The shouldLoading flag is shared by the UI thread and the polling thread and is the
 * only way the poll loop stops.
 */
package com.elnorex.phonelocation.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.PayInterface;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.PayAdapterListener, IWXAPIEventHandler {


    private RecyclerView recyclerView;
    private Button payButton;
    private View ivAlipayCheck, ivWechatCheck;
    private TextView tvAlipayText, tvWechatText, tvMoney;
    private LinearLayout llAlipayBack, llWechatBack;
    /**
     * Written only by checkPayType and read by payVip to choose ALIPAY_APP or WXPAY_APP.
     */
    private boolean isAlipay;
    private ProductAdapter productAdapter;
    /*微信支付Api*/
    private IWXAPI api;
    /**
     * paySpace is resized in initView when one of the two pay options is hidden.
     */
    private View alipay, wechatPay, paySpace;
    private AppCompatEditText etPhone;
    /**
     * Controls the polling loop in getOrderStatus. It is set before the loop starts and cleared by
     * the loop once a PAID, REFUNDED or CLOSED status arrives, or when this screen is destroyed.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean();

    @Override
    protected int layoutId() {
        return R.layout.activity_pay2;
    }

    @Override
    protected void initView() {
        // Registering comes before getRootVipList at the end of this method, so the product list
        // reply already has a subscriber.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("订阅会员服务");
        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        etPhone = findViewById(R.id.etPhone);
        ivAlipayCheck = findViewById(R.id.ivAlipayCheck);
        ivWechatCheck = findViewById(R.id.ivWechatCheck);
        llAlipayBack = findViewById(R.id.llAlipayBack);
        llWechatBack = findViewById(R.id.llWechatBack);
        tvAlipayText = findViewById(R.id.tvAlipayText);
        tvWechatText = findViewById(R.id.tvWechatText);
        tvMoney = findViewById(R.id.tvMoney);
        alipay = findViewById(R.id.alipay);
        wechatPay = findViewById(R.id.wechatPay);
        paySpace = findViewById(R.id.paySpace);
        alipay.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        payButton.setOnClickListener(this);
        initWechatPay();
        initRecyclerView();
        // The permission result is ignored: subscribe() is given no callbacks.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe();
        // A missing or empty "wxappId" in the cached config hides the WeChat option;
        // "disableAlipay" set to true hides the Alipay option.
        boolean wxPayDisable = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        wechatPay.setVisibility(wxPayDisable ? View.GONE : View.VISIBLE);
        boolean aliPayDisable = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        alipay.setVisibility(aliPayDisable ? View.GONE : View.VISIBLE);
        // With one option gone, paySpace gets zero width and layout weight 2, so it takes a larger
        // share of the row.
        if (wxPayDisable || aliPayDisable) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            paySpace.setLayoutParams(layoutParams);
        }
        // Alipay is preselected when shown, otherwise WeChat; this also sets isAlipay for payVip.
        checkPayType(!aliPayDisable);
        getRootVipList();
    }


    /**
     * 初始化微信Api
     */
    private void initWechatPay() {
        // With no configured id this is "", and the api is still created and registered with it.
        String wxappId = CacheUtils.getLoginData().getConfig("wxappId", "");
        api = WXAPIFactory.createWXAPI(this, wxappId);
        // Routes this activity's launch intent through the SDK with this as handler, so its
        // requests and responses reach onReq and onResp.
        api.handleIntent(getIntent(), this);
        api.registerApp(wxappId);
    }

    private void initRecyclerView() {
        // The activity is both the context and the PayAdapterListener whose onCheckMoney updates
        // tvMoney when another product is picked.
        productAdapter = new ProductAdapter(this, this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    private void getRootVipList() {
        // The progress shown here is hidden in VipBus, whichever branch the reply takes.
        showProgress();
        PayInterface.getProductList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void VipBus(List<ProductVO> productVOS) {
        if (productVOS != null && productVOS.size() > 0) {
            // The first product is checked before setData so the grid draws it selected and
            // tvMoney shows its price.
            productAdapter.setCheckedProduct(productVOS.get(0));
            productAdapter.getCheckedProduct().setChecked(true);
            setData(productVOS);
            payButton.setClickable(true);
        } else {
            // A null or empty list leaves the pay button unclickable and offers a retry.
            showGetDataFail();
        }
        hideProgress();
    }

    private void setData(List<ProductVO> vipListBeanList) {
        if (productAdapter != null) {
            productAdapter.setDatas(vipListBeanList);
        }
        // Needs a non-empty list; VipBus only calls it after checking the size.
        tvMoney.setText(vipListBeanList.get(0).getPrice() + "元");
    }

    private void showGetDataFail() {
        payButton.setClickable(false);
        // The dialog can be closed with back but not by touching outside; retry repeats the whole
        // product request.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getRootVipList();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the toolbar back arrow enabled by showBack.
        if (android.R.id.home == id) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                /*
                 * 下订单
                 * */
                payVip();
                break;
            case R.id.alipay:
                checkPayType(true);
                break;
            case R.id.wechatPay:
                checkPayType(false);
                break;
            default:
                break;
        }
    }

    private void checkPayType(boolean isAlipayType) {
        this.isAlipay = isAlipayType;
        // The two options are exclusive: each call shows one check mark and hides the other.
        ivAlipayCheck.setVisibility(isAlipayType ? View.VISIBLE : View.INVISIBLE);
        ivWechatCheck.setVisibility(isAlipayType ? View.INVISIBLE : View.VISIBLE);
        llAlipayBack.setBackgroundResource(isAlipayType ?
                R.drawable.oval_alipay_check : R.drawable.oval_alipay_default);
        llWechatBack.setBackgroundResource(isAlipayType ?
                R.drawable.oval_wechat_default : R.drawable.oval_wechat_check);
        tvAlipayText.setTextColor(isAlipayType ? Color.parseColor("#FFFFFF") : Color.parseColor("#109EF8"));
        tvWechatText.setTextColor(isAlipayType ? Color.parseColor("#3EBA69") : Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onCheckMoney(String money) {
        tvMoney.setText(money + "元");
    }

    /**
     * 订阅开通会员
     */
    private void payVip() {
        // Checks run in order (network, phone number, checked product) and each failure returns
        // before any order is placed.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断手机号是否输入
        if (!AppValidationMgr.isPhone(etPhone.getText().toString().trim())) {
            etPhone.setError("请输入联系手机");
            T.showShort(this, "请输入联系手机");
            return;
        } else {
            // A valid number restores the normal background after an earlier error.
            etPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.
                    edittext_bg));
        }
        PayTypeEnum payType = null;
        if (isAlipay) {
            payType = PayTypeEnum.ALIPAY_APP;
        } else {
            payType = PayTypeEnum.WXPAY_APP;
        }
        // PayDao gets the WeChat api before pay runs, so the WXPAY_APP path can use it.
        PayDao.getInstance().setApi(api);
        if (productAdapter != null && productAdapter.getCheckedProduct() != null) {
            PayInterface.pay(this, productAdapter.getCheckedProduct(), payType,
                    etPhone.getText().toString().trim());
        } else {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // The activity reference in PayDao is cleared before teardown, and order polling ends.
        PayDao.getInstance().setActivity(null);
        shouldLoading.set(false);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with registerApp in initWechatPay.
        if (api != null) {
            api.unregisterApp();
        }
    }

    private void showPaySuccessDialog(String title, String msg) {
        // Used for failures as well: every outcome shown here, success or not, ends with RESULT_OK
        // and finish, and only the button can close it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        // Only a succeeded payment starts polling, keyed by the returned order number.
        if (payEvent.isSucceeded()) {
            getOrderStatus(payEvent.getOrderNo());
        } else {
            Toast.makeText(context, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        // Hides the progress shown by getOrderStatus.
        hideProgress();
        if (payResultEvent != null) {
            if (payResultEvent.isSuccess()) {
                showPaySuccessDialog("提示", "开通成功");
            } else {
                showPaySuccessDialog("提示", payResultEvent.getResult());
            }
        } else {
            // A null event gets a generic sync-failure message.
            showPaySuccessDialog("提示", "数据同步失败，请重新登录或者联系客服");
        }

    }

    /**
     * Polls on a network thread until a final status. PENDING, any other status and a failed
     * request wait 3 seconds and ask again. PAID refreshes the user features into the cached login
     * data. REFUNDED and CLOSED report failure. Results are posted as PayResultEvent, which the
     * MainThread subscriber receives on the UI thread.
     */
    private void getOrderStatus(String orderNo) {
        // This progress stays up until a PayResultEvent reaches payResultEvent.
        showProgress("温馨提示", "正在同步支付数据,请稍后...", false);
        // The flag is set before the task is submitted, so the loop's first check sees true.
        shouldLoading.set(true);
        AppExecutors.runNetworkIO(() -> {
            CommonApiService commonApiService =
                    HttpUtils.getInstance().getService(CommonApiService.class);
            while (shouldLoading.get()) {
                DataResponse<OrderVO> orderResp = commonApiService.orderStatus(
                        new OrderStatusDto(orderNo));
                // A failed response skips the switch and goes straight to the wait below.
                if (orderResp.success()) {
                    switch (orderResp.getData().getPayStatus()) {
                        case PAID:
                            // The flag is cleared first, so this is the last pass even if the
                            // user-features request then fails.
                            shouldLoading.set(false);
                            DataResponse<List<UserFeatureVO>> userFeaturesResp =
                                    commonApiService.userFeatures(new BaseDto());
                            if (userFeaturesResp.success()) {
                                // Read-modify-write of the cached login data: only userFeatures is
                                // replaced before it is stored again.
                                LoginVO loginVO = CacheUtils.getLoginData();
                                loginVO.setUserFeatures(userFeaturesResp.getData());
                                CacheUtils.setLoginData(loginVO);
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                            } else {
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(false)
                                        .setResult("支付成功,获取信息出错,请重启软件"));
                            }
                            break;
                        case REFUNDED:
                            shouldLoading.set(false);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false)
                                    .setResult("已退款"));
                            break;
                        case CLOSED:
                            shouldLoading.set(false);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false)
                                    .setResult("交易已关闭"));
                            break;
                        case PENDING:
                        default:
                            break;
                    }

                }
                // The wait is skipped once a final status has cleared the flag, so the thread
                // exits at once. Example: PENDING, PENDING, PAID gives two 3-second waits, about 6
                // seconds plus request time.
                if (shouldLoading.get()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop goes on checking the flag.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // WeChat SDK callbacks routed by handleIntent in initWechatPay; both only log.
        Log.d("onReq", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("onResp", "onResp");
    }

}
