/*
 * Saves and loads lists using Java object serialization. writeList writes to a caller-named file
 * inside the app's external cache directory, while readList takes a full path, so readers must
 * rebuild that path from the same directory. The context is held through a SoftReference, so
 * writing needs it to still be reachable.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友缓存
 *
 */
public class FriendsCache {
	
	SoftReference contextRef;
	
	public FriendsCache(Context context)
	{
		contextRef=new SoftReference(context);
	}
	
	 /**
     * 从本地读取缓存的list
     *  @param path 文件路径
     * @return 读取失败返回 null
     */
    public  List readList(String path) {
        List lists=new ArrayList();
		File file = new File(path);
        // A missing path or a directory returns null, the same as a failed read, so callers cannot
        // tell the two apart.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The stored object must deserialize to a List; anything else throws
            // ClassCastException and ends up as null.
            lists=(List) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {
        	Log.v("LOG", "FriendsCacheutil read e:"+e.getMessage());
        	lists=null;
        	
        }
        return lists;
    }
    
    
	/**
     * 将list缓存到本地
     * @param lists
     * @param fileName 文件名
     */
    public void writeList(List lists, String fileName) {
        // 写入文件
    	 
        File file = null;  
        FileOutputStream fileOutputStream =null;
        ObjectOutputStream objectOutputStream;
        if(contextRef.get()!=null){
	        File path = ((Context) contextRef.get()).getExternalCacheDir();
	        file = new File(path.getPath() + "/"+fileName);
	        if(!file.getParentFile().exists())
	        {
	        	// Parent directories are created before writing so that a missing cache directory
	        	// does not make the open fail.
	        	file.getParentFile().mkdirs();//创建 Cache 目录
	        }
        }
        try {
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(lists);
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
			Log.v("LOG", "FriendCacheUtil putList e: "+e.getMessage());
        } catch (IOException e) {
			Log.v("LOG", "FriendCacheUtil putList IO e: "+e.getMessage());
		}
		
    }
}
