/*
 * Shows the profile tab: a not-logged-in panel, or for a logged-in user the profile, its counters,
 * an unread-message badge and a horizontal list of up to five plans. The login state, read at
 * creation or passed to loginStatusChange, decides whether getNewMessageCount, getUserInfo and
 * getPlanList run, and each fills its views in its own HTTP callback. getType tells getUserInfo
 * whether to show a loading dialog, end a pull-to-refresh, or do neither. planList is shared with
 * PlanAdapter and the item click listener, so it is cleared and refilled in place rather than
 * replaced.
 */
package com.zalvolio.wyh.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseFragment;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.activity.secret.SecretDetailActivity;
import com.zalvolio.wyh.activity.user.CompleteSecretActivity;
import com.zalvolio.wyh.activity.user.MessageActivity;
import com.zalvolio.wyh.activity.user.MyPostActivity;
import com.zalvolio.wyh.activity.user.UserInfoActivity;
import com.zalvolio.wyh.adapter.secret.PlanAdapter;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.secret.Plan;
import com.zalvolio.wyh.model.secret.PlantListData;
import com.zalvolio.wyh.model.user.User;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.widget.HorizontalListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * 初始化获取
     */
    public static final int GET_TYPE_INIT = 0;
    /**
     * 刷新
     */
    public static final int GET_TYPE_REFRESH = 1;
    /**
     * 刷新隐藏
     */
    public static final int GET_TYPE_HIDE_REFRESH = 2;

    /**
     * 设置个人资料
     */
    private static final int REQUEST_CODE_USER_INFO = 1000;

    /**
     * These two panels are toggled as a pair; getUserInfo switches to the logged-in one before its
     * request returns.
     */
    private LinearLayout notLoginLayout;
    private LinearLayout loginLayout;//登录布局

    /**
     * Pull-to-refresh reloads only the profile; message count and plans are not fetched again by
     * it.
     */
    private RefreshLayout refreshLayout;

    private RelativeLayout remindLayout;
    private TextView remindTextView;

    private ImageView iconImageView;
    private TextView nicknameTextView;
    private TextView userSignTextView;

    private TextView postTextView;
    private TextView notesTextView;
    private TextView fansTextView;
    private TextView praisedTextView;
    private TextView reviewTextView;

    private HorizontalListView planListView;
    private TextView planEmptyTextView;

    /**
     * Created once, on the first non-empty plan result, and bound to planList; later results go
     * through refresh.
     */
    private PlanAdapter planAdapter;

    /**
     * Last profile parsed from the server; null until the first successful load or after a reply
     * that fails to parse, and then passed as is to UserInfoActivity.
     */
    private User user;
    private List<Plan> planList;//计划列表

    @Override
    protected int setContentView() {
        return R.layout.fragment_main_my;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Layout
        notLoginLayout = findViewById(R.id.f_my_not_login_ll);
        findViewById(R.id.f_my_login_txt).setOnClickListener(this);
        loginLayout = findViewById(R.id.f_my_login_ll);

        refreshLayout = findViewById(R.id.f_my_smartRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The profile is a single page, so only pull-to-refresh is used.
        refreshLayout.setEnableLoadMore(false);

        remindLayout = findViewById(R.id.f_my_remind_ll);
        remindLayout.setOnClickListener(this);
        remindTextView = findViewById(R.id.f_my_remind_txt);

        // 个人资料
        findViewById(R.id.f_my_user_info_ll).setOnClickListener(this);
        iconImageView = findViewById(R.id.f_my_user_icon_img);
        nicknameTextView = findViewById(R.id.f_my_nickname_txt);
        userSignTextView = findViewById(R.id.f_my_user_sign_txt);

        // 家签
        findViewById(R.id.f_my_post_ll).setOnClickListener(this);
        postTextView = findViewById(R.id.f_my_post_txt);
        notesTextView = findViewById(R.id.f_my_notes_txt);
        fansTextView = findViewById(R.id.f_my_fans_txt);
        findViewById(R.id.f_my_praised_ll).setOnClickListener(this);
        praisedTextView = findViewById(R.id.f_my_praised_txt);
        findViewById(R.id.f_my_review_ll).setOnClickListener(this);
        reviewTextView = findViewById(R.id.f_my_review_txt);

        // 家计划
        findViewById(R.id.f_my_complete_secret_txt).setOnClickListener(this);
        planListView = findViewById(R.id.f_my_plan_listView);
        planEmptyTextView = findViewById(R.id.f_my_plan_empty_txt);

        // The same branch logic is repeated in loginStatusChange; changes to one should be
        // mirrored in the other.
        if (app.isLogin()) {
            remindLayout.setVisibility(View.VISIBLE);
            getNewMessageCount();

            getUserInfo(GET_TYPE_INIT);

            // The list is cleared before reloading (getPlanList's answer replaces it too); reusing
            // the same list object keeps the adapter pointing at it.
            if (planList == null) {
                planList = new ArrayList<>();
            } else {
                planList.clear();
            }
            getPlanList();
        } else {
            remindLayout.setVisibility(View.GONE);

            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_my_login_txt:// 立即登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.f_my_remind_ll:// 消息提醒
                // The badge is hidden at once on opening messages; it only comes back when a later
                // getNewMessageCount answers with a count above zero.
                remindTextView.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.f_my_user_info_ll:// 个人资料
                Intent userInfoIntent = new Intent(getActivity(), UserInfoActivity.class);
                // user can still be null here if the profile has not loaded yet or failed to
                // parse.
                userInfoIntent.putExtra(Constants.EXTRA_USER_ITEM, user);
                startActivityForResult(userInfoIntent, REQUEST_CODE_USER_INFO);
                break;
            case R.id.f_my_post_ll:// 家签
                startActivity(new Intent(getActivity(), MyPostActivity.class));
                break;
            case R.id.f_my_praised_ll:// 收到的赞
                Intent praisedIntent = new Intent(getActivity(), MessageActivity.class);
                praisedIntent.putExtra(Constants.EXTRA_MESSAGE_TAB_INDEX, MessageActivity.TAB_LIKE);
                startActivity(praisedIntent);
                break;
            case R.id.f_my_review_ll:// 收到的评论
                Intent reviewIntent = new Intent(getActivity(), MessageActivity.class);
                reviewIntent.putExtra(Constants.EXTRA_MESSAGE_TAB_INDEX, MessageActivity.TAB_REVIEW);
                startActivity(reviewIntent);
                break;
            case R.id.f_my_complete_secret_txt:// 查看全部家计划
                startActivity(new Intent(getActivity(), CompleteSecretActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_USER_INFO:
                // The profile is reloaded only when the info screen reports RESULT_OK, with the
                // loading dialog as on first load.
                if (resultCode == Activity.RESULT_OK) {
                    getUserInfo(GET_TYPE_INIT);
                }
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getUserInfo(GET_TYPE_REFRESH);
    }

    /**
     * 登录状态
     *
     * @param isLogin
     */
    public void loginStatusChange(boolean isLogin) {
        // Uses the views bound in onActivityCreated, so it must not run before that.
        if (isLogin) {
            remindLayout.setVisibility(View.VISIBLE);
            getNewMessageCount();

            getUserInfo(GET_TYPE_INIT);

            if (planList == null) {
                planList = new ArrayList<>();
            } else {
                planList.clear();
            }
            getPlanList();
        } else {
            remindLayout.setVisibility(View.GONE);

            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏刷新
     */
    public void hideRefresh() {
        // Reloads the profile silently: GET_TYPE_HIDE_REFRESH shows no dialog and finishes no
        // refresh indicator.
        getUserInfo(GET_TYPE_HIDE_REFRESH);
    }

    /**
     * 刷新家计划列表
     */
    public void planChange() {
        // 家计划列表
        if (planList == null) {
            // planList is null until a logged-in load has happened, so it is created here if
            // needed.
            planList = new ArrayList<>();
        } else {
            planList.clear();
        }
        getPlanList();
    }

    /**
     * 家计划进度刷新
     */
    public void planProgressChange(String planId) {
        // Counts one more completed lesson for the plan with this id: the model is always updated,
        // and the row on screen only when it is visible.
        if (TextUtils.isEmpty(planId)) return;

        if (planList != null && planList.size() > 0) {
            for (int i = 0; i < planList.size(); i++) {
                if (planId.equals(planList.get(i).getId())) {
                    // Child views are numbered from the first visible item, so list index i maps
                    // to child i - pos; e.g. i = 4 with pos = 2 is child 2.
                    int pos = planListView.getFirstVisiblePosition();
                    View view = planListView.getChildAt(i - pos);

                    int snum = StringUtil.strToInt(planList.get(i).getSnum());
                    // One step is added and capped at the total: with snum 10, ysum "9" becomes 10
                    // and "10" stays 10. The model is written before the visibility check so a row
                    // scrolled in later shows the new value.
                    int ysum = StringUtil.strToInt(planList.get(i).getYsum()) + 1;

                    ysum = (ysum > snum) ? snum : ysum;
                    planList.get(i).setYsum(String.valueOf(ysum));

                    // 该项不在可见范围内时没有对应的子视图
                    if (view == null) break;

                    TextView progressTextView = view.findViewById(R.id.i_plan_progress_txt);
                    ProgressBar progressBar = view.findViewById(R.id.i_plan_progressBar);

                    progressTextView.setText(getString(R.string.lesson_progress) + "：" + ysum + "/" + snum);
                    // When snum is 0, ysum is capped to 0 and this branch sets 100, so the
                    // division below never divides by zero.
                    if (ysum >= snum) {
                        progressBar.setProgress(100);
                    } else {
                        // Integer percentage, rounded down: ysum 3 of snum 8 gives 300 / 8 = 37.
                        progressBar.setProgress(ysum * 100 / snum);
                    }

                    break;
                }
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo(final int getType) {
        // The logged-in panel is shown straight away, before the profile arrives.
        notLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // Only the initial load shows a dialog; the matching dismiss or finishRefresh in both
        // callbacks depends on the same getType.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }

        API.getInstance().getUserInfo(app.getAccessToken(),
                new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_REFRESH) {
                            refreshLayout.finishRefresh(true);
                        }

                        // If the reply cannot be parsed into a User, a toast is shown and the
                        // views keep their previous values, but user is now null.
                        user = JSON.parseObject(result, User.class);
                        if (user == null) {
                            showToast(R.string.get_failed);
                        } else {
                            initLoginView();
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_REFRESH) {
                            refreshLayout.finishRefresh(false);
                        }

                        // On failure the profile views keep whatever they showed before.
                        showHttpFailureView(error);
                    }
                });
    }

    /**
     * 初始化登录后的界面
     */
    private void initLoginView() {
        // 头像
        app.loaderUserIconThumbnail(user.getAvatar_url(), iconImageView);

        nicknameTextView.setText(ValueHandler.unEmpty(user.getNickname(), getString(R.string.empty_value)));
        userSignTextView.setText(ValueHandler.unEmpty(user.getIntroduction(), getString(R.string.no_setting)));

        postTextView.setText(ValueHandler.unEmpty(user.getMy_post(), "0"));
        notesTextView.setText(ValueHandler.unEmpty(user.getMy_attention(), "0"));
        fansTextView.setText(ValueHandler.unEmpty(user.getMy_fans(), "0"));
        praisedTextView.setText(ValueHandler.unEmpty(user.getMy_thumbs_up(), "0"));
        reviewTextView.setText(ValueHandler.unEmpty(user.getMy_comment(), "0"));
    }

    /**
     * 获取新消息数量
     */
    private void getNewMessageCount() {
        // With no stored time the current moment is sent, so the first check counts only messages
        // from now on.
        long lastTime = app.getPreferenceHandler().getLong(Constants.SP_MESSAGE_LAST_TIME, System.currentTimeMillis());
        API.getInstance().getNewMessageCount(app.getAccessToken(),
                lastTime,
                new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            int num = StringUtil.strToInt(result);
                            // Counts are capped for the badge, e.g. "150" shows 99. Zero or below
                            // hides it, and an empty reply or a failed request leaves it as it
                            // was.
                            num = num > 99 ? 99 : num;

                            if (num > 0) {
                                remindTextView.setVisibility(View.VISIBLE);
                                remindTextView.setText(String.valueOf(num));
                            } else {
                                remindTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpError error) { }
                });
    }

    /**
     * 获取家计划列表
     */
    private void getPlanList() {
        // The first 5 plans in progress (status 0).
        API.getInstance().getPlanList(app.getAccessToken(),
                DefConfig.PAGE_INDEX_START,
                5,
                0,
                new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        // Up to five plans in progress are requested, starting at
                        // DefConfig.PAGE_INDEX_START.
                        PlantListData planListData = JSON.parseObject(result, PlantListData.class);
                        // Each answer replaces the plans, so two loads that overlap (a login
                        // change, then a plan change) do not add them twice.
                        planList.clear();
                        if (planListData != null && planListData.getList() != null && planListData.getList().size() != 0) {
                            planList.addAll(planListData.getList());
                        }
                        // Runs on failure too; because callers clear planList before requesting, a
                        // failed load shows the empty text.
                        initPlanListView();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        initPlanListView();
                    }
                });
    }

    /**
     * 初始化家计划列表
     */
    private void initPlanListView() {
        // An empty or null list shows the empty text in place of the horizontal list.
        if (planList != null && planList.size() != 0) {
            planEmptyTextView.setVisibility(View.GONE);
            planListView.setVisibility(View.VISIBLE);

            // The adapter and click listener are set up once; later calls hand the same planList
            // to refresh.
            if (planAdapter == null) {
                planAdapter = new PlanAdapter(getActivity(), planList);
                planListView.setAdapter(planAdapter);

                planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A click position past the end of planList is ignored, as is a null
                        // entry, so no detail screen is opened without a plan id.
                        if (i >= planList.size()) return;

                        Plan plan = planList.get(i);
                        if (plan == null) return;

                        Intent intent = new Intent(getActivity(), SecretDetailActivity.class);
                        intent.putExtra(Constants.EXTRA_SECRET_ID, plan.getId());
                        startActivity(intent);
                    }
                });
            } else {
                planAdapter.refresh(planList);
            }
        } else {
            planEmptyTextView.setVisibility(View.VISIBLE);
            planListView.setVisibility(View.GONE);
        }
    }
}
