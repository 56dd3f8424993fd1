/*
 * Binds a list of UserInfo objects to a friends list whose first row shows the user's own profile
 * and whose other rows each show one friend with a round avatar. When there are no friends, the
 * list is padded so that a message row appears below the header. Avatars are resolved in getView.
 * A bitmapCache hit is shown at once; otherwise a FriendImageLoadTask is queued on one background
 * thread, which fills the cache and signals FriendHandler to call notifyDataSetChanged, so getView
 * runs again and finds the bitmap.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.data.UserInfo;
import com.util.NameResolver;
import com.util.ProfileFormatter;
import com.view.RoundImageView;
import com.brasanor.alarmclock.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendListAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList friends;
    private Context context;
    /**
     * Maps a full avatar path to a SoftReference of its scaled bitmap, so memory pressure can
     * clear entries.
     */
    Map bitmapCache;// 用来缓存resource，提高图片的加载速度。图片用软引用缓存
    /**
     * A single worker, so avatar loads run one at a time in the order getView queues them.
     */
    private ExecutorService executor;// 线程池
    private FriendHandler handler;
    private FriendClickListener clickListener;
    private boolean showPlaceholder = true;
    /**
     * One slot per row, sized at construction; a nonzero value means the cache-miss branch already
     * queued a load for that row, so later redraws do not queue it again.
     */
    private int loadState[];//标示对应头像的加载状态

    public FriendListAdapter(Context context, List friends) {
        // A non-null list is cast to ArrayList and used directly, so the padding below also
        // changes the caller's list.
        this.friends = friends == null ? new ArrayList() : (ArrayList) friends;
        this.context = context;
        // A null list or one with at most one entry has no friends, so an empty UserInfo is
        // appended; for example, a list holding only the user's own entry becomes a header row
        // plus a message row.
        if (friends == null || friends.size() <= 1) {
            this.friends.add(new UserInfo());
            showPlaceholder = true;
        } else
            showPlaceholder = false;
        // A concurrent map, because the loader thread writes entries while getView reads them on
        // the UI thread.
        bitmapCache = new ConcurrentHashMap();// 加载线程写入，UI线程读取
        executor = Executors.newSingleThreadExecutor();
        handler = new FriendHandler(this);
        loadState = new int [this.friends.size()];
    }

    /**
     * shutdownNow interrupts a running load and drops queued ones, and removing all handler
     * messages keeps a late refresh from redrawing after release.
     */
    public void release() {
        context = null;
        if (friends != null && !friends.isEmpty()) {
            friends.clear();
            friends = null;
        }
        if (bitmapCache != null && bitmapCache.size() > 0) bitmapCache.clear();
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void setClickListener(FriendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Header and friend rows use different layouts; two view types keep ListView from
        // recycling one kind into the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        int parentHeight = parent.getHeight();
        FriendViewHolder holder;
        if (position == 0) {// 显示个人信息条
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.friend_header_own_info, null);
                holder = new FriendViewHolder();
                holder.picView = (RoundImageView) contentView.findViewById(R.id.rivOwnPic);
                holder.nameView = (TextView) contentView.findViewById(R.id.tvOwnName);
                holder.mottoView = (TextView) contentView.findViewById(R.id.tvOwnOther);
                contentView.setTag(holder);
            } else
                holder = (FriendViewHolder) contentView.getTag();
            holder.picView.setOnClickListener(this);
            holder.nameView.setOnClickListener(this);
            holder.mottoView.setOnClickListener(this);
            // The header takes a third of the parent's height; the friend rows below take a sixth
            // each.
            int itemHeight = parentHeight / 3;
            contentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

            UserInfo user = (UserInfo) friends.get(position);
            String name = NameResolver.getDisplayName(user);
            String sex = user.getSex();
            String birth = user.getBirthday();
            String address = user.getAddress();

            if (name != null) holder.nameView.setText(name);
            Log.v("LOG", user.toString());
            String profile =
                    ProfileFormatter.getInstance().buildProfileText(sex, birth, address);
            holder.mottoView.setText(profile);
        } else {
            if (showPlaceholder) {
                // The message row is built anew on each call and returned before the avatar code,
                // so it never queues a load.
                contentView = new TextView(context);
                contentView.setLayoutParams(
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight / 3));
                ((TextView) contentView).setGravity(Gravity.CENTER);
                ((TextView) contentView).setTextColor(Color.parseColor("#404040"));
                ((TextView) contentView).setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView) contentView).setTextSize(20f);
                ((TextView) contentView).setText("呜呜...\r\n主人我还没有朋友帮帮我！！！");
                return contentView;
            }
            UserInfo user = (UserInfo) friends.get(position);
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.friend_list_item, null);
                holder = new FriendViewHolder();
                holder.picView = (RoundImageView) contentView.findViewById(R.id.rivPic);
                holder.nameView = (TextView) contentView.findViewById(R.id.tvName);
                holder.mottoView = (TextView) contentView.findViewById(R.id.tvMotto);
                contentView.setTag(holder);
            } else {
                holder = (FriendViewHolder) contentView.getTag();
                holder.picView.setImageResource(R.drawable.img_default_head);// 复用的行先显示默认头像
            }
            int itemHeight = parentHeight / 6;
            contentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));


            String remark = user.getRemark();
            String name = user.getName();
            String email = user.getEmail();
            String motto = user.getMotto();

            // Label choice: a non-blank remark wins, then a non-blank name, and otherwise the
            // email; for example, a blank remark with a set name shows the name.
            String show = email;
            if (remark != null && !remark.trim().equals(""))
                show = remark;
            else if (name != null && !name.trim().equals(""))
                show = name;
            holder.nameView.setText(show.trim());
            if (motto != null) holder.mottoView.setText(motto);
        }
        // 加载图片,bitmap缓存为空的时候才发起线程加载，因为如果相应的图片已经加载好，则此刻不用开启新线程

        String imgDir = context.getExternalCacheDir().getPath() + "/" + "friendCache" + "/img/";
        String picPath = imgDir +
                ((UserInfo) friends.get(position)).getPicPath();
        if (((UserInfo) friends.get(position)).getPicPath() == null ||
                ((UserInfo) friends.get(position)).getPicPath().equals("")) {
            return contentView;
        }
        // Picture names are joined onto the cache directory, so a name containing ".." segments
        // could resolve elsewhere; such paths are skipped and never read, downloaded or written.
        if (!isInsideDir(imgDir, picPath)) {
            return contentView;
        }
        // 布局的较矮一部分做好头像的填充，w/h＝1
        int w = parentHeight / 6;
        int h = parentHeight / 6;
        // Before the list is laid out its height is 0, giving a zero size that
        // Bitmap.createScaledBitmap rejects, so no load starts; a 1200 px parent gives 200 x 200
        // avatars.
        if (w <= 0 || h <= 0) return contentView;
        // 如果缓存未命中或者引用的bitmap已经被回收
        if (bitmapCache.containsKey(picPath)) {
            Bitmap bitmap = (Bitmap) ((SoftReference) bitmapCache.get(picPath)).get();
            // A cleared soft reference is dropped and the load is queued again, without checking
            // loadState.
            if (bitmap == null) {
                bitmapCache.remove(picPath);
                executor.execute(new FriendImageLoadTask(this, position, picPath, w, h, handler));
            } else
                holder.picView.setImageBitmap(bitmap);
        } else {
            if (w < 0) return contentView;
            if (loadState[position] == 0){
                executor.execute(new FriendImageLoadTask(this, position, picPath, w, h, handler));
                loadState[position] = 2432;
            }
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) clickListener.onClick(view);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base plus
     * a separator as a prefix, so the base itself or a sibling directory is rejected. For example,
     * ".../img/" with "../a.png" resolves to ".../friendCache/a.png" and returns false. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String path) {
        try {
            String dir = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
