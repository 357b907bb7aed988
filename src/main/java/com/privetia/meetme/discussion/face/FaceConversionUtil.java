package com.privetia.meetme.discussion.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.privetia.meetme.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：each known face code in a text, such as "[微笑]", is shown as its face image.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码与图片 */
	private Map<String, Integer> mFaceMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
		mFaceMap.put("[微笑]", R.drawable.face_default);
		mFaceMap.put("[大笑]", R.drawable.face_default);
		mFaceMap.put("[流泪]", R.drawable.face_default);
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情代码换成 size x size 像素的图片
	 */
	public SpannableString getExpressionString(Context context, String str, int size) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
		while (matcher.find()) {
			Integer resId = mFaceMap.get(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
