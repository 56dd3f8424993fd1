/*
 * Turns smiley text codes in chat text into inline images. The static block copies drawable IDs
 * from SmileyResources. init builds the single instance, pairing each text in the smiley_array
 * resource with the ID at the same index, and compiles one regex matching any text. getInstance
 * returns null until init runs.
 */
package com.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类
 */
public class SmileyManager {
    public static int[] smileyIds = null;

    private static SmileyManager instance;

    private final Context context;
    private final HashMap smileyMap; 
    private final Pattern  smileyPattern;  
    private final String[] smileyTexts;

    static {
    	smileyIds = new int[] {
        	SmileyResources.idOf(SmileyResources.first), SmileyResources.idOf(SmileyResources.second),
        	SmileyResources.idOf(SmileyResources.third), SmileyResources.idOf(SmileyResources.fourth)
        }; 
    	// smileyIds ends up a copy of SmileyResources.ids; index i must match entry i of
    	// smiley_array.
    	smileyIds = new int[SmileyResources.ids.length];
    	for(int i=0;i<smileyIds.length;i++) {
    		smileyIds[i] = SmileyResources.ids[i];
    	}
    }

    private SmileyManager(Context context) {
        this.context = context;
        // Loaded first because both builders below read smileyTexts.
        this.smileyTexts = context.getResources().getStringArray(R.array.smiley_array);
        this.smileyMap = buildSmileyMap();
        this.smileyPattern = buildSmileyPattern();
    }

    public static SmileyManager getInstance() {
        return instance;
    }
    
    public static void init(Context context) {
        instance = new SmileyManager(context);
    }
    
    public static int[] getSmileyIds() {
    	return SmileyResources.ids;
    }

    private HashMap buildSmileyMap() {
        // Pairing is by index, so a length mismatch makes init throw.
        if (smileyIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");      
        }
        
        HashMap smileyMap = new HashMap(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            smileyMap.put(smileyTexts[i], smileyIds[i]);
        }
        
        return smileyMap;
    }
    
    private Pattern buildSmileyPattern() {
        StringBuilder patternBuilder = new StringBuilder(smileyTexts.length * 3);

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternBuilder.append('(');
        for (String s : smileyTexts) {
            patternBuilder.append(Pattern.quote(s));  
            patternBuilder.append('|');
        }
        // Swaps the trailing '|' for ')': texts ":)" and ":(" give "(\Q:)\E|\Q:(\E)". Alternatives
        // are tried left to right, so a text that is a prefix of a later one wins.
        patternBuilder.replace(patternBuilder.length() - 1, patternBuilder.length(), ")");

        return Pattern.compile(patternBuilder.toString());
    }
    /** 
     * 
     * 给图像资源取得其字符串表示 
     * 
     * @param imageId 
     * 
     * @return 对应的表情文本，找不到时为null
     */  
	public CharSequence getSmileyText(int imageId) {
		int len = SmileyResources.ids.length;
		int[] ids = SmileyResources.ids;
		CharSequence text = null;
		// Returns the text at the first index holding imageId, or null.
		for(int i=0;i<len;i++){
			if(ids[i] == imageId) {
				text = smileyTexts[i];
				break;
			}
		}
		return text;
	}


    public CharSequence replaceSmileys(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);             

        Matcher matcher = smileyPattern.matcher(text);  // 传入要检查的字符串
        
        while (matcher.find()) {
        	// Every match is a smileyMap key because the pattern comes from the same texts; each
        	// image is 48 by 48 pixels.
        	int resId = (Integer) smileyMap.get(matcher.group());
        	Drawable d = context.getResources().getDrawable(resId);
        	d.setBounds(0, 0,48,48);
        	builder.setSpan(new ImageSpan(d,ImageSpan.ALIGN_BOTTOM),
        			matcher.start(), matcher.end(),
        			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);           	
        }    	

        return builder;
    }
    
    public boolean isSmiley(CharSequence text) {
    	boolean isSmiley = false;
    	for(String smile : smileyTexts) {
    		// String.equals is true only for another String, so a spanned text with the same
    		// characters does not match.
    		if(smile.equals(text)){
    			isSmiley = true;
    			break;
    		}
    	}
    	return isSmiley;
    }
}
