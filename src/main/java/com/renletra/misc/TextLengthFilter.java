/*
 * InputFilter that limits the GBK byte length of the text and the number of face tokens, which are
 * inline markers shaped like @!#1&…#!@. Face tokens are stripped before measuring, so they do not
 * count toward the byte limit. A token entered on its own is checked only against the face limit,
 * with a toast when that limit is reached.
 */
package com.renletra.misc;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import app.res.StringRes;

import com.renletra.widget.CCEditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLengthFilter implements InputFilter {
	private final int maxBytes;

	private Context context = null;
	private Pattern facePattern = null;
	private SpannableStringBuilder spannableBuffer = null;
	private final int maxFaceCount;

	public TextLengthFilter(Context context, CCEditText editText, int maxFaceCnt, int maxBytes2) {
		this.context = context;
		this.maxFaceCount = maxFaceCnt;
		this.maxBytes = maxBytes2;

		this.facePattern = Pattern.compile("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@");
		this.spannableBuffer = new SpannableStringBuilder();
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		String sourceStr = source.toString();
		if (sourceStr.equals("")) {
			return source;
		}

		Matcher totalFaceMatcher = this.facePattern.matcher(source);
		// 判断整个source是否是表情
		if (totalFaceMatcher.find()) {
			// A source that contains a face token along with other text passes unchecked by either
			// limit.
			if (!totalFaceMatcher.matches()) {
				return source;
			}
		}

		this.spannableBuffer.clear();
		String destStr = dest.toString();
		// The buffer holds the text left around the edit: dest with the range dstart..dend removed
		// and all face tokens stripped.
		this.spannableBuffer.append((destStr.substring(0, dstart) + destStr.substring(dend)).replaceAll("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", ""));

		// 如果整个source是表情全部输入
		if (sourceStr.matches("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@")) {
			// Counts tokens in all of dest, including any range this edit replaces; the new token
			// is accepted while the count is below maxFaceCount, e.g. with a limit of 5 and 4
			// present, one more is allowed.
			Matcher m = this.facePattern.matcher(dest);
			int cnt = 0;
			while (m.find())
				cnt++;
			if (cnt < this.maxFaceCount) {
				return source;
			} else {
				Context localContext = this.context;
				Toast.makeText(localContext, localContext.getString(StringRes.web_sdk_face_num_greater_than_max), Toast.LENGTH_SHORT).show();
				return "";
			}
		}

		// 得到内容长度
		this.spannableBuffer.replace(this.spannableBuffer.length(), this.spannableBuffer.length(), source);

		try {
			// dPos is the overshoot in bytes. GBK uses one byte for ASCII and two for Chinese
			// characters, so trimming starts at ceil(dPos / 2) characters from the end of source
			// and grows until the cut tail covers dPos. For example, with a limit of 10, 6 bytes
			// kept and a source of 你好啊, dPos is 2 and the result is 你好; an ASCII source abc cuts
			// two characters and keeps a.
			int dPos = this.spannableBuffer.toString().getBytes("GBK").length - this.maxBytes;
			if (dPos > 0) {
				int delCnt = dPos / 2 + dPos % 2;
				int len = 0;
				while (len < dPos) {
					CharSequence delStr = source.subSequence(end - delCnt, end);
					len = delStr.toString().getBytes("GBK").length;
					if (len < dPos) {
						int leftCnt = dPos - len;
						delCnt += leftCnt / 2 + leftCnt % 2;
					}
				}
				Toast.makeText(this.context, this.context.getString(StringRes.web_sdk_text_num_greater_than_max), Toast.LENGTH_SHORT).show();
				CharSequence subStr = source.subSequence(start, end - delCnt);
				return subStr;
			} else {
				return source;
			}

		} catch (UnsupportedEncodingException e) {
			return "UnsupportedEncodingException";
		}
	}
}
