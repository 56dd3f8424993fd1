/*
 * Signs the user in: it fills the inputs from a saved UserInfo object, checks them, sends a login
 * request over the shared socket on a background thread, and shows a loading popup until a
 * broadcast answer arrives. handleBroadcast treats flag 11 by returning RESULT_OK to the caller,
 * and flag 403 by reading a result text: on a success text it stores the account and password in
 * the AlarmClock preferences and opens AlarmClockActivity, and on an unknown-user text it shows a
 * toast. onCreate binds the views before loadSavedAccount writes into them.
 */
package com.brasanor.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.AppUtils;
import com.util.BitmapLoader;
import com.util.FileUtil;
import com.util.ViewUtil;
import com.view.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private Intent nextIntent;
    private TextView registerText;
    private ImageView backImage;
    private RoundImageView avatarImage;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private View loadingView;
    /**
     * Owned by this activity and recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    /**
     * Shown by login and dismissed by an answer, by back, or by onDestroy.
     */
    private PopupWindow loadingPopup;

    /**
     * 绑定各控件
     */
    private void bindViews(){
        registerText = (TextView) super.findViewById(R.id.tvRegister);
        backImage = (ImageView) super.findViewById(R.id.ivBack);
        avatarImage = (RoundImageView) super.findViewById(R.id.rivPic);
        accountInput = (EditText) super.findViewById(R.id.etAccountNumber);
        passwordInput = (EditText) super.findViewById(R.id.etPassword);
        loginButton = (Button) super.findViewById(R.id.btLogin);
        //注册各控件监听
        backImage.setOnClickListener(this);
        registerText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * 验证邮箱
     */
    private boolean isValidEmail(String mail){
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(mail);
        return m.find();
    }

    /**
     * 读取保存的账号、密码和头像
     */
    private void loadSavedAccount(){
        // All three stay null unless UserInfo.txt exists and yields an object.
        String account = null;
        String password = null;
        String path = null;
        File file = new File(this.getFilesDir(),"UserInfo.txt");
        if (file.exists() == true){
            Object obj = FileUtil.readObjectFromFile(file.getAbsolutePath());
            if (obj != null){
                UserInfo userInfo = (UserInfo) obj;
                account = userInfo.getEmail();
                password = userInfo.getPassword();
                // The avatar is looked up in friendCache/img, the same folder LookImgActivity
                // reads.
                path = this.getExternalCacheDir().getPath()+"/"+"friendCache"+"/img/"+userInfo.getPicPath();
            }
        }

        // The inputs are filled only when both values are present; setSelection puts each cursor
        // at the end.
        if(account != null && password != null){
            accountInput.setText(account);
            passwordInput.setText(password);
            accountInput.setSelection(account.length());
            passwordInput.setSelection(password.length());
            File filePic = new File(path);
            // The avatar is set only when the file exists and decodes to a non-null bitmap.
            if (filePic.exists()){
                avatarBitmap = BitmapLoader.loadBitmap(filePic.getPath());
                if (avatarBitmap != null ){
                    avatarImage.setImageBitmap(avatarBitmap);
                }
            }
        }
    }

    /**
     * 处理结果
     */
    @Override
    public void handleBroadcast(Intent intent) {
        if (intent != null){
            Bundle extras = intent.getExtras();
            // Empty extras are skipped, as is a missing flag (-1).
            if (extras != null && extras.isEmpty() != true) {
                int flag = extras.getInt("flag", -1);
                if (flag != -1) {
                    switch (flag) {
                        case 11:
                            if (loadingPopup != null && loadingPopup.isShowing()){
                                loadingPopup.dismiss();
                            }
                            // Tells the screen that started this one that login finished, then
                            // closes.
                            setResult(RESULT_OK);//告诉调用者 登录成功
                            finish();
                            break;
                        case 403:
                            if (loadingPopup != null && loadingPopup.isShowing()){
                                loadingPopup.dismiss();
                            }
                            String result = extras.getString("result", null);
                            // A missing or empty result does nothing beyond closing the popup.
                            if (result != null && result.equals("") != true) {
                                if (result.contains("登录成功")) {
                                    // The values are read from the inputs when the answer arrives,
                                    // not those captured at send time.
                                    String account = accountInput.getText().toString().trim();
                                    String  password = passwordInput.getText().toString().trim();
                                     //保存当前账号
                                    SharedPreferences sp = getApplicationContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();//编辑文件存储
                                    boolean isEmail = isValidEmail(account);//邮箱验证 判断是否是email
                                    editor.putString("account", account);
                                    editor.putString("password", password);//存储文件
                                    // commit writes the preferences synchronously.
                                    editor.commit();//提交修改
                                    nextIntent = new Intent(getApplicationContext(), AlarmClockActivity.class);
                                    startActivity(nextIntent);
                                    // Finishing removes the login screen, so back from the alarm
                                    // screen does not return here.
                                    finish();
                                } else if (result.contains("该用户不存在")) {
                                    Toast.makeText(getApplicationContext(), "该用户不存在", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 校验账号密码并发送登录请求
     */
    public void login(String account,String password){
        // Both inputs are trimmed first; the account needs 3 or more characters and the password 6
        // or more, e.g. "ab" fails the account check and "abc" with "12345" fails the password
        // check.
        if (account.equals("") == true || account.length() < 3){
            Toast.makeText(getApplicationContext(), "账号不正确", Toast.LENGTH_SHORT).show();
        }else if(password.equals("") == true || password.length() < 6){
            Toast.makeText(getApplicationContext(), "密码不正确", Toast.LENGTH_SHORT).show();
        }else{
            // Without a network only a toast appears; no popup opens and nothing is sent.
            if(AppUtils.isNetworkAvailable(getApplicationContext()) == false){
                Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
            }else{
                loadingView = ViewUtil.inflateView(this,R.layout.popup_loading_hint);
                // The loading popup appears before the request thread starts.
                loadingPopup = ViewUtil.showPopup(this,loadingView);

                MessageSender sender = new MessageSender(this.getApplicationContext(), SocketConnector.socket);
                Map sendMap = new HashMap();
                sendMap.put("account",account);
                sendMap.put("password",password);
                // Request 11 carries a map with "account" and "password" keys.
                sender.setRequest(11,sendMap);
                new Thread(sender).start();
            }
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                // Back opens the friend list and closes this screen, rather than only finishing.
                nextIntent = new Intent(getApplicationContext(),FriendActivity.class);
                this.startActivity(nextIntent);
                finish();
                break;
            case R.id.tvRegister:
                nextIntent = new Intent(getApplicationContext(),RegisterActivity.class);
                this.startActivity(nextIntent);
                finish();
                break;
            case R.id.btLogin:
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                this.login(account,password);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//界面无标题
        super.setContentView(R.layout.login_activity);
        bindViews();
        loadSavedAccount();
        super.registerMessageReceiver();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        super.unregisterMessageReceiver();
        // The popup is closed along with the activity if it is still showing.
        if (loadingPopup != null && loadingPopup.isShowing()){
            loadingPopup.dismiss();
        }

        //释放图片
        if (avatarBitmap != null && avatarBitmap.isRecycled() != true){
            avatarBitmap.recycle();//回收
            avatarBitmap = null;//等待被回收
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes only the loading popup; the request thread keeps running, and a later answer
        // is still handled while the activity lives.
        if(keyCode == KeyEvent.KEYCODE_BACK && loadingPopup != null && loadingPopup.isShowing())//有弹出框
        {
            loadingPopup.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
