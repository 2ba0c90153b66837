/*
 * Shows a login form with an account field, two password fields and save-password and auto-login
 * checkboxes, backed by a DBUtil key-value store. On creation it loads stored values into the form
 * and jumps straight to IndexScreen when a stored token is longer than one character, unless the
 * intent's "key" extra is "changeUser". Pressing login checks connectivity and input, then runs
 * LoginAsyncTask, which calls HttpService.login off the main thread. Its onPostExecute parses the
 * JSON reply, stores the token, shop fields, upload URL and, optionally, passwords and flags, then
 * opens IndexScreen.
 */
package com.m7788.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.HttpService;
import com.m7788.util.ImageUpload;
import com.tool.utils.DBUtil;
import com.tool.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends Activity implements View.OnClickListener {
    private Bundle bundle;
    /**
     * Set from the "key" intent extra; the value "changeUser" suppresses prefilling the form and
     * the automatic jump to IndexScreen.
     */
    private String key = "";
    private EditText et_account, et_password, et_password2;
    private CheckBox savePass, autoLogin;
    private Button btn_return, btn_login;
    private TextView btn_forget;

    /**
     * Filled by login() on the main thread before the task is executed, then read by
     * doInBackground, so they must be set before execute().
     */
    private String account, userPass, userPass2;

    private DBUtil dbUtil;
    private ProgressDialog progressDialog;

    /**
     * Only unchecking writes to the store; a checked state is persisted only by onPostExecute
     * after a successful login.
     */
    private CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (!savePass.isChecked()) {
                dbUtil.updateRecord("savePass", "false");
            }
        }
    };
    /**
     * Like cbListener, this clears the stored flag immediately, while "true" is written only after
     * a successful login.
     */
    private CompoundButton.OnCheckedChangeListener autoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (!autoLogin.isChecked()) {
                dbUtil.updateRecord("autoLogin", "false");
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.clearMemory(this);
        DataUtil.deleFileInFolder(ImageUpload.getInstance(this).getFileDir());
        setContentView(R.layout.login_screen);
        // The extra may be absent and key then null; every check uses "changeUser".equals(key), so
        // null behaves like any value other than "changeUser".
        key = getIntent().getStringExtra("key");
        // initView must run before initDBdata, because initDBdata writes stored values into these
        // views and checkboxes.
        initView();
        initDBdata();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Init view.
     */
    private void initView() {


        et_account = (EditText) findViewById(R.id.ls_et_account);
        et_password = (EditText) findViewById(R.id.ls_et_password);
        et_password2 = (EditText) findViewById(R.id.ls_et_password2);


        savePass = (CheckBox) findViewById(R.id.ls_ck_save_pass);
        savePass.setOnCheckedChangeListener(cbListener);

        autoLogin = (CheckBox) findViewById(R.id.ls_ck_auto_login);
        autoLogin.setOnCheckedChangeListener(autoListener);

        btn_return = (Button) findViewById(R.id.ls_btn_return);
        btn_return.setOnClickListener(this);

        btn_login = (Button) findViewById(R.id.ls_btn_login);
        btn_login.setOnClickListener(this);

        btn_forget = (TextView) findViewById(R.id.ls_btn_forget);
        btn_forget.setClickable(true);
        btn_forget.setOnClickListener(this);


    }

    /**
     * Init db data.
     */
    private void initDBdata() {
        // dbUtil is opened here and shared by the checkbox listeners and LoginAsyncTask, so it
        // must exist before any checkbox changes.
        dbUtil = new DBUtil(this);
        dbUtil.open();

        String tokenStr = dbUtil.getRecord("token");

        if (!"changeUser".equals(key))
            et_account.setText(dbUtil.getRecord("account"));

        // Stored passwords are restored only when the savePass record is exactly "true".
        if ("true".equals(dbUtil.getRecord("savePass")) && !"changeUser".equals(key)) {

            et_password.setText(dbUtil.getRecord("password"));
            et_password2.setText(dbUtil.getRecord("password2"));
            savePass.setChecked(true);

        }

        // This branch only ticks the box, fills the fields and warns about missing credentials; it
        // sends no login request itself.
        if ("true".equals(dbUtil.getRecord("autoLogin")) && !"changeUser".equals(key)) {//自动登录
            autoLogin.setChecked(true);

            account = dbUtil.getRecord("account");
            userPass = dbUtil.getRecord("password");
            userPass2 = dbUtil.getRecord("password2");

            // Only the account and the first password are checked here; the second password may be
            // empty without a warning.
            if (account.length() <= 0 || userPass.length() <= 0) {
                DataUtil.Alert(LoginScreen.this, "账户或者密码为空，无法自动登录。");
            }
        }

        // The token must be longer than one character: an empty or one-character token keeps the
        // form shown, while a stored "abc" opens IndexScreen at once.
        if (!"changeUser".equals(key) && (tokenStr.length() > 1)) {
            startNextActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ls_btn_login:
                // 登陆
                login();

                break;
            case R.id.ls_btn_return:
                // 跳到注册界面
                Intent intent = new Intent(LoginScreen.this,
                        RegisterScreen.class);
                startActivity(intent);
                break;
            case R.id.ls_btn_forget:
                // 密码找回
                Toast.makeText(this, "该功能暂未开放", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Login.
     */
    private void login() {
        // All three values are trimmed, so input of only spaces counts as empty in the check
        // below.
        account = et_account.getText().toString().trim();
        userPass = et_password.getText().toString().trim();
        userPass2 = et_password2.getText().toString().trim();
        // The account is stored before the network and input checks, so it is remembered even when
        // the attempt stops there.
        dbUtil.updateOrAddRecord("account", account);
        if (DataUtil.isConnectNet(LoginScreen.this)) {
            if (account.length() > 0 && userPass.length() > 0 && userPass2.length() > 0) {
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
                loginAsyncTask.execute();
                // The dialog is created right after execute(), but onPostExecute runs on the main
                // thread only after login() returns, so progressDialog is assigned before it is
                // dismissed.
                progressDialog = ProgressDialog.show(LoginScreen.this,
                        null, "登录中...", true, true);


            } else {
                DataUtil.Alert(LoginScreen.this, "请输入用户名和密码");
            }
        } else {
            DataUtil.Alert(LoginScreen.this, "请先启用网络");
        }
    }

    /**
     * Start next activity.
     */
    private void startNextActivity() {
        Intent intent = new Intent(LoginScreen.this,
                IndexScreen.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // Finishing removes the login screen from the back stack, so going back from IndexScreen
        // does not return here.
        finish();
    }

    /**
     * The type Login async task.
     */
    private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {


        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();

            // A null or empty reply from HttpService.login is treated as a failed login.
            if (result == null || result.toString().length() <= 0) {
                DataUtil.showShortToast(LoginScreen.this, "登录失败");
            } else {
                String json = result.toString();
                try {

                    // When ret is "0", a data error is shown; when it is "1", the fields are read;
                    // any other value shows nothing.
                    String ret = new JSONObject(json).getString("ret");
                    if ("0".equals(ret)) {
                        DataUtil.showShortToast(LoginScreen.this, "数据异常");
                    } else if ("1".equals(ret)) {
                        // Each getString throws JSONException if its key is missing, so all seven
                        // keys must be present even for a failed login, or the catch below shows
                        // the failure toast.
                        String code = new JSONObject(json).getString("result");
                        String token = new JSONObject(json).getString("token");
                        String desc = new JSONObject(json).getString("desc");
                        String sid = new JSONObject(json).getString("s_id");
                        String pid = new JSONObject(json).getString("p_id");
                        String shopname = new JSONObject(json).getString("shop_user");
                        String uploadUrl = new JSONObject(json).getString("url");
                        // When result is "1", the session data is stored; any other value shows
                        // the server's desc text.
                        if ("1".equals(code)) {//1为成功
                            dbUtil.updateOrAddRecord("token", token);
                            dbUtil.updateOrAddRecord(Constant.sid, sid);
                            dbUtil.updateOrAddRecord(Constant.Tpid, pid);
                            dbUtil.updateOrAddRecord(Constant.shopName, shopname);
                            dbUtil.updateOrAddRecord(Constant.URL_UPLOAD, uploadUrl);
                            // Checkbox states are read when the reply arrives, not when login was
                            // pressed.
                            if (savePass.isChecked()) {
                                dbUtil.updateOrAddRecord("savePass", "true");
                                dbUtil.updateOrAddRecord("password", userPass);
                                dbUtil.updateOrAddRecord("password2", userPass2);
                            }
                            if (autoLogin.isChecked()) {
                                dbUtil.updateOrAddRecord("autoLogin", "true");
                            }
                            startNextActivity();
                        } else {
                            DataUtil.showShortToast(LoginScreen.this, desc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DataUtil.showShortToast(LoginScreen.this, "登录失败");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The singleton is initialised with the application context before the static login
            // call uses it.
            HttpService.getInstance(getApplicationContext());
            return HttpService.login(account, userPass, userPass2);
        }

    }
}
