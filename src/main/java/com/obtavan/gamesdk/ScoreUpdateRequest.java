/*
 * Posts a score upload and turns the reply into feedback on the given activity. A successful reply
 * whose data holds pkres leads to a PK result dialog or to QTPKResultActivity. Otherwise, text and
 * rank drive a rank-change toast or, on a rise that comes with animation data,
 * QTScoreResultActivity. The last rank for each rid is kept in preferences so that each upload
 * compares against the one before. Both handlers first clear the upload flag with
 * ObtaVan.setUpdateing(false), then report a simplified map to the callback.
 */
package com.obtavan.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.obtavan.gamesdk.activity.QTPKResultActivity;
import com.obtavan.gamesdk.activity.QTScoreResultActivity;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.model.ScoreAnimModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分数上传请求
 */
class ScoreUpdateRequest extends QTPostRequest {
    private final Activity act;
    private final String rid;
    private final QT_RequestCallback callback;

    ScoreUpdateRequest(String url, String postStr, Activity act, String rid, QT_RequestCallback rc) {
        super(url, postStr);
        this.act = act;
        this.rid = rid;
        this.callback = rc;
    }

    @Override
    protected void onSuccess(Map result) {
        // This runs before any parsing, so the flag is already cleared even if a later step
        // throws.
        ObtaVan.setUpdateing(false);

        if(result != null && result.get("code") != null) {
            String code = (String)result.get("code");
            if(!StringUtils.isNull(code) && "0".equals(code)) {
                String dataStr = (String)result.get("data");
                if(!StringUtils.isNull(dataStr)) {
                    // A non-empty pkres selects the PK branch; the rank branch is tried only when
                    // pkres is missing or empty.
                    String pkres = JsonUtils.getValue(dataStr, "pkres");
                    if(!StringUtils.isNull(pkres)) {
                        PKResultModel pkResult = (PKResultModel)JsonUtils.bindData(pkres, PKResultModel.class);
                        // If pkres cannot be bound to PKResultModel, nothing is shown, but the
                        // callback below still reports success.
                        if(pkResult != null) {
                            String pkid = pkResult.getPkid();
                            if(StringUtils.isNull(pkid)) {
                                // 没有 pkid 时弹出对战结果框
                                ObtaVan.qt_showPKDialog(act, pkResult);
                            } else {
                                // 有 pkid 时打开对战结果页
                                if(act != null) {
                                    Intent intent = new Intent(act, QTPKResultActivity.class);
                                    // The result activity receives only the pkid, as the "pkid"
                                    // extra.
                                    intent.putExtra("pkid", pkid);
                                    act.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        String text = JsonUtils.getValue(dataStr, "text");
                        String rank = JsonUtils.getValue(dataStr, "rank");
                        String anmi = JsonUtils.getValue(dataStr, "anmi");

                        // Both text and rank must be present; if either is missing, no toast,
                        // animation or rank update happens.
                        if(!StringUtils.isNull(text)  && !StringUtils.isNull(rank)) {
                            // 显示toast
                            int currentRank = StringUtils.str2Int(rank, 0);
                            // The previous rank is stored per rid and overwritten before the
                            // comparison. A stored 0 means there is no earlier rank.
                            int preRank = SPUtil.getSP(act, "qt_ranking_update_" + rid, 0);
                            SPUtil.setSP(act, "qt_ranking_update_" + rid, currentRank);

                            String str = "";
                            // The up resource is used when the number falls, so a smaller number
                            // is a better rank; e.g. preRank 10 and currentRank 7 give a rise of
                            // 3.
                            if(preRank > 0 && preRank > currentRank) {

                                // The animation path needs anmi longer than 6 characters; a
                                // shorter value such as "{}" falls back to the toast.
                                if(!StringUtils.isNull(anmi) && anmi.length() > 6) {
                                    // 显示动画

                                    ScoreAnimModel model = (ScoreAnimModel)JsonUtils.bindData(anmi, ScoreAnimModel.class);
                                    // If binding fails, no activity starts and no toast is shown
                                    // for this rise.
                                    if(model != null) {
                                        Intent intent = new Intent(act, QTScoreResultActivity.class);
                                        // The model gets the new rank and rid before it becomes
                                        // the "model" extra, which requires ScoreAnimModel to be
                                        // Serializable or Parcelable.
                                        model.setMyplace(String.valueOf(currentRank));
                                        model.setRid(rid);
                                        intent.putExtra("model", model);
                                        act.startActivity(intent);
                                    }
                                } else {
                                    int ratio = preRank - currentRank;
                                    String ri = String.valueOf(ratio);
                                    // The rise fills the resource template first, and that phrase
                                    // then fills text, which the server's value must provide as a
                                    // format string; e.g. a rise of "3" goes into the up template,
                                    // then into text.
                                    str = String.format(act.getString(ResourceUtil.getStringId(act, "qt_string_user_info_rank1_up")), ri);
                                    str = String.format(text, str);

                                    Drawable imageDrawable = act.getResources().getDrawable(ResourceUtil.getDrawableId(act, "qt_icon_see_rank"));
                                    ToastUtil.showBottomToast(act, str, imageDrawable, "ACTION_OPEN_RANK");
                                }
                            } else if(preRank > 0 && preRank < currentRank) {
                                // Here currentRank is larger, so ratio is positive and Math.abs
                                // leaves it unchanged; e.g. going from 5 to 9 gives "4".
                                int ratio = currentRank - preRank;
                                String ri = String.valueOf(Math.abs(ratio));
                                str = String.format(act.getString(ResourceUtil.getStringId(act, "qt_string_user_info_rank1_down")), ri);
                                str = String.format(text, str);

                                Drawable imageDrawable = act.getResources().getDrawable(ResourceUtil.getDrawableId(act, "qt_icon_see_rank"));
                                ToastUtil.showBottomToast(act, str, imageDrawable, "ACTION_OPEN_RANK");
                            } else {
                                // This branch is reached on a first upload (preRank 0) or an
                                // unchanged rank, and the toast shows the current rank itself.
                                str = String.format(act.getString(ResourceUtil.getStringId(act, "qt_string_user_info_rank1_n")), String.valueOf(currentRank));
                                str = String.format(text, str);

                                Drawable imageDrawable = act.getResources().getDrawable(ResourceUtil.getDrawableId(act, "qt_icon_see_rank"));
                                ToastUtil.showBottomToast(act, str, imageDrawable, "ACTION_OPEN_RANK");
                            }
                        }
                    }
                }
            }
        }

        // This runs whatever the code field held, so the callback sees code "0" for every reply
        // that reached onSuccess.
        if (callback != null) {
            Map resultMap = new HashMap();
            resultMap.put("code", "0");
            resultMap.put("msg", "分数已经上传");

            callback.callback(resultMap);
        }
    }

    @Override
    protected void onFailure(Map result) {
        ObtaVan.setUpdateing(false);

        if(callback != null) {
            Map resultMap = new HashMap();
            resultMap.put("code", "-1");
            String msg = "上传分数失败";
            // The server's msg, when present, replaces the default failure text; the cast assumes
            // it is a String, and the code sent on is always "-1".
            if(result != null && result.get("msg") != null) {
                msg = (String)result.get("msg");
            }
            resultMap.put("msg", msg);

            callback.callback(resultMap);
        }
    }
}
