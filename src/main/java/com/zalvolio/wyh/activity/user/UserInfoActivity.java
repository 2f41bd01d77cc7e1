/*
 * Shows the profile of the user passed in by the launching intent and lets them change avatar,
 * nickname, signature, gender and area, with entries for the version check, feedback, logout,
 * account deletion and two bundled legal pages. Every tap goes through one onClick switch.
 * Nickname and signature are edited in other screens and come back through onActivityResult, keyed
 * by request code, while gender, area and avatar are sent to the server from here. The avatar path
 * chains gallery pick, system crop, saving the bitmap to a file, an OSS upload and finally an API
 * call with the uploaded URL. Each confirmed change updates the shared user object and its row and
 * sets RESULT_OK.
 */
package com.zalvolio.wyh.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.dialog.AreaWheelDialog;
import com.zalvolio.wyh.dialog.OSSLoadingDialog;
import com.zalvolio.wyh.dialog.Pick21Dialog;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.lib.oss.OSSCallback;
import com.zalvolio.wyh.lib.oss.OSSHandler;
import com.zalvolio.wyh.model.common.City;
import com.zalvolio.wyh.model.common.Province;
import com.zalvolio.wyh.model.user.Gender;
import com.zalvolio.wyh.model.user.User;
import com.zalvolio.wyh.util.ImageUtil;
import com.zalvolio.wyh.util.ManifestUtil;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.tencent.bugly.beta.Beta;

import java.util.List;

/**
 * Acts as its own click listener and as the cancel listener of the upload progress dialog, so
 * cancelling that dialog reaches onOSSCancel.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, OSSLoadingDialog.OnOSSCancelListener {

    /**
     * These request codes tell apart the four results handled in onActivityResult; they only need
     * to differ from each other within this activity.
     */
    private static final int REQUEST_CODE_GALLERY = 1000;
    private static final int REQUEST_CODE_CROP = 1001;
    private static final int REQUEST_CODE_EDIT_NICKNAME = 1002;
    private static final int REQUEST_CODE_EDIT_USER_SIGN = 1003;

    /**
     * Read from the launching intent, passed on to both edit screens, and changed in place after
     * each confirmed update, so a later edit screen receives the current values.
     */
    private User user;

    private ImageView iconImageView;
    private TextView nicknameTextView;
    private TextView signTextView;
    private TextView genderTextView;
    private TextView areaTextView;

    /**
     * Holds the latest upload so onOSSCancel can stop it; stays null until the first upload and is
     * replaced by each new one.
     */
    private OSSHandler ossHandler;
    /**
     * Created on the first upload and reused by later ones.
     */
    private OSSLoadingDialog ossLoadingDialog;

    /**
     * Cached result of the city list request; while it is null or empty, the list is fetched
     * before the area dialog can open.
     */
    private List<Province> provinceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.user_info_back_imgBtn).setOnClickListener(this);
        findViewById(R.id.user_info_icon_ll).setOnClickListener(this);
        iconImageView = findViewById(R.id.user_info_icon_img);
        findViewById(R.id.user_info_nickname_ll).setOnClickListener(this);
        nicknameTextView = findViewById(R.id.user_info_nickname_txt);
        findViewById(R.id.user_info_sign_ll).setOnClickListener(this);
        signTextView = findViewById(R.id.user_info_sign_txt);
        findViewById(R.id.user_info_gender_ll).setOnClickListener(this);
        genderTextView = findViewById(R.id.user_info_gender_txt);
        findViewById(R.id.user_info_area_ll).setOnClickListener(this);
        areaTextView = findViewById(R.id.user_info_area_txt);
        findViewById(R.id.user_info_version_ll).setOnClickListener(this);
        TextView versionTxt = findViewById(R.id.user_info_version_txt);
        findViewById(R.id.user_info_feedback_ll).setOnClickListener(this);
        findViewById(R.id.user_info_logout_txt).setOnClickListener(this);
        findViewById(R.id.user_info_delete_account_txt).setOnClickListener(this);
        findViewById(R.id.user_info_user_agreement_txt).setOnClickListener(this);
        findViewById(R.id.user_info_privacy_policy_txt).setOnClickListener(this);
        // Without a user there is nothing to show or edit, so the screen reports an error and
        // closes; the views are filled only in the else branch.
        user = (User) getIntent().getSerializableExtra(Constants.EXTRA_USER_ITEM);
        if (user == null) {
            showToast(R.string.data_error);
            finish();
        } else {
            app.loaderUserIconThumbnail(user.getAvatar_url(), iconImageView);
            nicknameTextView.setText(ValueHandler.unEmpty(user.getNickname(), getString(R.string.empty_value)));
            signTextView.setText(ValueHandler.unEmpty(user.getIntroduction(), getString(R.string.no_setting)));
            genderTextView.setText(getGenderNameRes(user.getSex()));
            // Joins the parts with a full-width comma: province A with city B gives "A，B", a city
            // alone gives "，B", and neither gives an empty string that falls back to the
            // no-setting text.
            String areaStr = "";
            if (!TextUtils.isEmpty(user.getProvince())) {
                areaStr += user.getProvince();
            }
            if (!TextUtils.isEmpty(user.getCity())) {
                areaStr += "，" + user.getCity();
            }
            areaTextView.setText(ValueHandler.unEmpty(areaStr, getString(R.string.no_setting)));
            versionTxt.setText(ManifestUtil.getAppVersionName(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_back_imgBtn:
                finish();
                break;
            case R.id.user_info_icon_ll:
                // ACTION_PICK with an image MIME type lets any gallery app return a picture; its
                // result starts the crop step.
                Intent photoIntent = new Intent();
                photoIntent.setAction(Intent.ACTION_PICK);
                photoIntent.setType("image/*");
                startActivityForResult(photoIntent, REQUEST_CODE_GALLERY);
                break;
            case R.id.user_info_nickname_ll:
                Intent nicknameIntent = new Intent(this, EditNicknameActivity.class);
                nicknameIntent.putExtra(Constants.EXTRA_USER_ITEM, user);
                startActivityForResult(nicknameIntent, REQUEST_CODE_EDIT_NICKNAME);
                break;
            case R.id.user_info_sign_ll:
                Intent signIntent = new Intent(this, EditUserSignActivity.class);
                signIntent.putExtra(Constants.EXTRA_USER_ITEM, user);
                startActivityForResult(signIntent, REQUEST_CODE_EDIT_USER_SIGN);
                break;
            case R.id.user_info_gender_ll:
                // The dialog lists male first and female second, and the chosen position indexes
                // Gender.values(), so the enum constants must stay in that order. The bounds check
                // ignores any position without a matching constant.
                new Pick21Dialog(this, R.string.male, R.string.female, new Pick21Dialog.Pick21ItemClickListener() {
                    @Override
                    public void onPickItemClick(int position) {
                        if (position < Gender.values().length) {
                            updateGender(Gender.values()[position]);
                        }
                    }
                }).show();
                break;
            case R.id.user_info_area_ll:
                showAreaSelect();
                break;
            case R.id.user_info_version_ll:
                // Asks the Bugly Beta library to check for an app upgrade.
                Beta.checkAppUpgrade();
                break;
            case R.id.user_info_feedback_ll:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.user_info_logout_txt:
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
                logoutBuilder.setTitle(R.string.logout);
                logoutBuilder.setMessage(R.string.logout_hint);
                logoutBuilder.setNegativeButton(R.string.cancel, null);
                // The session is cleared and the screen closed only after the user confirms;
                // cancel does nothing.
                logoutBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.logout();
                        finish();
                    }
                });
                logoutBuilder.create().show();
                break;
            case R.id.user_info_delete_account_txt:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
                deleteBuilder.setTitle(R.string.delete_account);
                deleteBuilder.setMessage(R.string.delete_account_hint);
                deleteBuilder.setNegativeButton(R.string.cancel, null);
                deleteBuilder.setPositiveButton(R.string.confirm_delete_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog();
                        // Sends the access token, the number 2 and a fixed reason text. The local
                        // session is cleared and the screen closed only on success. On failure the
                        // user stays signed in and sees the error.
                        API.getInstance().feedbackLogout(app.getAccessToken(), 2, "注销账号", new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String result) {
                                dismissLoadingDialog();
                                showToast(R.string.delete_account_successful);
                                app.logout();
                                finish();
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                dismissLoadingDialog();
                                showHttpFailureView(error);
                            }
                        });
                    }
                });
                deleteBuilder.create().show();
                break;
            case R.id.user_info_user_agreement_txt:
                app.gotoBrowserActivity(this, "file:///android_asset/user_agreement.html");
                break;
            case R.id.user_info_privacy_policy_txt:
                app.gotoBrowserActivity(this, "file:///android_asset/privacy_policy.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A cancelled pick or an empty result leaves the avatar unchanged.
            if (resultCode == RESULT_OK && data != null) {
                doCropPhoto(data.getData());
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The cropped image comes back as a Bitmap under the "data" extra because
                    // doCropPhoto sets return-data to true.
                    Bitmap bitmap = extras.getParcelable("data");
                    if (bitmap != null) {
                        // Using the current time in milliseconds as the name gives each crop its
                        // own file. The path is computed twice, once to write and once to upload,
                        // and both must use the same fileName.
                        String fileName = String.valueOf(System.currentTimeMillis());
                        ImageUtil.bitmapToFile(bitmap, app.getUserIconCorpPath(fileName));
                        uploadImg(new String[]{app.getUserIconCorpPath(fileName)});
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_NICKNAME) {
            if (resultCode == RESULT_OK && data != null) {
                String nickname = data.getStringExtra(Constants.EXTRA_USER_NICKNAME);
                // An empty nickname is ignored: the old value stays on screen and no result is
                // set.
                if (!TextUtils.isEmpty(nickname)) {
                    user.setNickname(nickname);
                    nicknameTextView.setText(nickname);
                    // Tells the launching screen the profile changed; once set, it stays set even
                    // if a later edit fails.
                    setResult(RESULT_OK);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_USER_SIGN) {
            if (resultCode == RESULT_OK && data != null) {
                String userSign = data.getStringExtra(Constants.EXTRA_USER_SIGN);
                if (!TextUtils.isEmpty(userSign)) {
                    user.setIntroduction(userSign);
                    signTextView.setText(userSign);
                    setResult(RESULT_OK);
                }
            }
        }
    }

    @Override
    public void onOSSCancel() {
        // ossHandler is null until the first upload starts, so a cancel before then does nothing.
        if (ossHandler != null) {
            ossHandler.stopUpload();
        }
    }

    /**
     * Starts the crop action with a 1:1 aspect ratio and a square output of
     * DefConfig.CORP_USER_ICON_SIZE pixels per side. With return-data set, the result comes back
     * as a bitmap in the intent rather than a file, and onActivityResult handles it under
     * REQUEST_CODE_CROP.
     */
    private void doCropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DefConfig.CORP_USER_ICON_SIZE);
        intent.putExtra("outputY", DefConfig.CORP_USER_ICON_SIZE);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * The progress dialog is shown before the handler exists, and the handler is kept in the field
     * so that dialog's cancel can stop it. Failure only shows a toast. Success hands the first
     * uploaded URL to updateIcon.
     */
    private void uploadImg(String[] paths) {
        showOSSLoadingDialog();
        ossHandler = new OSSHandler(this, app.getOSSPathUserInfo(), paths, new OSSCallback() {
            @Override
            public void onOSSFailed() {
                dismissOSSLoadingDialog();
                showToast(R.string.upload_failed);
            }

            @Override
            public void onProgress(int currentIndex, int count, int percent) {
                if (ossLoadingDialog != null) {
                    // currentIndex counts from zero, so one is added for display: currentIndex 0,
                    // count 1 and percent 40 give the loading text followed by "1/1...40%".
                    int index = currentIndex + 1;
                    String progressStr = getString(R.string.upload_loading) + index + "/" + count + "..." + percent + "%";
                    ossLoadingDialog.setProgressTxt(progressStr);
                }
            }

            @Override
            public void onOSSDone(String[] fileUrlList) {
                dismissOSSLoadingDialog();
                // Only the first URL is used because the crop path uploads a single file. A null
                // or empty list just closes the dialog and leaves the avatar as it was.
                if (fileUrlList != null && fileUrlList.length > 0) {
                    updateIcon(fileUrlList[0]);
                }
            }
        });
        ossHandler.startUpload();
    }

    /**
     * Creates the dialog once with a "0/0...0%" placeholder until the first progress call. The
     * isShowing check keeps a repeated call from showing it twice.
     */
    private void showOSSLoadingDialog() {
        if (ossLoadingDialog == null) {
            ossLoadingDialog = new OSSLoadingDialog(this, this);
            String progressStr = getString(R.string.upload_loading) + 0 + "/" + 0 + "..." + 0 + "%";
            ossLoadingDialog.setProgressTxt(progressStr);
        }
        if (!ossLoadingDialog.isShowing()) {
            ossLoadingDialog.show();
        }
    }

    private void dismissOSSLoadingDialog() {
        if (ossLoadingDialog != null && ossLoadingDialog.isShowing()) {
            ossLoadingDialog.dismiss();
        }
    }

    /**
     * Second half of the avatar change: the upload gave a URL, and the server now stores it. The
     * local user and image change only after the server confirms, and an empty URL sends nothing.
     */
    private void updateIcon(final String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            showLoadingDialog();
            API.getInstance().updateUserIcon(app.getAccessToken(), iconUrl, new HttpCallBack() {
                @Override
                public void onHttpSuccess(String result) {
                    dismissLoadingDialog();
                    user.setAvatar_url(iconUrl);
                    app.loaderUserIconThumbnail(iconUrl, iconImageView);
                    setResult(RESULT_OK);
                }

                @Override
                public void onHttpFailure(HttpError error) {
                    dismissLoadingDialog();
                    showHttpFailureView(error);
                }
            });
        }
    }

    /**
     * Maps a server gender code to its label resource by scanning the enum; a null or unmatched
     * code gives the no-setting text.
     */
    private int getGenderNameRes(String code) {
        for (Gender gender : Gender.values()) {
            if (gender.getCode().equals(code)) {
                return gender.getNameRes();
            }
        }
        return R.string.no_setting;
    }

    /**
     * The label and the user's sex code change only after the server accepts the new code. On
     * failure the old value stays and the error view is shown.
     */
    private void updateGender(final Gender gender) {
        showLoadingDialog();
        API.getInstance().updateUserGender(app.getAccessToken(), gender.getCode(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                dismissLoadingDialog();
                user.setSex(gender.getCode());
                genderTextView.setText(gender.getNameRes());
                setResult(RESULT_OK);
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    /**
     * The city list is fetched only while the cache is empty, and later taps reuse it. A failed
     * request leaves the cache as it was, so the next tap tries again.
     */
    private void showAreaSelect() {
        if (provinceList == null || provinceList.size() == 0) {
            showLoadingDialog();
            API.getInstance().getCityList(app.getAccessToken(), new HttpCallBack() {
                @Override
                public void onHttpSuccess(String jsonStr) {
                    dismissLoadingDialog();
                    // The response is parsed as a JSON array of Province objects. An empty result
                    // stays cached as empty, so the next tap fetches again rather than opening an
                    // empty dialog.
                    provinceList = JSON.parseArray(jsonStr, Province.class);
                    if (provinceList == null || provinceList.size() == 0) {
                        showToast(R.string.get_failed);
                    } else {
                        showAreaSelectorDialog();
                    }
                }

                @Override
                public void onHttpFailure(HttpError error) {
                    dismissLoadingDialog();
                    showHttpFailureView(error);
                }
            });
        } else {
            showAreaSelectorDialog();
        }
    }

    /**
     * The dialog reports only names, so they are looked up again in the cached list to get the IDs
     * the server needs. A pick that matches no province or city is dropped without a request.
     */
    private void showAreaSelectorDialog() {
        AreaWheelDialog wheelDialog = new AreaWheelDialog(this, provinceList, new AreaWheelDialog.AreaSelectOnItemClickListener() {
            @Override
            public void onItemClick(String provinceName, String cityName) {
                Province selectedProvince = getProvinceByName(provinceName);
                City selectedCity = getCityByName(selectedProvince, cityName);
                if (selectedProvince != null && selectedCity != null) {
                    updateUserArea(selectedProvince, selectedCity);
                }
            }
        });
        wheelDialog.show();
    }

    /**
     * Scans the list in order and compares names without regard to case, returning the first
     * match; it returns null when the list is missing, empty or has no match.
     */
    private Province getProvinceByName(String name) {
        if (provinceList != null && provinceList.size() > 0) {
            for (Province province : provinceList) {
                if (province.getName().equalsIgnoreCase(name)) {
                    return province;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the cities of the given province, with the same case-insensitive first-match
     * rule; a null province, a missing city list or no match gives null.
     */
    private City getCityByName(Province province, String cityName) {
        if (province != null) {
            List<City> cityList = province.getList();
            if (cityList != null && cityList.size() > 0) {
                for (City city : cityList) {
                    if (city.getName().equalsIgnoreCase(cityName)) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends both the IDs and the names to the server. On success the numeric IDs are stored on the
     * user as strings, and the row uses the same full-width comma format as onCreate.
     */
    private void updateUserArea(final Province selectedProvince, final City selectedCity) {
        showLoadingDialog();
        API.getInstance().updateUserArea(app.getAccessToken(), selectedProvince.getId(), selectedProvince.getName(), selectedCity.getId(),
                selectedCity.getName(), new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        dismissLoadingDialog();
                        user.setProvince_id(String.valueOf(selectedProvince.getId()));
                        user.setProvince(selectedProvince.getName());
                        user.setCity_id(String.valueOf(selectedCity.getId()));
                        user.setCity(selectedCity.getName());
                        areaTextView.setText(selectedProvince.getName() + "，" + selectedCity.getName());
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        dismissLoadingDialog();
                        showHttpFailureView(error);
                    }
                });
    }
}
