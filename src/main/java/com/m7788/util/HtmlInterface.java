/*
 * Exposes methods to a WebView's JavaScript and turns each call into stored records, activity
 * launches or messages to the hosting activity. Most calls write values with AppUtil.saveRecord
 * under Constant keys that other code reads back; for example, showRightTip stores the record
 * DialogTips parses. Photo requests from JavaScript and from the DialogChooseMenu built in the
 * constructor both go through refreshImage, which picks a screen by flag. payMoney clears old
 * payment records, checks all seven fields with checkInputInfo, and only then stores them and
 * signals the activity.
 */
package com.m7788.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.m7788.dao.HUrlDaoImpl;
import com.m7788.po.HistoryUrl;
import com.m7788.screen.AlbumScreen;
import com.m7788.screen.CustomCamera;
import com.m7788.screen.LoginScreen;
import com.m7788.screen.TakePhotoScreen;
import com.tool.utils.DataUtil;

public class HtmlInterface implements DialogChooseMenu.OnChoosePhotoListener{
    private Context context;
    private Activity mactivity;
    private DialogChooseMenu dcm;
    private WebView webview;

    public HtmlInterface(Context context, Activity activity, WebView webview) {
        this.context = context;
        this.mactivity = activity;
        this.webview = webview;
        // The dialog reports back into this object's refreshImage, so its camera row sends flag 1
        // and its file row sends flag 3.
        dcm = new DialogChooseMenu(context, this);
    }

    // 调用本地的menu
    @JavascriptInterface
    public void openMenu(int type, String path, final int flag) {
        // Type, operation 1, path and flag are all stored before any screen opens; refreshImage
        // then picks the screen from flag.
        AppUtil.saveRecord(context, Constant.TYPE, type + "");
        AppUtil.saveRecord(context, Constant.OPERATION, "1");
        AppUtil.saveRecord(context, Constant.PARAMS, path + "");
        AppUtil.saveRecord(context, Constant.FLAG, flag + "");
        this.refreshImage(flag);
    }

    @JavascriptInterface
    public void show_menu() {
        dcm.show();
    }

    // 切换用户
    @JavascriptInterface
    public void login() {
        // 进入登录界面
        Intent intent = new Intent(context, LoginScreen.class);
        // The extra key=changeUser goes with the login intent. The calling activity is finished
        // after starting it, so it does not stay on the back stack.
        intent.putExtra("key", "changeUser");

        context.startActivity(intent);
        mactivity.finish();

    }

    // 显示android的图层信息,比如JS获取了你在页面的操作中获取了一些信息，并且返回给android让其显示
    @JavascriptInterface
    public void showToast(String message) {
        DataUtil.showShortToast(context, message);
    }

    @JavascriptInterface
    public String getToken() {
        return "";

    }

    // 获取源码，并与记录中的url一起保存
    @JavascriptInterface
    public void showSource(String html) {
        String url = AppUtil.getRecord(context, Constant.TEMP_URL);
        // Without a stored TEMP_URL the html is dropped. Otherwise each call passes a new
        // HistoryUrl pairing that url with the html to insert.
        if (url.length() > 0) {
            HUrlDaoImpl hudao = new HUrlDaoImpl(context);
            HistoryUrl hu = new HistoryUrl(url, html);
            hudao.insert(hu);
        }
    }

    @JavascriptInterface
    @Override
    public void refreshImage(int flag) {
        // Flag 3 opens AlbumScreen, 1 opens CustomCamera and 2 opens TakePhotoScreen. Each branch
        // first sets REFRESHWEB to 1, and any other flag does nothing.
        if (flag == 3) {
            AppUtil.saveRecord(context, Constant.REFRESHWEB, "1");
            Intent intent = new Intent(context, AlbumScreen.class);
            context.startActivity(intent);
        } else if (flag == 1) {
            AppUtil.saveRecord(context, Constant.REFRESHWEB, "1");
            Intent intent = new Intent(context, CustomCamera.class);
            context.startActivity(intent);
        } else if (flag == 2) {
            AppUtil.saveRecord(context, Constant.REFRESHWEB, "1");
            Intent intent = new Intent(context, TakePhotoScreen.class);
            context.startActivity(intent);
        }
    }


    // 左上角的业务提示
    @JavascriptInterface
    public void showLeftTip(String text, String url) {
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_LEFT_TEXT, text);
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_LEFT_URL, url);
        // Each tip method sends its own code (55 here, 57 and 56 below) only after saving, so the
        // values are already stored when the message is sent.
        AppUtil.sendMesToActivity(context, 55, "");
    }

    // 左上角的业务提示
    @JavascriptInterface
    public void showLeftTipMaster(String text, String url) {
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_LEFT_TEXT2, text);
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_LEFT_URL2, url);
        AppUtil.sendMesToActivity(context, 57, "");
    }

    // 右上角的业务提示
    @JavascriptInterface
    public void showRightTip(String text, String url, String number) {
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_RIGHT_TEXT, text);
        // DialogTips parses the value stored under this key as JSON with ret and arr, so url must
        // carry that JSON for its list to fill.
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_RIGHT_URL, url);
        AppUtil.saveRecord(context, Constant.INDEX_TITLE_RIGHT_NUM, number);
        AppUtil.sendMesToActivity(context, 56, "");
    }

    @JavascriptInterface
    public void setShopKeeperId(String shopKeeperId) {
        AppUtil.saveRecord(context, Constant.shopKeeperId, shopKeeperId);
    }

    @JavascriptInterface
    public void setShopFileId(String shopFileId) {
        AppUtil.saveRecord(context, Constant.shopFileId, shopFileId);
    }

    @JavascriptInterface
    public void setfName(String fName) {
        AppUtil.saveRecord(context, Constant.fName, fName);
    }

    @JavascriptInterface
    public void saveToken(String token) {
        Log.e("save_token", "token saved");
        AppUtil.saveRecord(context,"token",token);
    }

    /**
     * @param merchantName 商品名称
     * @param productName  商品描述
     * @param unitPrice    商品单价
     * @param total        商品个数
     * @param amt          商品总价
     * @param partnerUserId  商户用户ID
     * @param orderId        商户订单号
     */
    @JavascriptInterface
    public void payMoney(String merchantName, String productName ,String unitPrice , String total , String amt , String partnerUserId, String orderId){
        // All seven payment records are deleted first, so a call that fails the check leaves none
        // of an earlier order's values behind.
        AppUtil.deleRecord(context, Constant.PAY_ORDER_ID);
        AppUtil.deleRecord(context, Constant.PAY_AMD);
        AppUtil.deleRecord(context, Constant.PAY_MERCHANT_NAME);
        AppUtil.deleRecord(context, Constant.PAY_PROD_NAME);
        AppUtil.deleRecord(context, Constant.PAY_USER_ID);
        AppUtil.deleRecord(context, Constant.PAY_PRICE);
        AppUtil.deleRecord(context, Constant.PAY_TOTAL);


        // Example: orderId "A1" with an empty amt makes checkInputInfo return 0, so nothing is
        // saved and the toast is shown.
        int result = checkInputInfo(merchantName,productName,unitPrice,total,amt,partnerUserId,orderId);
        if(result == -1){
            AppUtil.saveRecord(context,Constant.PAY_ORDER_ID, orderId);
            AppUtil.saveRecord(context,Constant.PAY_AMD, amt);
            AppUtil.saveRecord(context,Constant.PAY_MERCHANT_NAME,merchantName);
            AppUtil.saveRecord(context,Constant.PAY_PROD_NAME, productName);
            AppUtil.saveRecord(context,Constant.PAY_USER_ID, partnerUserId);
            AppUtil.saveRecord(context,Constant.PAY_PRICE, unitPrice);
            AppUtil.saveRecord(context,Constant.PAY_TOTAL, total);
            // Code 8888 goes out only after all seven values have been saved.
            AppUtil.sendMesToActivity(context, 8888, "");
        }
        else {
            //业务数据不完整
            showToast("订单数据未填写完整，无法支付");
        }
    }

    /**
     * 检查订单信息，是否填写完整
     * @param merchantName
     * @param productName
     * @param unitPrice
     * @param total
     * @param amt
     * @param partnerUserId
     * @param orderId
     * @return 0 代表缺少信息,-1代表检查通过
     */
    private int checkInputInfo(String merchantName, String productName ,String unitPrice , String total , String amt , String partnerUserId, String orderId){
        // Starts at -1, meaning pass. The first empty field, checked in the order orderId, amt,
        // merchantName, productName, partnerUserId, unitPrice, total, sets it to 0.
        // TextUtils.isEmpty treats null and "" alike.
        int msgStrId = -1;
        if (TextUtils.isEmpty(orderId)){
            // 商户订单号为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(amt)){
            // 商品总价为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(merchantName)){
            // 商品名称为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(productName)){
            // 商品描述为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(partnerUserId)) {
            // 商户用户ID为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(unitPrice)) {
            // 商品单价为空
            msgStrId = 0;
        }else if (TextUtils.isEmpty(total)){
            // 商品个数为空
            msgStrId = 0;
        }
        return msgStrId;
    }

}
