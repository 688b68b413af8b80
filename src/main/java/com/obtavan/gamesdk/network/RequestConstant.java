/*
 * Builds the server endpoint addresses the SDK calls, each as a static method that joins a base
 * domain from Config with a fixed path. Most methods use Config.WEB_DOMAIN; avatar upload uses
 * Config.IMG_DOMAIN, and the transfer-resource gate uses Config.FAFA_DOMAIN plus the current
 * Config.TOKEN. The base values are read on each call rather than captured in constants, so a
 * domain or token later assigned in Config is picked up by the next call. A few methods also take
 * identifiers or a Context and splice them into the path. The class keeps no state of its own.
 */
package com.obtavan.gamesdk.network;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * Has no fields and is used only through its static methods. The section markers group them into
 * basic, auth and user/social endpoints, though some auth-group paths, such as the public key one,
 * resolve under /v1/basic.
 */
public class RequestConstant {

    // ------------------------------------------------------------------------
    // 1.Basic API
    /**
     * 获取sdk配置信息
     * 
     * @return
     */
    public static final String getSdkConfigsUrl() {
        // Returns Config.WEB_DOMAIN followed directly by the path, so a domain value D gives
        // D/v1/basic/configs. Every WEB_DOMAIN method below concatenates the same way and adds no
        // separator, so WEB_DOMAIN must not end in a slash or the result contains a double slash.
        return Config.WEB_DOMAIN + "/v1/basic/configs";
    }
    
    /**
     * 获取升级信息
     */
    public static final String getUpgradeUrl(){
    	// Shares the /v1/basic prefix with the config, public key, handshake and phone area
    	// endpoints.
    	return Config.WEB_DOMAIN+"/v1/basic/upgrade";
    }

    // ------------------------------------------------------------------------
    // 2.Auth API
    /**
     * 注销
     * 
     * @return
     */
    public static final String getLogoutUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/logout";
    }

    /**
     * 登录
     * 
     * @return
     */
    public static final String getLoginUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/login";
    }

    /**
     * 设置密码
     * 
     * @return
     */
    public static final String getSetPassUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/setpass";
    }

    /**
     * 获取公钥
     * 
     * @return
     */
    public static final String getPublickeyUrl() {
        // Sits in the Auth group but resolves under /v1/basic, the same prefix as the config and
        // handshake endpoints.
        return Config.WEB_DOMAIN + "/v1/basic/pubkey";
    }

    /**
     * 握手请求
     * 
     * @return
     */
    public static final String getHandShakeUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/handshake";
    }

    // 获取国家信息
    public static final String getCountryCodesUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/phonearea";
    }
    
    // 获取验证码
    public static final String getGetCodeUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/getcode";
    }
    
    // 修改绑定
    public static final String getLoginBindUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/bind";
    }
    
    /**
     * 通过好友登录
     */
    public static final String getLoginbyfriendUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/loginbyfriend";
    }
    
    /**
     * 自动绑定
     */
    public static final String getLoginAutoBindUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/autobind";
    }
    
    /**
     * 手机自动登录
     * @return
     */
    public static final String getAutoLoginUrl(){
    	return Config.WEB_DOMAIN + "/v1/auth/autologin";
    }
    
    /**
     * 历史登录
     * @return
     */
    public static final String getLoginhistoryUrl(){
    	return Config.WEB_DOMAIN + "/v1/auth/loginhistory";
    }
    
    /**
     * 登录验证码
     * @return
     */
    public static final String getLoginVerifyUrl(){
    	return Config.WEB_DOMAIN + "/v1/auth/loginverify";
    }
    
    /**
     * 落地页一键登录
     */
    public static final String getLoginbylandUrl(){
    	// Resolves to /v1/auth/lead; the final path segment does not follow the method name.
    	return Config.WEB_DOMAIN + "/v1/auth/lead";
    }
    // ------------------------------------------------------------------------
    // 3.User API
    /**
     * 用户排行榜
     * 
     * @return
     */
    public static final String getHomeRankUrl() {
        // Two rank endpoints exist: this home one and getUserRankUrl's /v1/user/rank. They differ
        // only in the second path segment.
        return Config.WEB_DOMAIN + "/v1/home/rank";
    }

    public static final String getUserRankUrl() {
        return Config.WEB_DOMAIN + "/v1/user/rank";
    }

    /**
     * 查询用户列表
     * 
     * @return
     */
    public static final String getFindListUrl() {
        // Returns the same address as getFindPlayerListUrl, so either method reaches
        // /v1/find/player/list.
        return Config.WEB_DOMAIN + "/v1/find/player/list";
    }

    /**
     * 查询在线用户数
     * 
     * @return
     */
    public static final String getFindNumUrl() {
        return Config.WEB_DOMAIN + "/v1/find/player/num";
    }

    /**
     * 发送好友请求
     * 
     * @return
     */
    public static final String getFriendRequestUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/request";
    }

    /**
     * 获取好友推荐用户数
     * 
     * @return
     */
    public static final String getRecommendNumUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/recommend/num";
    }

    /**
     * 获取好友请求列表
     * 
     * @return
     */
    public static final String getfriendRListUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/rlist";
    }

    /**
     * 获取好友列表
     * 
     * @return
     */
    public static final String getFriendListUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/list";
    }

    /**
     * 获取用户消息数量
     * 
     * @return
     */
    public static final String getMsgNumUrl() {
        return Config.WEB_DOMAIN + "/v1/message/activity/num";
    }

    /**
     * 获取用户分数信息
     */

    public static final String getUserScoreUrl() {
        // Differs from getUserScoresUrl only by the trailing b in scoreb.
        return Config.WEB_DOMAIN + "/v1/user/score";
    }

    public static final String getUserScoresUrl() {
        return Config.WEB_DOMAIN + "/v1/user/scoreb";
    }

    /**
     * 上传头像
     */
    public static final String getUploadFaceUrl() {
        // Unlike its neighbours, this joins Config.IMG_DOMAIN, so avatar uploads go to the image
        // host and follow that field independently of WEB_DOMAIN.
        return Config.IMG_DOMAIN + "/v1/upload/face";
    }

    public static final String getRegisterUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/register";
    }

    public static final String getFriendConfirmUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/confirm";
    }

    public static final String getUserInfoUrl() {
        return Config.WEB_DOMAIN + "/v1/user/info";
    }

    public static final String getUserUpdateUrl() {
        return Config.WEB_DOMAIN + "/v1/user/update";
    }

    public static final String getContactUploadUrl() {
        return Config.WEB_DOMAIN + "/v1/find/contact/upload";
    }

    public static final String getContactListUrl() {
        return Config.WEB_DOMAIN + "/v1/find/contact/list";
    }

    public static final String getFriendDeleteUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/delete";
    }

    public static final String getFriendNeglectUrl() {
        return Config.WEB_DOMAIN + "/v1/friend/neglect";
    }

    /**
     * SNS社交网络
     */
    public static final String getHomeSNSUrl() {
        return Config.WEB_DOMAIN + "/v1/home/sns";
    }

    public static final String getQTAskUrl() {
        // The sns paths below pair ask, list, detail, add, favourite and praise actions for qt
        // items, answers, comments and cc items, each as a distinct fixed path under /v1/sns.
        return Config.WEB_DOMAIN + "/v1/sns/qtask";
    }

    public static final String getQTListActionUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtlist";
    }

    public static final String getQTInfoUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtinfo";
    }

    public static final String getQTFavListActionUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtfav";
    }

    public static final String getAnsListActionUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtanswers";
    }

    public static final String getAnsAddUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/answeradd";
    }

    public static final String getQTDescUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtdesc";
    }

    public static final String getCommentListUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/commentlist";
    }

    public static final String getCommentAddUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/commentadd";
    }

    public static final String getQTFavoriteUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtfavorite";
    }

    public static final String getQTSolveUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtsolve";
    }

    public static final String getHomeIndexUrl() {
        return Config.WEB_DOMAIN + "/v1/home/index";
    }

    public static final String getSelfUrl() {
        return Config.WEB_DOMAIN + "/v1/user/self";
    }

    public static final String getHomeDiscoveryUrl() {
        return Config.WEB_DOMAIN + "/v1/home/discovery";
    }

    public static final String getCCListActionUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/cclist";
    }

    public static final String getCCInfoUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/ccinfo";
    }

    public static final String getFindPlayerListUrl() {
        // Identical result to getFindListUrl.
        return Config.WEB_DOMAIN + "/v1/find/player/list";
    }

    public static final String getHomeMessageUrl() {
        return Config.WEB_DOMAIN + "/v1/home/message";
    }

    public static final String getUserUrl(String appId, String channelId, String uid) {
        // Builds a web page path rather than a /v1 API path, inserting the three arguments
        // unchanged after the g, c and u markers. For example, appId 12, channelId 3 and uid 45
        // give WEB_DOMAIN + /web/user/g/12/c/3/u/45. Nothing is encoded, and a null argument
        // becomes the text null through Java string concatenation.
        return Config.WEB_DOMAIN + "/web/user/g/" + appId + "/c/" + channelId + "/u/" + uid;
    }

    public static final String getGameUrl(String appId, String channelId) {
        // Same pattern as getUserUrl without the user segment: appId 12 and channelId 3 give
        // WEB_DOMAIN + /web/game/g/12/c/3.
        return Config.WEB_DOMAIN + "/web/game/g/" + appId + "/c/" + channelId;
    }

    public static final String geCCAskUrl() {
        // Resolves to ccadd, the cc counterpart of the qtask path returned by getQTAskUrl.
        return Config.WEB_DOMAIN + "/v1/sns/ccadd";
    }

    public static final String getCCCommentListUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/cccommentlist";
    }

    public static final String getCCCommentAddUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/cccommentadd";
    }

    public static final String getCCPraiseUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/ccpraise";
    }

    public static final String getAnsPraiseUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/answerpraise";
    }

    public static final String getNoticeListUrl() {
        return Config.WEB_DOMAIN + "/v1/message/notice/list";
    }

    public static final String getQTInviteUrl() {
        return Config.WEB_DOMAIN + "/v1/sns/qtinvite";
    }

    public static final String getPushInitUrl() {
        return Config.WEB_DOMAIN + "/v1/push/init";
    }

    public static final String getPushFeedbackUrl() {
        return Config.WEB_DOMAIN + "/v1/push/feedback";
    }

    public static final String getMsgListUrl() {
        return Config.WEB_DOMAIN + "/v1/user/msglist";
    }

    public static final String getMsgSendUrl() {
        return Config.WEB_DOMAIN + "/v1/user/msgsend";
    }

    public static final String getWebNewsUrl(String id) {
        // The id is appended unchanged after /web/news/n/, so id 7 yields WEB_DOMAIN +
        // /web/news/n/7. A null id becomes the text null.
        return Config.WEB_DOMAIN + "/web/news/n/" + id;
    }
    /**
     * 检测是否需要升级
     * 
     * @param context
     * @param sdk
     * @return
     */
    public static final String getWebUpdateUrl(Context context, String sdk) {
        // Gets the app id from Config.getAPPID with the given Context and the channel from
        // ManifestUtil.getMarketCode, then appends the caller's sdk value under /v/ and a fixed
        // literal under /sdk/. With app id 12, market code 3 and sdk 5, the path is
        // /web/update/g/12/c/3/v/5/sdk/ followed by that literal. Both helpers run on every
        // invocation, so their current values are used.
        return Config.WEB_DOMAIN + "/web/update/g/" + Config.getAPPID(context) + "/c/"
                + ManifestUtil.getMarketCode() + "/v/" + sdk + "/sdk/2.0.7";
    }
    
    public static final String getPushBeatUrl(){
    	// Shares the /v1/push prefix with getPushInitUrl and getPushFeedbackUrl.
    	return Config.WEB_DOMAIN + "/v1/push/heartbeat";
    }
    
    //举报
    public static final String getReportUrl(){
    	return Config.WEB_DOMAIN + "/v1/user/report";
    }
    
    public static final String getAnsDetailUrl(){
    	return Config.WEB_DOMAIN + "/v1/sns/answerdetail";
    }
    
    /**
     * 获取用户数据信息
     */
    public static final String getUserDataUrl(){
    	return Config.WEB_DOMAIN + "/v1/user/data";
    }
    
    /**
     * 激活统计
     */
    public static final String getActivatedUrl(){
    	// Both tracking endpoints, active here and share below, live under /v1/track.
    	return Config.WEB_DOMAIN + "/v1/track/active";
    }
    
    /**
     * 分享统计
     */
    public static final String getTrackShareUrl(){
    	return Config.WEB_DOMAIN+"/v1/track/share";
    }

    /**
     * 获取支付宝支付短信服务
     */
    public static final String getAlipayMsg(){
    	return Config.WEB_DOMAIN+"/v1/pay/send/alipay";
    }

    public static final String getFaFaUrl(){
    	// Resolves to /v1/pay/prepay/url, one of the /v1/pay paths along with the alipay send,
    	// product list and SMS config endpoints.
    	return Config.WEB_DOMAIN+"/v1/pay/prepay/url";
    }

    /**
     * 获取支付商品列表
     */
    public static final String getPayList(){
    	return Config.WEB_DOMAIN + "/v1/pay/prod/list";
    }
    
    /**
     * 签到
     */
    public static final String getSigninUrl(){
    	return Config.WEB_DOMAIN + "/v1/act/signin";
    }
    
    /**
     * 选取PK用户
     */
    public static final String getPkselectUrl(){
    	return Config.WEB_DOMAIN + "/v1/fight/pkselect";
    }
    
    /**
     * 创建PK
     */
    public static final String getPkCreateUrl(){
    	return Config.WEB_DOMAIN + "/v1/fight/pkcreate";
    }
    
    /**
     * PK列表
     */
    public static final String getPkListUrl(){
    	return Config.WEB_DOMAIN + "/v1/fight/pklist";
    }
    
    public static final String getPkResultUrl(){
    	// Completes the /v1/fight set alongside pkselect, pkcreate, pklist and pkshare.
    	return Config.WEB_DOMAIN + "/v1/fight/pkresult";
    }
    
    
    /**
     * 发起PK分享统计
     */
    public static final String getPKShareUrl(){
    	return Config.WEB_DOMAIN + "/v1/fight/pkshare";
    }
    
    /**
     *短信支付 
     */
    public static final String getPaySMSConfigUrl(){
    	return Config.WEB_DOMAIN + "/v1/pay/send/sms/sf";
    }
    
    /**
     * 获取游戏档
     */
    public static final String getGameLoadUrl(){
    	return Config.WEB_DOMAIN + "/v1/game/load";
    }
    
    /**
     * 游戏存档
     */
    public static final String getGameSaveUrl(){
    	// Pairs with getGameLoadUrl; both sit under /v1/game, as does the popup list.
    	return Config.WEB_DOMAIN + "/v1/game/save";
    }
    
    /**
     * 游戏推广列表
     * @return
     */
    public static final String getGamePopUrl(){
    	return Config.WEB_DOMAIN + "/v1/game/popup";
    }
    
    /**
     * 推广拉新
     */
    public static final String getC2CJoinUrl(){
    	// Uses the /v1/tui prefix, which no other method here uses.
    	return Config.WEB_DOMAIN + "/v1/tui/join";
    }
    
    /**
     * 获取转赠资源
     */
    public static final String getC2CUserUrl(){
    	// Returns an empty string instead of a URL when StringUtils.isNull reports Config.TOKEN as
    	// absent. Callers must check for an empty result before making a request with it.
    	if(StringUtils.isNull(Config.TOKEN))return "";
    	// Uses Config.FAFA_DOMAIN and the no-argument Config.getAPPID overload, and places the
    	// token itself in the path. For example, token abc and app id 12 give FAFA_DOMAIN +
    	// /auth/gate/token/abc/gid/12. Unlike the WEB_DOMAIN endpoints, this path has no /v1
    	// prefix.
    	return Config.FAFA_DOMAIN + "/auth/gate/token/"+Config.TOKEN+"/gid/"+Config.getAPPID();
    }

}
