/*
 * Turns touches on the floating ball into taps, drags and edge snaps. A down records the start
 * point, cancels any animation and stamps downTime. Moves in the normal state shift ball and
 * shadow by the clamped delta and pick a direction drawable at most every 200 ms. They also rule
 * out a tap once the finger strays past twice the slop. An up opens the social screen on a tap,
 * then slides a normal ball to the nearer side or shows a hidden one. It reads and writes
 * QTMIViewManager's static fields, mainly state, isMoving, downTime and markParams.
 */
package com.obtavan.gamesdk.mi;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

class TouchListener implements OnTouchListener {

    /**
     * Raw screen coordinates: down values mark where the gesture began, last values where the ball
     * was last moved from; an up sets them to -1.
     */
    int downX = 0;
    int downY = 0;
    float dx = 0;
    float dy = 0;
    int lastX = 0;
    int lastY = 0;
    int lastDx = 0;
    int lastDy = 0;

    /**
     * Time of the last direction-drawable update, used to limit updates to one per 200 ms.
     */
    long lastTime = 0;

    /**
     * Cleared once the finger moves past twice the slop; a tap also needs the net move to be under
     * one slop at release.
     */
    boolean canClick = true;

    public TouchListener() {
        downX = 0;
        downY = 0;
        dx = 0;
        dy = 0;
        // Clears the shared drag flag so a fresh listener does not inherit a stuck drag.
        QTMIViewManager.isMoving = false;
        canClick = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                handleActionDown(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handleActionUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                return handleActionMove(event);
            }
            default:
                break;
        }
        // Down, up and other actions report the event as consumed so the view keeps receiving the
        // gesture.
        return true;
    }

    private void handleActionDown(MotionEvent event) {
        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();

        // Stops any slide or hide so the ball stays under the finger; the downTime stamp makes
        // pending delayed hides drop.
        QTMIViewManager.cancelAnim();
        canClick = true;
        QTMIViewManager.downTime = System.currentTimeMillis();
        LogDebugger.info("QTMIViewManager", "ACTION_Down"
                + "downX " + downX + " downY " + downY);
    }

    private boolean handleActionMove(MotionEvent event) {

        // Set before the checks so running ANIM_MI frames stop at once; the early returns clear it
        // again.
        QTMIViewManager.isMoving = true;

        if (QTMIViewManager.mMark == null || !QTMIService.isInGame) {
            QTMIViewManager.isMoving = false;
            return false;
        }

        LogDebugger.info("QTMIViewManager", "Action_Move state = "
                + QTMIViewManager.state);
        // 1 隐藏, 2 完全隐藏
        if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE
                || QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
            QTMIViewManager.isMoving = false;
            return false;
        }
        else if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) { // 正常显示
            // 销毁之前的点击事件
            if (downX > 0) {

                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;

                // 小球左上角坐标
                int l = QTMIViewManager.markParams.x;
                int t = QTMIViewManager.markParams.y;

                LogDebugger.info("QTMIViewManager", "ACTION_MOVE l " + l
                        + " t " + t + " w " + QTMIViewManager.width
                        + " h " + QTMIViewManager.height);

                LogDebugger.info("QTMIViewManager", "ACTION_MOVE dx " + dx
                        + " dy " + dy + " lastX " + lastX + " lastY "
                        + lastY);

                // Clamps the delta so the full-size ball stays on screen, e.g. l 950, width 100,
                // maxRight 1080 and dx 50 give dx 30.
                if (l + dx < QTMIViewManager.minLeft)
                    dx = QTMIViewManager.minLeft - l;
                if (l + QTMIViewManager.width + dx > QTMIViewManager.maxRight)
                    dx = QTMIViewManager.maxRight - l - QTMIViewManager.width;

                if (t + dy < QTMIViewManager.minTop)
                    dy = QTMIViewManager.minTop - t;
                if (t + QTMIViewManager.height + dy > QTMIViewManager.maxBottom)
                    dy = QTMIViewManager.maxBottom - t
                            - QTMIViewManager.height;

                // Ignores moves of 2 px or less; because lastX and lastY advance only when the
                // ball moves, small steps add up until they pass this limit.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    // 设置小球运动方向
                    setDirection(event);

                    // A copy of the event turned into ACTION_CANCEL is passed through onTouch,
                    // where it reaches the default branch.
                    MotionEvent ev = MotionEvent.obtain(event);
                    ev.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    onTouch(QTMIViewManager.mMark, ev);

                    // 移动小球
                    QTMIViewManager.setTranslationXY(dx, dy);

                    // 重置坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                }

                if (canClick) {
                    // Measured from the down point, not the last step, so slow drags also end the
                    // tap.
                    int mdx = (int) event.getRawX() - downX;
                    int mdy = (int) event.getRawY() - downY;
                    if (Math.abs(mdx) > QTMIViewManager.mSlop * 2
                            || Math.abs(mdy) > QTMIViewManager.mSlop * 2) {
                        canClick = false;
                    }
                }
            } else {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                return true;
            }

        }
        return true;
    }

    private void handleActionUp(MotionEvent event) {

        QTMIViewManager.isMoving = false;

        if (QTMIViewManager.mMark == null || !QTMIService.isInGame) {
            return;
        }

        LogDebugger.info("QTMIViewManager", "Action_Up state = "
                + QTMIViewManager.state + " isAnimating "
                + QTMIViewManager.isAnimating + " canClick " + canClick);

        int mdx = (int) event.getRawX() - downX;
        int mdy = (int) event.getRawY() - downY;

        // A tap needs the normal state, net movement under the slop on both axes, canClick still
        // set and showing enabled.
        if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL
                && Math.abs(mdx) < QTMIViewManager.mSlop
                && Math.abs(mdy) < QTMIViewManager.mSlop && canClick
                && QTMIViewManager.needShow) {
            if (!StringUtils.isNull(QTMIViewManager.initTab)) {
                ObtaVan.qt_openSNS(QTMIViewManager.mContext,
                        QTMIViewManager.initTab);
            } else {
                ObtaVan.qt_openSNS(QTMIViewManager.mContext);
            }
        }
        // With -1 here, a stray move that arrives without a down seeds new start points.
        downX = -1;
        downY = -1;
        lastX = -1;
        lastY = -1;
        // A running animation is left alone; the edge snap starts only when none is active.
        if (QTMIViewManager.isAnimating) {
            return;
        }
        // 处理拖动到边缘的动画
        if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) {

            int curX = QTMIViewManager.markParams.x;
            int curY = QTMIViewManager.markParams.y;

            // Snaps by the ball's centre. With maxRight 1080 and width 100, x 480 has centre 530 <
            // 540 and targets 0, while x 500 has centre 550 and targets 980.
            int target = (curX + QTMIViewManager.width / 2) < (QTMIViewManager.maxRight / 2)
                    ? 0
                    : QTMIViewManager.maxRight - QTMIViewManager.width;

            QTMIViewManager.mQTMIAnimModel.resetAnim();
            QTMIViewManager.mQTMIAnimModel.setTXAnim(curX, target);
            QTMIViewManager.mQTMIAnimModel
                    .setQTMIAnimListener(QTMIViewManager.mMoveAnimListener);
            QTMIViewManager.sendMessage(QTMIViewManager.ANIM_MI); // 动画
        } else if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE ||
                QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
            // Touching a hidden ball, whether dragged or not, plays the show animation.
            QTMIViewManager.showMI();
        }
    }

    /**
     * Uses the motion since the last applied move, at most once per 200 ms. A diagonal level is
     * chosen when lastDx and dy both exceed 2 px in size, and nothing changes when both lastDx and
     * lastDy are under 2 px. Otherwise the larger of lastDx and lastDy picks a horizontal or
     * vertical level.
     */
    void setDirection(MotionEvent event) {
        long timeSpan = System.currentTimeMillis() - lastTime;
        LogDebugger.info("QTMIViewManager", "Action_Move" + "timeSap = "
                + timeSpan);
        if (timeSpan > 200L) {
            lastTime = System.currentTimeMillis();
            lastDx = (int) event.getRawX() - lastX;
            lastDy = (int) event.getRawY() - lastY;
            LogDebugger.info("QTMIViewManager", "ACTION_MOVE" + "lastdx "
                    + lastDx + " lastdy " + lastDy + " mSlop "
                    + QTMIViewManager.mSlop);

            if (Math.abs(lastDx) > 2 && Math.abs(dy) > 2) {
                if (lastDx > 0 && lastDy > 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGTH_DOWN);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveRightDownDrawable");
                } else if (lastDx > 0 && lastDy < 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT_UP);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveRightUpDrawable");
                } else if (lastDx < 0 && lastDy > 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.M_MOVE_LEFT_DOWN);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveLeftDownDrawable");
                } else if (lastDx < 0 && lastDy < 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT_UP);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveLeftUpDrawable");
                }
            } else if (Math.abs(lastDx) < 2 && Math.abs(lastDy) < 2) {
                // 位移太小，保持当前图标
            } else if (Math.abs(lastDx) > Math.abs(lastDy)) {
                if (lastDx > 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveRightDrawable");
                } else if (lastDx < 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveLeftDrawable");
                }
            } else {
                if (lastDy > 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_DOWN);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveDownDrawable");
                } else if (lastDy < 0) {
                    QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_UP);
                    LogDebugger.info("QTMIViewManager",
                            "ACTION_MOVE" + "moveUpDrawable");
                }
            }
        }

    }
}
