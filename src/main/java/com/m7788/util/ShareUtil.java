/*
 * Builds and shows a ShareSDK one-key share dialog for a web page with title, text and image,
 * optionally fixed to one channel by a code; the Context given at construction supplies the app
 * name and hosts the dialog.
 */
package com.m7788.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.m7788.screen.R;

/**
 * 分享类
 */
public class ShareUtil {
    private Context context;
    public ShareUtil(Context context){
        this.context = context;
    }

    /**
     * 分享
     * @param title 分享标题
     * @param content 分享描述
     * @param webUrl 分享网页url
     * @param imageUrl 分享图片url
     * @param appType 渠道类型
     */
    public void showShare(String title,String content,String webUrl,String imageUrl,String appType) {
        // Stays null unless appType is exactly "1", "2" or "3"; any other value, including null,
        // leaves no platform set, so setPlatform below is skipped.
        String platform = null;
        if("1".equals(appType)){//微信好友
            platform = Wechat.NAME;
        }else if("2".equals(appType)){//朋友圈
            platform = WechatMoments.NAME;
        }else if("3".equals(appType)){//新浪微博
            platform = SinaWeibo.NAME;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle(title);
        // webUrl is reused as the title link, page URL and site URL, and content as both text and
        // comment.
        oks.setTitleUrl(webUrl);
        oks.setText(content);
        oks.setImageUrl(imageUrl);
        oks.setUrl(webUrl);
        oks.setComment(content);
        oks.setSite(getStringValue(R.string.app_name));
        oks.setSiteUrl(webUrl);
        oks.setVenueName(getStringValue(R.string.app_name));
        oks.setVenueDescription("This is a beautiful place!");
        oks.setSilent(false);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setDialogMode();
        oks.show(context);
    }
    /**
     * Resolves a string resource id through the held Context, here the app name.
     */
    private String getStringValue(int sid){
        return context.getResources().getString(sid);
    }
}
