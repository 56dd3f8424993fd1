/*
 * Shows a list whose first entry is the user's own record and whose other entries are friends read
 * from a local cache file, and lets the user refresh it from a server, open chats, and manage
 * friends and the own avatar through popup menus. loadFriends rebuilds the shared friends list
 * from the AlarmClock preferences, the UserInfo.txt object file and the cache file, and
 * initAdapter or reloadFriends then wraps that list in a new FriendListAdapter. Server requests go
 * out through MessageSender on a new thread, and their answers come back as broadcasts to
 * handleBroadcast, keyed by an integer flag. The popup fields hold whichever popup was shown last,
 * and onClick handles clicks from both the main views and that popup. selectedUser is set on a
 * long press and is read later by the delete, remark and profile buttons.
 */
package com.brasanor.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.ui.FriendClickListener;
import com.lorvirio.ui.FriendListAdapter;
import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.socket.UserApi;
import com.util.AppUtils;
import com.util.BitmapLoader;
import com.util.FileUtil;
import com.util.FriendsCache;
import com.util.NameResolver;
import com.util.ProfileFormatter;
import com.util.ViewUtil;
import com.view.MyListView;
import com.view.ToggleCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友列表界面
 */

public class FriendActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,FriendClickListener,ToggleCallback{

    /**
     * Reused for every screen this activity launches; each branch overwrites it before starting.
     */
    private Intent nextIntent = null;
    private ImageView backImage;
    private MyListView friendList;
    private FriendListAdapter friendAdapter;
    private TextView loginText;
    private ImageView addFriendImage;//添加好友图标

    /**
     * showPopup overwrites both fields, so only the most recently shown popup can be dismissed or
     * searched through them.
     */
    private PopupWindow popupWindow = null;
    private View popupView = null;

    /**
     * Index 0 always holds the own UserInfo and friends follow from index 1; the same list object
     * is handed to the adapter.
     */
    private List friends;//创建一个 列表，用来保存在ArrayList中的内容
    /**
     * Set by loadFriends; true whenever the cache file was read into a non-null list, even an
     * empty one, and it gates item clicks and long presses.
     */
    private boolean hasFriends = false; //是否有好友
    /**
     * Written in onItemLongClick and read by the delete, confirm, remark and profile buttons, so
     * those popups act on the last long-pressed item.
     */
    UserInfo selectedUser = null;
    /**
     * Rebuilt by every loadFriends call; onClick reads its picture path for the large-avatar view.
     */
    UserInfo userInfo;

    @Override
    /**
     * 当子Activity结束后返回运行结果
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case 1001://选择图片
                if (resultCode == RESULT_OK) {//从相册返回
                    // The content Uri is turned into a file path so the crop screen can receive it
                    // as the "path" extra.
                    Uri uri = data.getData();//得到Uri
                    String path = ProfileFormatter.getImagePath(getApplicationContext(),uri);
                    nextIntent = new Intent(getApplicationContext(),ShearImageActivity.class);//启动ShearImage修剪图片
                    Bundle extras = new Bundle();
                    extras.putString("path",path);
                    nextIntent.putExtras(extras);//把路径传过去
                    startActivityForResult(nextIntent,200325);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {//从拍照返回
                    // The camera returns a Bitmap under the "data" extra; it is handed over
                    // through BitmapLoader.setTempBitmap, so this crop intent carries an empty
                    // extras bundle with no "path".
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    BitmapLoader.setTempBitmap(bitmap);
                    nextIntent = new Intent(getApplicationContext(),ShearImageActivity.class);
                    Bundle extras1 = new Bundle();
                    nextIntent.putExtras(extras1);
                    startActivityForResult(nextIntent,200325);//启动ShearImage修剪图片
                }
                break;
            case 200325:
                if (resultCode == RESULT_OK) {
                    // Reuses the refresh callback, so the same network and login checks run before
                    // friends are requested again.
                    this.onToggled(true);//给服务器发送请求 获取好友
                }
                break;
            case 234324: //修改个人信息界面回来
                if (resultCode == RESULT_OK) {
                    userInfo = (UserInfo) data.getExtras().getSerializable("data");
                    // Rebuilds the list from preferences, file and cache, and installs a fresh
                    // adapter.
                    initAdapter();
                }
                break;
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only when a popup is up does back just close it; super is not called, so the activity
        // stays.
        if(keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing())//返回键且提示框弹出了
        {
            popupWindow.dismiss();//隐藏弹出窗口
            return false;//停在本界面
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override //初始化各种信息
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//初始化没有标题
        super.setContentView(R.layout.friend_activity);//载入界面:
        // initViews looks up views in the layout, so it needs the content view set first.
        initViews();

        // The receiver is registered before the refresh starts, so handleBroadcast is in place for
        // the server answers.
        super.registerMessageReceiver();//广播接收器
        friendList.startRefresh();//开启刷新
    }

    /**
     * 注销操作
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The adapter is released before the receiver is unregistered.
        friendAdapter.release();//注销操作
        super.unregisterMessageReceiver();//注销广播接收器
    }

    /**
     * 绑定布局资源
     */
    private void initViews(){
        backImage = (ImageView) findViewById(R.id.ivBack);
        friendList = (MyListView) findViewById(R.id.mlvContent);
        loginText = (TextView) findViewById(R.id.tvLogin);
        addFriendImage = (ImageView) findViewById(R.id.ivAddFriend);
        // The adapter is installed before the listeners; friendList must already be found.
        initAdapter();

        //设置监听
        backImage.setOnClickListener(this);
        // This activity acts as the refresh listener through its ToggleCallback implementation.
        friendList.setOnRefreshListener(this);
        friendList.setOnItemClickListener(this);

        friendList.setOnItemLongClickListener(this);
        loginText.setOnClickListener(this);
        addFriendImage.setOnClickListener(this);
    }

    /**
     * 加载好友
     */
    private void loadFriends(){
        // The same list object is cleared and refilled rather than replaced, so the adapter
        // holding it sees the new contents.
        if (friends != null){
            friends.clear();
        }else{ //默认创建一个数组列表
            friends = new ArrayList();
        }

        //读取文件数据
        SharedPreferences preferences = this.getSharedPreferences("AlarmClock",Context.MODE_PRIVATE);
        // Missing preferences give id -1 and null name and email; a readable UserInfo.txt object
        // replaces this record.
        int id = preferences.getInt("id",-1);
        String name = preferences.getString("name",null);
        String email = preferences.getString("email",null);
        userInfo = new UserInfo(id,name,email,null);
        File file = new File(getFilesDir(),"UserInfo.txt");//获得txt文本
        if (file.exists() == true){//文件存在
            Object obj = FileUtil.readObjectFromFile(file.getAbsolutePath());
            if (obj != null){
                userInfo = (UserInfo) obj;
            }
        }
        // Adding the own record first fixes friends at index 1 and up, which onItemClick relies
        // on.
        friends.add(userInfo);//本人信息添加到friends中

        //读取好友缓存信息
        String subPath = preferences.getString("friendCache",null);
        if (subPath == null){ //数据为空
            hasFriends = false;
        }else{
            // The "friendCache" preference holds a file name inside the friendCache folder of the
            // external cache directory; without it there are no friends.
            String friendPath= this.getExternalCacheDir().getPath()+"/"+"friendCache"+"/"+subPath;

            File fileFriend = new File(friendPath);
            // Only an existing regular file is read; a missing path or a directory leaves
            // hasFriends false.
            if (fileFriend != null && fileFriend.exists() != false && fileFriend.isDirectory() != true){
                List list = new FriendsCache(getApplicationContext()).readList(fileFriend.getPath());//获取好友
                // A non-null list sets hasFriends true even when empty, e.g. an empty cache gives
                // friends size 1 and hasFriends true.
                if (list == null){//数据为空
                    hasFriends = false;
                }else{
                    hasFriends = true;//有好友
                    for (int i = 0 ; i<list.size();i++){//利用循环把好友添加到List
                        friends.add(list.get(i));
                    }
                }
            }else{//文件不存在，没有好友
                hasFriends = false;
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter(){
        loadFriends();//加载好友
        // A new adapter is built over the refilled list each time.
        friendAdapter = new FriendListAdapter(this.getApplicationContext(),friends);//创建适配器连接
        // Adapter clicks come back to this activity through FriendClickListener.
        friendAdapter.setClickListener(this);//其实是FriendActivity
        friendList.setAdapter(friendAdapter);//好友列表连接适配器
    }

    /**
     * 获取服务器的好友数据
     */
    private void fetchFriends(){//给服务器发送获取好友请求
        // Uses the shared static socket; request 12 has no payload, and its answer is handled
        // under flag 12 in handleBroadcast.
        MessageSender sender =  new MessageSender(this.getApplicationContext(),SocketConnector.socket);//创建message sender
        sender.setRequest(12,null);//设置请求码
        // The socket work runs on a new thread, since Android forbids network I/O on the main
        // thread.
        new Thread(sender).start();//加入线程
    }

    /**
     * 开始登陆操作
     */
    public void startLogin(){
        nextIntent = new Intent(getApplicationContext(),LoginActivity.class);//得到下一个Intent 登陆页面
        // Request code 3562 matches no case in onActivityResult.
        this.startActivityForResult(nextIntent,3562);
    }

    /**
     * 弹出窗口
     */
    public void showPopup(int layout){
        // The new view and window replace the previous popup fields.
        popupView = ViewUtil.inflateView(this,layout);//载入窗口布局
        popupWindow = ViewUtil.showPopup(this,popupView);//显示弹出框
        //设置对popupView的监听接口
        ViewUtil.setClickListenerRecursive(popupView,this);
    }

    /**
     * 处理好友请求返回信息
     */
    @Override
    public void handleBroadcast(Intent intent) {
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                // -1 marks a missing flag, and such broadcasts are ignored.
                int flag = extras.getInt("flag",-1);
                if (flag != -1){
                    switch (flag){
                        case 11:
                            // Flag 11 is the one LoginActivity treats as a finished login; here it
                            // only restarts the list refresh.
                            friendList.startRefresh();//刷新
                            break;
                        case 12://获取好友返回
                            // reloadFriends rebuilds the list from the local cache; both branches
                            // end the refresh that onToggled left open.
                            Serializable serializable = extras.getSerializable("data");
                            if (serializable != null){
                                reloadFriends((ArrayList)serializable);//刷新好友列表
                                friendList.finishRefresh();
                            }else{//好友列表为空
                                reloadFriends(null);
                                friendList.finishRefresh();
                            }
                            break;
                        case 13://搜索返回
                            HashMap data = (HashMap) extras.getSerializable("data");
                            // The search answer is a map whose Boolean "isAdd" decides whether
                            // friends are fetched again.
                            Boolean isAdd = (Boolean) data.get("isAdd");
                            if (isAdd){
                                this.fetchFriends();
                            }
                            break;
                        case 19:
                            Log.v("LOG","收到删除好友结果");
                            // Flag 19 answers the delete request sent from the confirm button;
                            // refreshing redraws the list.
                            friendList.startRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 重新加载好友数据
     */
    public void reloadFriends(ArrayList friends){
        // Same steps as initAdapter; the list shown is this.friends, which loadFriends has just
        // refilled.
        loadFriends();
        friendAdapter = new FriendListAdapter(this.getApplicationContext(),this.friends);
        friendAdapter.setClickListener(this);
        friendList.setAdapter(friendAdapter);
    }

    /**
     * 给服务器发送获取该用户的好友请求
     */
    @Override
    public void onToggled(boolean on) {
        // Only on == true does anything; false is ignored.
        if (on == true){
            if (!AppUtils.isNetworkAvailable(getApplicationContext())){
                // Each early exit ends the refresh itself, because no server answer will arrive to
                // end it.
                friendList.finishRefresh();
                Toast.makeText(getApplicationContext(),"主人：无法连接到网络我都哭了",Toast.LENGTH_SHORT).show();
                return;
            }
            if (UserApi.hasUserInfo(getApplicationContext()) != true){//无用户信息
                friendList.finishRefresh();
                this.startLogin();//开始登陆操作
            }else{
                // The refresh stays open until the flag 12 broadcast calls finishRefresh.
                this.fetchFriends();//获取好友
            }
        }
    }

    /**
     * 启动修改用户信息
     */
    public void startModifyUserInfo(){
        // Request code 234324 is handled in onActivityResult, which rebuilds the list.
        nextIntent = new Intent(getApplicationContext(),ModificationUserInfoActivity.class);
        //打开界面，完成修改或保存
        startActivityForResult(nextIntent,234324);
    }


    @Override
    /**
     * 点击某一项
     */
    public void onClick(View view) {
        // Shared by several cases; each one creates its own Bundle before use.
        Bundle extras;//额外的
        switch (view.getId()){
            case R.id.ivBack://默认返回键
                finish();
                break;
            case R.id.tvOwnName://可以修改信息
                // The own-profile views need stored user info; without it the login screen opens
                // instead.
                if (!UserApi.hasUserInfo(getApplicationContext())){//无用户信息
                    this.startLogin();//开始登陆
                }else{
                    this.startModifyUserInfo();
                }
                break;
            case R.id.rivOwnPic://个人头像
                if (!UserApi.hasUserInfo(getApplicationContext())){//无用户信息
                    this.startLogin();//开始登陆
                }else{
                    this.showPopup(R.layout.popup_view_round_iv_select_menu);
                }
                break;
            case R.id.tvOwnOther:
                if (!UserApi.hasUserInfo(getApplicationContext())){//无用户信息
                    this.startLogin();//开始登陆
                }else{
                    this.startModifyUserInfo();
                }
                break;
            case R.id.popupRoundMenuView:
                popupWindow.dismiss();
                break;
            case R.id.btPopupPicCancel:
                popupWindow.dismiss();
                break;
            case R.id.btPopupLookBigPic://查看大头像
                nextIntent = new Intent(getApplicationContext(),LookImgActivity.class);
                // The path is a file name only; LookImgActivity joins it to the friendCache/img
                // folder.
                String path = userInfo.getPicPath();
                extras = new Bundle();
                extras.putString("path",path);
                nextIntent.putExtras(extras);
                startActivity(nextIntent);
                popupWindow.dismiss();
                break;
            case R.id.btPopupPicPhotograph:
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用相机
                // An ACTION_IMAGE_CAPTURE intent with no output Uri returns a small Bitmap in the
                // "data" extra, which case 1002 reads.
                startActivityForResult(intentCapture,1002);
                popupWindow.dismiss();
                break;
            case R.id.btPopupPhotoAlbum:
                Intent intentPick = new Intent();//图片
                intentPick.setType("image/*");
                intentPick.setAction(Intent.ACTION_GET_CONTENT);
                intentPick = Intent.createChooser(intentPick,"选择图片");
                startActivityForResult(intentPick,1001);
                popupWindow.dismiss();
                break;
            case R.id.llPopupRoot:
                popupWindow.dismiss();//隐藏弹出窗口
                break;
            case R.id.ivAddFriend:
                if (!UserApi.hasUserInfo(getApplicationContext())){//无用户信息
                    this.startLogin();//开始登陆
                }else{
                    nextIntent = new Intent(getApplicationContext(),AddFriendActivity.class);//创建添加好友界面
                    startActivity(nextIntent);
                }
                break;
            case R.id.tvLogin:
                this.startLogin();//开始登陆操作
                break;
            case R.id.btPopupDeleteFriend://删除好友
                // The name is read before the menu popup is replaced; showPopup then swaps
                // popupView, so the lookup below searches the confirmation layout.
                String name = NameResolver.getDisplayName(selectedUser);//得到用户姓名
                popupWindow.dismiss();//底层窗口隐藏
                this.showPopup(R.layout.popup_dialogue);//弹出确认窗口
                TextView contentText = (TextView) popupView.findViewById(R.id.btPopupContent);
                contentText.setText(name);
                break;
            case R.id.btPopupConfirm:
                MessageSender sender = new MessageSender(this.getApplicationContext(), SocketConnector.socket);//创建一个发送消息者
                // Sends selectedUser, the item from the last long press, with request 19; the
                // answer arrives as flag 19.
                sender.setRequest(19,selectedUser);//设置要删除的好友 请求号为19
                new Thread(sender).start();//加入到线程
                popupWindow.dismiss();//底层窗口隐藏
                break;
            case R.id.btPopupCancel:
                popupWindow.dismiss();
                break;
            case R.id.btPopupModifyRemark://修改备注
                nextIntent = new Intent(getApplicationContext(),RemarkActivity.class);
                extras = new Bundle();
                // Flag 111 is passed to the remark screen; its result code 23532423 is not handled
                // in onActivityResult.
                extras.putInt("flag",111);//显示好友的个人信息
                extras.putSerializable("data",selectedUser);//传递好友信息
                nextIntent.putExtras(extras);
                startActivityForResult(nextIntent,23532423);//打开修改备注界面
                popupWindow.dismiss();//底层窗口隐藏
                break;
            case R.id.btPopupLookFriendData:
                nextIntent = new Intent(getApplicationContext(),BrowseFriendInfoActivity.class);
                extras = new Bundle();
                extras.putInt("flag",111);//显示好友的个人信息
                extras.putSerializable("data",selectedUser);//传递好友信息
                nextIntent.putExtras(extras);
                startActivity(nextIntent);
                popupWindow.dismiss();//底层窗口隐藏
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Because friends[0] is the own record, position i maps to friends[i-1]: position 2 opens
        // friends[1], the first friend, and positions 0 and 1 do nothing here.
        if (i > 1) {//点击好友
            if (!UserApi.hasUserInfo(getApplicationContext())) {//无用户信息
                this.startLogin();//开始登陆
            } else if (hasFriends == false) {//还没有好友
                Toast.makeText(getApplicationContext(), "主人：还没朋友怎么破?", Toast.LENGTH_SHORT).show();
            } else {//有好友
                UserInfo friend = (UserInfo) friends.get(i - 1);//获得点击的好友
                // This local shadows the field and reads the own record from index 0.
                UserInfo userInfo = (UserInfo) friends.get(0);
                Log.v("LOG", " userInfo " + userInfo.getName() + "remark "+userInfo.getRemark()+" f "+friend.getName()+"remark "+friend.getRemark()+" id = "+userInfo.getId());
                nextIntent = new Intent(getApplicationContext(),ChatActivity.class);//文字聊天
                Bundle extras = new Bundle();
                // The chat screen receives flag 900 together with both records.
                extras.putInt("flag", 900);
                extras.putSerializable("friend", friend);//传递好友
                extras.putSerializable("userInfo", userInfo);//传递用户
                nextIntent.putExtras(extras);
                startActivity(nextIntent);//打开聊天界面
            }
        }
    }

    /**
     * 长按某个Item之后的操作
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Returning true consumes the long press; positions 0 and 1 return false.
        boolean ret = false;
        if (i <= 1){//长按的是个人信息，不处理

        } else if(hasFriends == false){//没有好友
            ret = true;
        }else{//有好友，显示popup窗口  长按的是好友 记下选中的friend
            ret = true;
            Adapter adapter = adapterView.getAdapter();
            // The item comes from the view's adapter at position i, not from the friends list.
            selectedUser = (UserInfo) adapter.getItem(i);//得到选中的用户
            this.showPopup(R.layout.popup_long_item_action);//显示长按的弹出窗口
        }
        return ret;
    }
}
